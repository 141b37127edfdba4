/*
 * Wires the activity's annotated fields to views by id and clears them again on unbind. The
 * one-argument constructor searches the window's decor view, and the two-argument one searches the
 * given source view. The height and weight layouts are required lookups. The birth date layout,
 * back image and four switches are optional, so they stay null when the layout lacks them.
 */
package com.beldero.beldero1.vitals;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.angads25.toggle.LabeledSwitch;
import com.google.android.material.textfield.TextInputLayout;
import com.beldero.beldero1.R;

public class VitalsCuestionarioActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; set to null on unbind, marking the bindings as cleared.
   */
  private VitalsCuestionarioActivity target;

  public VitalsCuestionarioActivity_ViewBinding(VitalsCuestionarioActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VitalsCuestionarioActivity_ViewBinding(VitalsCuestionarioActivity target, View source) {
    this.target = target;

    target.fechaNacimientoInput = Utils.findOptionalViewAsType(source, R.id.fechaNacimientoInput, "field 'fechaNacimientoInput'", TextInputLayout.class);
    target.alturaInput = Utils.findRequiredViewAsType(source, R.id.alturaInput, "field 'alturaInput'", TextInputLayout.class);
    target.pesoInput = Utils.findRequiredViewAsType(source, R.id.pesoInput, "field 'pesoInput'", TextInputLayout.class);
    target.imageBack = Utils.findOptionalViewAsType(source, R.id.img_back, "field 'imageBack'", ImageView.class);
    target.btnSwitchFuma = Utils.findOptionalViewAsType(source, R.id.idVitalsFuma, "field 'btnSwitchFuma'", LabeledSwitch.class);
    target.btnSwitchDiabetico = Utils.findOptionalViewAsType(source, R.id.idVitalsDiabetico, "field 'btnSwitchDiabetico'", LabeledSwitch.class);
    target.btnSwitchHipertension = Utils.findOptionalViewAsType(source, R.id.idVitalsHipertension, "field 'btnSwitchHipertension'", LabeledSwitch.class);
    target.btnSwitchTomaMedicina = Utils.findOptionalViewAsType(source, R.id.idVitalsTomaMedicina, "field 'btnSwitchTomaMedicina'", LabeledSwitch.class);
  }

  @Override
  public void unbind() {
    VitalsCuestionarioActivity target = this.target;
    // Clearing target first means a second unbind throws instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fechaNacimientoInput = null;
    target.alturaInput = null;
    target.pesoInput = null;
    target.imageBack = null;
    target.btnSwitchFuma = null;
    target.btnSwitchDiabetico = null;
    target.btnSwitchHipertension = null;
    target.btnSwitchTomaMedicina = null;
  }
}
