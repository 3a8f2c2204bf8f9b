/*
 * Wraps the caller's array; an out-of-range index or a null entry gives null, which WheelView
 * skips when drawing.
 */
package cn.ixlenia.app.widget.wheel;

/**
 * A wheel adapter over an array: each item shows as its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= items.length || items[index] == null) {
			return null;
		}
		return items[index].toString();
	}

	@Override
	public int getMaximumLength() {
		// Counts characters of each toString(); 0 if every entry is null or empty.
		int max = 0;
		for (T item : items) {
			if (item != null) {
				max = Math.max(max, item.toString().length());
			}
		}
		return max;
	}
}
