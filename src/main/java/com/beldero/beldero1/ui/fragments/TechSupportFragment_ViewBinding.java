/*
 * Connects TechSupportFragment's fields to views in its layout and routes clicks on the send
 * button and the arrow image to sendSupportRequest and closeWindow. The two clickable views are
 * kept in fields so that unbind can detach their listeners. unbind may run only once; a second
 * call throws.
 */
package com.beldero.beldero1.ui.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.beldero.beldero1.R;

public class TechSupportFragment_ViewBinding implements Unbinder {
    private TechSupportFragment target;

    private View btnSendView;
    private View imgArrowView;

    public TechSupportFragment_ViewBinding(final TechSupportFragment target, View source) {
        this.target = target;

        View view;
        target.etTelefono = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'etTelefono'", EditText.class);
        target.etCaso = Utils.findRequiredViewAsType(source, R.id.et_caso, "field 'etCaso'", EditText.class);
        target.tvSupport = Utils.findRequiredViewAsType(source, R.id.tv_support_text, "field 'tvSupport'", TextView.class);
        target.tvTechSupport = Utils.findRequiredViewAsType(source, R.id.tv_tech_support, "field 'tvTechSupport'", TextView.class);
        // btn_send is looked up once and then cast, because the same view serves both as the
        // buttonSend field and as a click source.
        view = Utils.findRequiredView(source, R.id.btn_send, "field 'buttonSend' and method 'sendSupportRequest'");
        target.buttonSend = Utils.castView(view, R.id.btn_send, "field 'buttonSend'", TextView.class);
        btnSendView = view;
        // The debouncing listener ignores clicks that arrive in quick succession, so a fast double
        // tap does not send the request twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sendSupportRequest();
            }
        });
        view = Utils.findRequiredView(source, R.id.img_arrow, "method 'closeWindow'");
        imgArrowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.closeWindow();
            }
        });
    }

    @Override
    public void unbind() {
        TechSupportFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etTelefono = null;
        target.etCaso = null;
        target.tvSupport = null;
        target.tvTechSupport = null;
        target.buttonSend = null;

        // The listeners are removed before the view references are dropped, so the views stop
        // calling into the fragment.
        btnSendView.setOnClickListener(null);
        btnSendView = null;
        imgArrowView.setOnClickListener(null);
        imgArrowView = null;
    }
}
