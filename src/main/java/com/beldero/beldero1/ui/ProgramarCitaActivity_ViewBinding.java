/*
 * Binds the views of ProgramarCitaActivity's layout to that activity's fields by resource id, and
 * clears them again on unbind.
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

/**
 * Each field is assigned once in the constructor and set back to null in unbind, so the two lists
 * must stay in step when a field is added.
 */
public class ProgramarCitaActivity_ViewBinding implements Unbinder {
    private ProgramarCitaActivity target;

    public ProgramarCitaActivity_ViewBinding(ProgramarCitaActivity target) {
        // Uses the window's decor view as the search root, so this constructor must run after the
        // activity has set its content view, or the required lookups fail.
        this(target, target.getWindow().getDecorView());
    }

    public ProgramarCitaActivity_ViewBinding(ProgramarCitaActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException naming the field when the id is
        // missing from source or the view has another class. A layout that drops one of these ids
        // therefore fails here rather than later.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.buttonContinue = Utils.findRequiredViewAsType(source, R.id.btn_programar, "field 'buttonContinue'", Button.class);
        target.fechaInput = Utils.findRequiredViewAsType(source, R.id.textInputFecha, "field 'fechaInput'", TextInputLayout.class);
        target.slotCitaProgramdaInput = Utils.findRequiredViewAsType(source, R.id.textInputSlotCitaProgramada, "field 'slotCitaProgramdaInput'", TextInputLayout.class);
        target.telefonoInput = Utils.findRequiredViewAsType(source, R.id.inputTelefono, "field 'telefonoInput'", TextInputLayout.class);
        target.estadoInput = Utils.findRequiredViewAsType(source, R.id.textInputEstado, "field 'estadoInput'", TextInputLayout.class);
        target.idiomaInput = Utils.findRequiredViewAsType(source, R.id.textInputIdioma, "field 'idiomaInput'", TextInputLayout.class);
        target.editTextFecha = Utils.findRequiredViewAsType(source, R.id.editTextFechaCita, "field 'editTextFecha'", AutoCompleteTextView.class);
        target.editTextSlotCitaProgramada = Utils.findRequiredViewAsType(source, R.id.editTextSlotCitaProgramada, "field 'editTextSlotCitaProgramada'", AutoCompleteTextView.class);
        target.editTextEstado = Utils.findRequiredViewAsType(source, R.id.editTextEstado, "field 'editTextEstado'", AutoCompleteTextView.class);
        target.editTextIdioma = Utils.findRequiredViewAsType(source, R.id.editTextIdioma, "field 'editTextIdioma'", AutoCompleteTextView.class);
        target.tituloProgramarCita = Utils.findRequiredViewAsType(source, R.id.titulo_programar_cita, "field 'tituloProgramarCita'", TextView.class);
        target.editTextHoraCitaContainer = Utils.findRequiredViewAsType(source, R.id.editTextHoraCitaContainer, "field 'editTextHoraCitaContainer'", TextInputLayout.class);
    }

    @Override
    public void unbind() {
        ProgramarCitaActivity target = this.target;
        // A second unbind finds target already null and throws, so unbind may be called only once
        // per binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing every field releases the activity's references to these views once unbinding is
        // done.
        target.toolbar = null;
        target.buttonContinue = null;
        target.fechaInput = null;
        target.slotCitaProgramdaInput = null;
        target.telefonoInput = null;
        target.estadoInput = null;
        target.idiomaInput = null;
        target.editTextFecha = null;
        target.editTextSlotCitaProgramada = null;
        target.editTextEstado = null;
        target.editTextIdioma = null;
        target.tituloProgramarCita = null;
        target.editTextHoraCitaContainer = null;
    }
}
