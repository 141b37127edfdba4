/*
 * Wires HomeActivity's clicks. Two optional views both call goToVC, and the required support
 * button calls CallSupportWindow, each through a debouncing listener. unbind detaches all of them.
 */
package com.beldero.beldero1.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beldero.beldero1.R;

public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  /**
   * The views are kept so unbind can remove exactly the listeners this binding set; the two
   * optional ones stay null when the layout lacks them.
   */
  private View view7f09035a;

  private View view7f09046e;

  private View view7f0900ee;

  public HomeActivity_ViewBinding(HomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    this.target = target;

    View view;
    // findViewById returns null when the layout lacks this view, so its listener is skipped rather
    // than failing.
    view = source.findViewById(R.id.relativeVCLayout);
    if (view != null) {
      view7f09035a = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.goToVC();
        }
      });
    }
    view = source.findViewById(R.id.videoConferenceText);
    if (view != null) {
      view7f09046e = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.goToVC();
        }
      });
    }
    // Unlike the two views above, this one is required: findRequiredView throws when it is
    // missing, so view7f0900ee is never null after construction.
    view = Utils.findRequiredView(source, R.id.btn_support, "method 'CallSupportWindow'");
    view7f0900ee = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.CallSupportWindow();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    if (view7f09035a != null) {
      view7f09035a.setOnClickListener(null);
      view7f09035a = null;
    }
    if (view7f09046e != null) {
      view7f09046e.setOnClickListener(null);
      view7f09046e = null;
    }
    view7f0900ee.setOnClickListener(null);
    view7f0900ee = null;
  }
}
