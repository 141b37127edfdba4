/*
 * Binds RecuperarClaveActivity's toolbar, e-mail field and that field's input layout to their
 * views when constructed, and clears them again on unbind.
 */
package com.beldero.beldero1.ui;

import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.beldero.beldero1.R;

public class RecuperarClaveActivity_ViewBinding implements Unbinder {
  private RecuperarClaveActivity target;

  public RecuperarClaveActivity_ViewBinding(RecuperarClaveActivity target) {
    // Views are looked up under the window's decor view, so the activity's content must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public RecuperarClaveActivity_ViewBinding(RecuperarClaveActivity target, View source) {
    this.target = target;

    // The quoted description names the field in the error raised when the id is missing or the
    // view has another type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.editTextCorreoUsuario = Utils.findRequiredViewAsType(source, R.id.editTextCorreoUsuario, "field 'editTextCorreoUsuario'", AutoCompleteTextView.class);
    target.correoUsuarioInput = Utils.findRequiredViewAsType(source, R.id.CorreoUsuario, "field 'correoUsuarioInput'", TextInputLayout.class);
  }

  @Override
  public void unbind() {
    RecuperarClaveActivity target = this.target;
    // target is cleared before the fields, so a second unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.editTextCorreoUsuario = null;
    target.correoUsuarioInput = null;
  }
}
