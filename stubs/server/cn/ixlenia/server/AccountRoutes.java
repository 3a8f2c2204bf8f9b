// Stand-in for the app's backend: the paths of the app's account screens (see Backend).
package cn.ixlenia.server;

class AccountRoutes implements Backend.Routes {

	@Override
	public Object answer(Store store, Backend.Request req) {
		switch (req.path) {
		default:
			return null;
		}
	}
}
