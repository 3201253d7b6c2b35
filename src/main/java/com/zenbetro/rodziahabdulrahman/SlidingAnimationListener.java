/*
 * An animation listener bound to one SlidingPanel: when an animation it listens to ends, it clears
 * that panel's animation, and start and repeat do nothing.
 */
package com.zenbetro.rodziahabdulrahman;

import android.view.animation.Animation;

/**
 * Clears a sliding panel's animation once it has run.
 */
class SlidingAnimationListener implements Animation.AnimationListener {
	final SlidingPanel panel;

	SlidingAnimationListener(SlidingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		panel.clearAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
