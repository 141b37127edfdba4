/*
 * Connects a SliderIntroButtonFragment's fields to views in its layout and later clears them. The
 * constructor looks up each required view by id under the given source view and casts it to the
 * field's type, so a missing view or a view of the wrong type fails when binding happens, not at
 * first use. unbind may run only once after that; a second call throws.
 */
package com.beldero.beldero1.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beldero.beldero1.R;

public class SliderIntroButtonFragment_ViewBinding implements Unbinder {
    private SliderIntroButtonFragment target;

    public SliderIntroButtonFragment_ViewBinding(SliderIntroButtonFragment target, View source) {
        this.target = target;

        target.intro_background = Utils.findRequiredViewAsType(source, R.id.intro_background, "field 'intro_background'", ConstraintLayout.class);
        target.tv = Utils.findRequiredViewAsType(source, R.id.textDescription, "field 'tv'", TextView.class);
        target.tv2 = Utils.findRequiredViewAsType(source, R.id.textDescription2, "field 'tv2'", TextView.class);
        target.login_linear = Utils.findRequiredViewAsType(source, R.id.login_linear, "field 'login_linear'", LinearLayout.class);
        target.login_slider_desc = Utils.findRequiredViewAsType(source, R.id.login_slider_desc, "field 'login_slider_desc'", TextView.class);
        // btnLogin is typed and cast as a TextView, so the loginSlider view only has to be a
        // TextView or one of its subclasses.
        target.btnLogin = Utils.findRequiredViewAsType(source, R.id.loginSlider, "field 'btnLogin'", TextView.class);
        target.btnRegistro = Utils.findRequiredViewAsType(source, R.id.registroSlider, "field 'btnRegistro'", Button.class);
    }

    @Override
    public void unbind() {
        SliderIntroButtonFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The field is nulled before the views are released, so a repeated unbind call reaches the
        // check above and throws instead of running twice.
        this.target = null;

        target.intro_background = null;
        target.tv = null;
        target.tv2 = null;
        target.login_linear = null;
        target.login_slider_desc = null;
        target.btnLogin = null;
        target.btnRegistro = null;
    }
}
