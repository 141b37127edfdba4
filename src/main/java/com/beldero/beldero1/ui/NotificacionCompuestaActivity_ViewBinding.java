/*
 * Fills the activity's toolbar field from the view tree when binding and clears it on unbind. The
 * one-argument constructor searches the window's decor view, so it works only after the content
 * view has been set.
 */
package com.beldero.beldero1.ui;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.beldero.beldero1.R;

/**
 * Binds the activity's toolbar. A missing R.id.toolbar_beldero view makes binding throw.
 */
public class NotificacionCompuestaActivity_ViewBinding implements Unbinder {
    private NotificacionCompuestaActivity target;

    public NotificacionCompuestaActivity_ViewBinding(NotificacionCompuestaActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public NotificacionCompuestaActivity_ViewBinding(NotificacionCompuestaActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_beldero, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        NotificacionCompuestaActivity target = this.target;
        // unbind works only once. A second call throws because target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
    }
}
