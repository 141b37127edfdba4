/*
 * Binds the view fields of a RegistroDependienteActivity to its layout's views, and clears them
 * again in unbind(). Each lookup is required and type-checked against the given class. unbind()
 * nulls every field it set and can run only once.
 */
package com.beldero.beldero1.ui;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.beldero.beldero1.R;

public class RegistroDependienteActivity_ViewBinding implements Unbinder {
  /**
   * This is the bound activity. unbind() sets it to null, and that null marks the binding as
   * cleared.
   */
  private RegistroDependienteActivity target;

  public RegistroDependienteActivity_ViewBinding(RegistroDependienteActivity target) {
    // The decor view is the root, so the content view must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * A missing id, or a view that is not of the given class, makes Utils throw and names the quoted
   * field. The fields bound before the failing one stay assigned.
   */
  public RegistroDependienteActivity_ViewBinding(RegistroDependienteActivity target, View source) {
    this.target = target;

    target.buttonRegistro = Utils.findRequiredViewAsType(source, R.id.btn_registro, "field 'buttonRegistro'", Button.class);
    target.closeArrow = Utils.findRequiredViewAsType(source, R.id.close_arrow, "field 'closeArrow'", ImageView.class);
    // Fields come in pairs: ...Input gets the TextInputLayout with the textInput... id, and
    // editText... gets the AutoCompleteTextView with the matching editText... id. For example,
    // nombreInput comes from textInputNombre and editTextNombre from editTextNombre.
    target.nombreInput = Utils.findRequiredViewAsType(source, R.id.textInputNombre, "field 'nombreInput'", TextInputLayout.class);
    target.editTextNombre = Utils.findRequiredViewAsType(source, R.id.editTextNombre, "field 'editTextNombre'", AutoCompleteTextView.class);
    target.apellidoInput = Utils.findRequiredViewAsType(source, R.id.textInputApellido, "field 'apellidoInput'", TextInputLayout.class);
    target.editTextApellido = Utils.findRequiredViewAsType(source, R.id.editTextApellido, "field 'editTextApellido'", AutoCompleteTextView.class);
    target.fechaNacimientoInput = Utils.findRequiredViewAsType(source, R.id.textInputFechaNacimiento, "field 'fechaNacimientoInput'", TextInputLayout.class);
    target.editTextFechaNacimiento = Utils.findRequiredViewAsType(source, R.id.editTextFechaNacimiento, "field 'editTextFechaNacimiento'", AutoCompleteTextView.class);
    target.generoInput = Utils.findRequiredViewAsType(source, R.id.textInputGenero, "field 'generoInput'", TextInputLayout.class);
    target.editTextGenero = Utils.findRequiredViewAsType(source, R.id.editTextGenero, "field 'editTextGenero'", AutoCompleteTextView.class);
    target.parentescoInput = Utils.findRequiredViewAsType(source, R.id.textInputParentesco, "field 'parentescoInput'", TextInputLayout.class);
    target.editTextParentesco = Utils.findRequiredViewAsType(source, R.id.editTextParentesco, "field 'editTextParentesco'", AutoCompleteTextView.class);
  }

  @Override
  public void unbind() {
    // The target is read into a local because this.target is nulled before the fields are cleared.
    RegistroDependienteActivity target = this.target;
    // Calling unbind() twice throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonRegistro = null;
    target.closeArrow = null;
    target.nombreInput = null;
    target.editTextNombre = null;
    target.apellidoInput = null;
    target.editTextApellido = null;
    target.fechaNacimientoInput = null;
    target.editTextFechaNacimiento = null;
    target.generoInput = null;
    target.editTextGenero = null;
    target.parentescoInput = null;
    target.editTextParentesco = null;
  }
}
