/*
 * A LinearLayout that reads its animation duration from the animationDuration XML attribute,
 * falling back to 300 ms, and loads the fade animation when constructed. It also holds an open
 * flag and an animation listener that receives this panel.
 */
package com.zenbetro.rodziahabdulrahman;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {
	
	private int animationDuration = 300;
	private boolean open = false;
	private Animation animation = null;
	Animation.AnimationListener animationListener = new SlidingAnimationListener(this);

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The TypedArray must be recycled after use, which happens right after the one attribute
		// is read.
		TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
				R.styleable.SlidingPanel, 0, 0);
		// Uses 300 when the duration is unset.
		this.animationDuration = styledAttrs.getInt(R.styleable.SlidingPanel_animationDuration, 300);
		styledAttrs.recycle();
		
		// Define the fade animation
		animation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}
}
