package com.galviren.controls;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view type of the video consultation screen: a plain WebView.
 */
public class HTML5WebView extends WebView {

    public HTML5WebView(Context context) {
        super(context);
    }
}
