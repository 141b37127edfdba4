/*
 * Binds the DatosAdicionales screen's five TextInputLayout fields and its toolbar from a view
 * tree, and clears them again on unbind.
 */
package com.beldero.beldero1.ui;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.beldero.beldero1.R;

public class DatosAdicionales_ViewBinding implements Unbinder {
    private DatosAdicionales target;

    public DatosAdicionales_ViewBinding(DatosAdicionales target) {
        // Uses the window's decor view as the search root, so the activity's content must already
        // be set or every field stays null.
        this(target, target.getWindow().getDecorView());
    }

    public DatosAdicionales_ViewBinding(DatosAdicionales target, View source) {
        this.target = target;

        // Each lookup is optional: a missing id leaves the field null instead of failing, while a
        // view of another type makes the cast throw.
        target.fechaNacimientoInput = Utils.findOptionalViewAsType(source, R.id.fechaNacimientoInput, "field 'fechaNacimientoInput'", TextInputLayout.class);
        target.telefonoInput = Utils.findOptionalViewAsType(source, R.id.telefonoInput, "field 'telefonoInput'", TextInputLayout.class);
        target.cedulaInput = Utils.findOptionalViewAsType(source, R.id.cedulaInput, "field 'cedulaInput'", TextInputLayout.class);
        target.aseguradoraInput = Utils.findOptionalViewAsType(source, R.id.aseguradoraInput, "field 'aseguradoraInput'", TextInputLayout.class);
        target.optionalEmailInput = Utils.findOptionalViewAsType(source, R.id.optionalEmailInput, "field 'optionalEmailInput'", TextInputLayout.class);
        target.toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        DatosAdicionales target = this.target;
        // A second unbind throws because target is nulled first, which also stops this binding
        // from holding on to the activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.fechaNacimientoInput = null;
        target.telefonoInput = null;
        target.cedulaInput = null;
        target.aseguradoraInput = null;
        target.optionalEmailInput = null;
        target.toolbar = null;
    }
}
