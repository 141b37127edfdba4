/*
 * Binds the intro text and the required support button of MyAppointmentsActivity with ButterKnife,
 * and unbind clears them once. Here the support button must exist, so binding fails if the layout
 * lacks it, and unbind can detach its listener without a null check.
 */
package com.beldero.beldero1.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beldero.beldero1.R;

public class MyAppointmentsActivity_ViewBinding implements Unbinder {
  private MyAppointmentsActivity target;

  private View view7f0900ee;

  public MyAppointmentsActivity_ViewBinding(MyAppointmentsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MyAppointmentsActivity_ViewBinding(final MyAppointmentsActivity target, View source) {
    this.target = target;

    target.mensajeIntroMisCitas = Utils.findRequiredViewAsType(source, R.id.mensaje_intro_miscitas, "field 'mensajeIntroMisCitas'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.btn_support, "method 'CallSupportWindow'");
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
    MyAppointmentsActivity target = this.target;
    // Prevents unbinding twice, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mensajeIntroMisCitas = null;

    view7f0900ee.setOnClickListener(null);
    view7f0900ee = null;
  }
}
