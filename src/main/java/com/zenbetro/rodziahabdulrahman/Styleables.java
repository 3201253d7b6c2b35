package com.zenbetro.rodziahabdulrahman;

/**
 * The styleables of the app's own views.
 */
final class Styleables {
	/** SlidingPanel's attributes; the first is its animation duration */
	static final int[] SlidingPanel = R.styleable.SlidingPanel;

	private Styleables() {
	}
}
