package com.zenrivo.zenrivo.wheelweiget.adapters;

import android.content.Context;

/**
 * Supplies the texts of a {@link com.zenrivo.zenrivo.wheelweiget.WheelView} from an array.
 * @param <T> the element type; each item is shown with {@code toString()}
 */
public class ArrayWheelAdapter<T> {
	private final T[] items;

	/**
	 * @param context the context (not used, kept for the caller's signature)
	 * @param items the items to show; may contain nulls, shown as empty text
	 */
	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	/**
	 * @return the number of items (0 when the array is null)
	 */
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	/**
	 * @param index the item index
	 * @return the item text, "" for a null item, or null when index is out of range
	 */
	public CharSequence getItemText(int index) {
		// Out-of-range gives null while a null item gives "", so callers can tell a missing index
		// from a blank entry. With a null array, every index ends here.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		T item = items[index];
		return item == null ? "" : item.toString();
	}
}
