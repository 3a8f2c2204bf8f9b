/*
 * Callbacks a wheel invokes when scrolling starts and when it finishes.
 */
package cn.ixlenia.app.widget.wheel;

public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
