/*
 * Butter Knife view binding for ChangePasswordActivity. The constructors look up seven views by id
 * and store them in the activity's fields, and unbind sets those fields back to null. Each
 * instance binds once. Unbind first drops its target reference, so it can run only once; a second
 * call throws.
 */
package com.beldero.beldero1.ui.change_password;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.beldero.beldero1.R;

public class ChangePasswordActivity_ViewBinding implements Unbinder {
  private ChangePasswordActivity target;

  /**
   * Binds against the activity's window decor view, so the content view must already be set when
   * this runs.
   */
  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChangePasswordActivity_ViewBinding(ChangePasswordActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is absent or the view has another type. The
    // password fields come in pairs: the TextInputLayout and the AutoCompleteTextView inside it.
    target.editTextPasswdNuevo = Utils.findRequiredViewAsType(source, R.id.textPasswdNuevo, "field 'editTextPasswdNuevo'", TextInputLayout.class);
    target.editTextPasswdNuevoA = Utils.findRequiredViewAsType(source, R.id.editTextPasswdNuevo, "field 'editTextPasswdNuevoA'", AutoCompleteTextView.class);
    target.editTextConfirmarPasswd = Utils.findRequiredViewAsType(source, R.id.textConfirmarPasswd, "field 'editTextConfirmarPasswd'", TextInputLayout.class);
    target.editTextConfirmarPasswdA = Utils.findRequiredViewAsType(source, R.id.editTextConfirmarPasswd, "field 'editTextConfirmarPasswdA'", AutoCompleteTextView.class);
    target.changePassword = Utils.findRequiredViewAsType(source, R.id.btn_change_pass, "field 'changePassword'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    ChangePasswordActivity target = this.target;
    // A second unbind finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editTextPasswdNuevo = null;
    target.editTextPasswdNuevoA = null;
    target.editTextConfirmarPasswd = null;
    target.editTextConfirmarPasswdA = null;
    target.changePassword = null;
    target.progressBar = null;
    target.toolbar = null;
  }
}
