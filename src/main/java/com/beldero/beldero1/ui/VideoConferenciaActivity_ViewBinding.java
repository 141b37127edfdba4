/*
 * Connects the btn_support view in a VideoConferenciaActivity window to its CallSupportWindow
 * method through a debouncing click listener, and keeps that view so unbind can detach it. unbind
 * can run only once; a second call throws IllegalStateException because target is already null.
 */
package com.beldero.beldero1.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beldero.beldero1.R;

public class VideoConferenciaActivity_ViewBinding implements Unbinder {
  private VideoConferenciaActivity target;

  private View view7f0900ee;

  public VideoConferenciaActivity_ViewBinding(VideoConferenciaActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VideoConferenciaActivity_ViewBinding(final VideoConferenciaActivity target,
      View source) {
    this.target = target;

    View view;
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

    view7f0900ee.setOnClickListener(null);
    view7f0900ee = null;
  }
}
