/*
 * Writes SoporteActivity's toolbar field from toolbar_beldero under a root view, and sets it back
 * to null in unbind(). The lookup throws if the view is missing or not a Toolbar, and a second
 * unbind() throws too.
 */
package com.beldero.beldero1.ui;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beldero.beldero1.R;

public class SoporteActivity_ViewBinding implements Unbinder {
  private SoporteActivity target;

  public SoporteActivity_ViewBinding(SoporteActivity target) {
    // The decor view is the root, so the content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  public SoporteActivity_ViewBinding(SoporteActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_beldero, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    SoporteActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
