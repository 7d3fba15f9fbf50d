package com.velmeren.spiraapps.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The English / other language switch of the Home screen.
 * Displayed child 0 = closed = English to other language, 1 = opened = other language to English.
 */
public class SlidingDrawer extends android.widget.SlidingDrawer {

    public SlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Opens (1) or closes (0) the drawer at once; the open / close listener is told only when the state changes.
     */
    public void setDisplayedChild(int whichChild) {
        // Any value other than 1 closes the drawer.
        if (whichChild == 1) {
            open();
        } else {
            close();
        }
    }

    /**
     * Mirrors the numbering that setDisplayedChild takes, so a value read here can be passed back.
     */
    public int getDisplayedChild() {
        return isOpened() ? 1 : 0;
    }
}
