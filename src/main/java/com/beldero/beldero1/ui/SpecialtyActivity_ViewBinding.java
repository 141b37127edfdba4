/*
 * Binds SpecialtyActivity's toolbar to its view when constructed and clears it on unbind; a second
 * unbind throws.
 */
package com.beldero.beldero1.ui;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beldero.beldero1.R;

public class SpecialtyActivity_ViewBinding implements Unbinder {
  private SpecialtyActivity target;

  public SpecialtyActivity_ViewBinding(SpecialtyActivity target) {
    // Looks the toolbar up under the window's decor view, so the activity's content must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  public SpecialtyActivity_ViewBinding(SpecialtyActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    SpecialtyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
