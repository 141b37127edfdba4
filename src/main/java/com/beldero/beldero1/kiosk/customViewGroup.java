package com.beldero.beldero1.kiosk;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * The empty overlay KioskModeBaseActivity lays over the status bar in kiosk mode: it takes every
 * touch that reaches it, so the status bar can't be pulled down.
 */
public class customViewGroup extends ViewGroup {

    public customViewGroup(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
