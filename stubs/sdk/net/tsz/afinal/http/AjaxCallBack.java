/*
 * Stand-in for the afinal SDK's AjaxCallBack: the callbacks FinalHttp reports a request through.
 * onStart runs on the thread that starts the request; onSuccess and onFailure run on the main
 * thread. Each does nothing unless overridden.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
