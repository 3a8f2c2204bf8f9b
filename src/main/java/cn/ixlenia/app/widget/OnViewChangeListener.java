package cn.ixlenia.app.widget;

/**
 * Told the index of the page a SwitchLayout has moved to.
 */
public interface OnViewChangeListener {

	void onViewChange(int view);
}
