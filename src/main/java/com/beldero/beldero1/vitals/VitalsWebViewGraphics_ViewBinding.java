/*
 * Generated ButterKnife binder for VitalsWebViewGraphics: it assigns the web view field and routes
 * clicks on the back image to goToHistory. unbind reverses both steps.
 */
package com.beldero.beldero1.vitals;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beldero.beldero1.R;

public class VitalsWebViewGraphics_ViewBinding implements Unbinder {
  private VitalsWebViewGraphics target;

  private View imgBackView;

  public VitalsWebViewGraphics_ViewBinding(VitalsWebViewGraphics target) {
    // With no explicit root, views are looked up from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public VitalsWebViewGraphics_ViewBinding(final VitalsWebViewGraphics target, View source) {
    this.target = target;

    View view;
    // The web view is optional and may be assigned null, while img_back is required and its lookup
    // fails if the view is absent.
    target.webView = Utils.findOptionalViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.img_back, "method 'goToHistory'");
    imgBackView = view;
    // The debouncing listener drops rapid repeated taps, so a double tap does not launch two
    // history screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToHistory();
      }
    });
  }

  @Override
  public void unbind() {
    VitalsWebViewGraphics target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;

    imgBackView.setOnClickListener(null);
    imgBackView = null;
  }
}
