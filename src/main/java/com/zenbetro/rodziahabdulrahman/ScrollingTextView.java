/*
 * Reports itself as always focused and ignores focus-loss events, so a marquee set on this view
 * keeps scrolling without real focus and keeps running when focus moves elsewhere.
 */
package com.zenbetro.rodziahabdulrahman;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * {@link TextView} which scrolls if the text is too long to fit into its
 * constraints.
 */
@SuppressWarnings("deprecation")
public class ScrollingTextView extends TextView {

    public ScrollingTextView(Context context) {
        super(context);
    }

    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isFocused() {
        // TextView runs its marquee only while the view is focused or selected, so claiming focus
        // keeps the marquee running.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
            Rect previouslyFocusedRect) {
        // Loss of focus is not passed to the superclass, so the marquee is not stopped.
        if (focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        if (focused) {
            super.onWindowFocusChanged(focused);
        }
    }
}
