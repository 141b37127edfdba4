/*
 * Wires the login screen's views and support button into LoginPacienteActivity's fields using
 * ButterKnife, and undoes that wiring in unbind. The constructor looks up each view under the
 * given root and assigns it to the activity; unbind clears every field and the click listener so
 * the activity no longer holds the views. unbind may run only once per binding.
 */
package com.beldero.beldero1.ui;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.beldero.beldero1.R;

public class LoginPacienteActivity_ViewBinding implements Unbinder {
  private LoginPacienteActivity target;

  private View view7f0900ee;

  public LoginPacienteActivity_ViewBinding(LoginPacienteActivity target) {
    // Uses the window's decor view as the root, so every lookup searches the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  public LoginPacienteActivity_ViewBinding(final LoginPacienteActivity target, View source) {
    this.target = target;

    // Each required lookup fails with an exception naming the quoted field if the id is missing or
    // the view has a different type, so the layout must contain all of these views.
    target.login_title = Utils.findRequiredViewAsType(source, R.id.mc_login_text_title, "field 'login_title'", TextView.class);
    target.usuarioInput = Utils.findRequiredViewAsType(source, R.id.usuarioInput, "field 'usuarioInput'", TextInputLayout.class);
    target.usernameEditText = Utils.findRequiredViewAsType(source, R.id.usuarioTextView, "field 'usernameEditText'", AutoCompleteTextView.class);
    target.passInput = Utils.findRequiredViewAsType(source, R.id.passInput, "field 'passInput'", TextInputLayout.class);
    target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.passTextView, "field 'passwordEditText'", AutoCompleteTextView.class);
    target.labelVideoEvento = Utils.findRequiredViewAsType(source, R.id.labelVideoEvento, "field 'labelVideoEvento'", TextView.class);
    target.rememberUsernameSwitch = Utils.findRequiredViewAsType(source, R.id.mc_login_remenber_user, "field 'rememberUsernameSwitch'", ImageButton.class);
    target.rememberUserText = Utils.findRequiredViewAsType(source, R.id.mc_login_remenber_user_text, "field 'rememberUserText'", TextView.class);
    target.loginButton = Utils.findRequiredViewAsType(source, R.id.mc_login_button, "field 'loginButton'", Button.class);
    target.recuperarClaveButton = Utils.findRequiredViewAsType(source, R.id.mc_login_remember, "field 'recuperarClaveButton'", TextView.class);
    target.signup_question = Utils.findRequiredViewAsType(source, R.id.mc_login_signup_question, "field 'signup_question'", TextView.class);
    target.registrarPacienteButton = Utils.findRequiredViewAsType(source, R.id.mc_login_signup_action, "field 'registrarPacienteButton'", TextView.class);
    target.signupUserLinear = Utils.findRequiredViewAsType(source, R.id.mc_login_linear_signup, "field 'signupUserLinear'", LinearLayout.class);
    target.recordarUsuario = Utils.findRequiredViewAsType(source, R.id.mc_login_relative_remember, "field 'recordarUsuario'", LinearLayout.class);
    // Unlike the fields above, the support button is optional: a plain findViewById lookup means
    // layouts without it bind without error.
    View view = source.findViewById(R.id.btn_support);
    if (view != null) {
      // Kept so unbind can detach the listener; it stays null when the button is absent.
      view7f0900ee = view;
      // The debouncing listener ignores further clicks that arrive before the current one has been
      // handled, preventing repeated support windows from a double tap.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.CallSupportWindow();
        }
      });
    }
  }

  @Override
  public void unbind() {
    LoginPacienteActivity target = this.target;
    // A second unbind call fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.login_title = null;
    target.usuarioInput = null;
    target.usernameEditText = null;
    target.passInput = null;
    target.passwordEditText = null;
    target.labelVideoEvento = null;
    target.rememberUsernameSwitch = null;
    target.rememberUserText = null;
    target.loginButton = null;
    target.recuperarClaveButton = null;
    target.signup_question = null;
    target.registrarPacienteButton = null;
    target.signupUserLinear = null;
    target.recordarUsuario = null;

    // Guarded because the support button may never have been found.
    if (view7f0900ee != null) {
      view7f0900ee.setOnClickListener(null);
      view7f0900ee = null;
    }
  }
}
