package com.zenrivo.zenrivo.wheelweiget;

/**
 * Listener told when the user starts and stops scrolling a {@link WheelView}.
 */
public interface OnWheelScrollListener {
	/**
	 * Called when a drag on the wheel starts.
	 * @param wheel the wheel being scrolled
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Called when the drag on the wheel ends.
	 * @param wheel the wheel that was scrolled
	 */
	void onScrollingFinished(WheelView wheel);
}
