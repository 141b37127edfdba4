/*
 * Binds a RegistroActivity's view fields to the views of its layout, and later clears them. The
 * constructor looks up each id under a root view, checks the view's type and writes it into the
 * matching activity field. unbind() sets every one of those fields to null and drops its reference
 * to the activity. Call unbind() at most once per binding object, because a second call throws.
 */
package com.beldero.beldero1.ui;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.beldero.beldero1.R;

public class RegistroActivity_ViewBinding implements Unbinder {
  /**
   * This is the activity whose fields get filled. unbind() sets it to null, and that null is how a
   * repeated unbind is detected.
   */
  private RegistroActivity target;

  /**
   * The window's decor view is the search root, so the activity must already have its content view
   * set, or the required lookups fail.
   */
  public RegistroActivity_ViewBinding(RegistroActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup is required: a missing id, or a view of another class, makes Utils throw, and the
   * quoted field name is what the error reports. Lookups run in order, so a failure leaves the
   * earlier fields already assigned.
   */
  public RegistroActivity_ViewBinding(RegistroActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.titulo_registro = Utils.findRequiredViewAsType(source, R.id.titulo_registro, "field 'titulo_registro'", TextView.class);
    // Several fields named editText... receive TextInputLayout containers, not text views. Only
    // the fields bound with AutoCompleteTextView.class further down get text views, so go by the
    // class argument, not the name.
    target.editTextNombre = Utils.findRequiredViewAsType(source, R.id.nombrePaciente, "field 'editTextNombre'", TextInputLayout.class);
    target.editTextApellido = Utils.findRequiredViewAsType(source, R.id.apellido, "field 'editTextApellido'", TextInputLayout.class);
    target.editTextSexo = Utils.findRequiredViewAsType(source, R.id.sexo, "field 'editTextSexo'", TextInputLayout.class);
    target.editTextPais = Utils.findRequiredViewAsType(source, R.id.pais, "field 'editTextPais'", TextInputLayout.class);
    target.editTextEmailPaciente = Utils.findRequiredViewAsType(source, R.id.email, "field 'editTextEmailPaciente'", TextInputLayout.class);
    target.editTextEmailOptionalInputLayout = Utils.findRequiredViewAsType(source, R.id.emailTextInoutlayout, "field 'editTextEmailOptionalInputLayout'", TextInputLayout.class);
    target.editTextClave = Utils.findRequiredViewAsType(source, R.id.clave, "field 'editTextClave'", TextInputLayout.class);
    target.editTextClaveView = Utils.findRequiredViewAsType(source, R.id.clave_text, "field 'editTextClaveView'", AutoCompleteTextView.class);
    target.registerEmail = Utils.findRequiredViewAsType(source, R.id.register_email, "field 'registerEmail'", AutoCompleteTextView.class);
    target.btn_registro = Utils.findRequiredViewAsType(source, R.id.btn_registro, "field 'btn_registro'", Button.class);
    target.sexoInput = Utils.findRequiredViewAsType(source, R.id.sexo_input, "field 'sexoInput'", AutoCompleteTextView.class);
    target.paisInput = Utils.findRequiredViewAsType(source, R.id.pais_input, "field 'paisInput'", AutoCompleteTextView.class);
    target.editTextEmailOptional = Utils.findRequiredViewAsType(source, R.id.email2, "field 'editTextEmailOptional'", AutoCompleteTextView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local first so its fields can still be cleared after this.target
    // is set to null.
    RegistroActivity target = this.target;
    // A second call finds null here and throws instead of touching the activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every bound field is set back to null, so the activity no longer holds its views. Code in
    // the activity must not use these fields after unbind().
    target.toolbar = null;
    target.titulo_registro = null;
    target.editTextNombre = null;
    target.editTextApellido = null;
    target.editTextSexo = null;
    target.editTextPais = null;
    target.editTextEmailPaciente = null;
    target.editTextEmailOptionalInputLayout = null;
    target.editTextClave = null;
    target.editTextClaveView = null;
    target.registerEmail = null;
    target.btn_registro = null;
    target.sexoInput = null;
    target.paisInput = null;
    target.editTextEmailOptional = null;
  }
}
