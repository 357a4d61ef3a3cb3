package com.zenrivo.zenrivo.wheelweiget;

/**
 * Listener told when the current item of a {@link WheelView} changes.
 */
public interface OnWheelChangedListener {
	/**
	 * Called when the current item changes.
	 * @param wheel the wheel whose item changed
	 * @param oldValue the previous current item index
	 * @param newValue the new current item index
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
