/*
 * Shows a non-cancelable notification built from static texts: a long text, a header, a
 * call-to-action label and button, and an image loaded from a URL. Content is set through the
 * static setters, and newInstance resets every text to empty and stores the context used to load
 * the image. The button opens its URL when one is set and then closes the dialog. Failures while
 * building the view propagate out of onCreateDialog.
 */
package com.galviren.controls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.koushikdutta.ion.Ion;
import com.beldero.beldero1.R;

import materialdesign.views.ButtonRectangle;

public class DialogNotificacionCompuesta extends DialogFragment {
    public interface DialogInformationListener {
        void setDialogOnClickListener(int tipo);
    }

    /**
     * The static accessors and the instance setter setTitulo read and write the same fields, so
     * content set for one dialog stays until it is changed or reset by newInstance.
     */
    public static String getTitle() {
        return title;
    }

    public static void setTitle(String title) {
        DialogNotificacionCompuesta.title = title;
    }

    public static String getTextoLargo() {
        return textoLargo;
    }

    public static void setTextoLargo(String textoLargo) {
        DialogNotificacionCompuesta.textoLargo = textoLargo;
    }

    public static String getUrlImagen() {
        return urlImagen;
    }

    public static void setUrlImagen(String urlImagen) {
        DialogNotificacionCompuesta.urlImagen = urlImagen;
    }

    public static String getLabelCallAction() {
        return labelCallAction;
    }

    public static void setLabelCallAction(String labelCallAction) {
        DialogNotificacionCompuesta.labelCallAction = labelCallAction;
    }

    public static String getBotonIr() {
        return botonIr;
    }

    public static void setBotonIr(String botonIr) {
        DialogNotificacionCompuesta.botonIr = botonIr;
    }

    public static String getUrlCalltoAction() {
        return urlCalltoAction;
    }

    public static void setUrlCalltoAction(String urlCalltoAction) {
        DialogNotificacionCompuesta.urlCalltoAction = urlCalltoAction;
    }

    /**
     * Held statically and cleared on both pause and dismiss.
     */
    static DialogNotificacionCompuesta listener;

    static String textoLargo;
    static String title;
    static String labelCallAction;
    static String botonIr;
    static String urlCalltoAction;
    static String urlImagen;

    static AlertDialog.Builder dialogo;
    Toolbar toolbar;
    static Boolean withTitle;
    static Context mContext;
    boolean botonesCancelOk = false;
    private boolean mediPunto, autoLogOut;

    public DialogNotificacionCompuesta newInstance(Context context) {
        DialogNotificacionCompuesta dialog = new DialogNotificacionCompuesta();
        dialog.setCancelable(false);
        // Empty strings rather than null let the call-to-action check treat an unset URL as absent
        // instead of throwing.
        botonIr = "";
        textoLargo = "";
        title = "";
        labelCallAction = "";
        urlImagen = "";
        // The context is static and shared by all instances; it is the one Ion later uses to load
        // the image.
        mContext = context;
        urlCalltoAction = "";
        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listener != null)
            listener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null)
            listener = null;
    }

    public void setTitulo(String titulo) {
        title = titulo;
    }

    public void setCancelOkButtons() {
        botonesCancelOk = true;
    }

    public void setDialogInformationListener(DialogNotificacionCompuesta dialogListener) {
        listener = dialogListener;
    }

    public void setWithTitle(Boolean tit) {
        withTitle = tit;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        FirebaseCrashlytics.getInstance().setCustomKey("Actividad_DialogNotificacionCompuesta", getActivity().getComponentName().getClassName());

        dialogo = new AlertDialog.Builder(getActivity());

    	View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_notificacion_compuesta, null);
        TextView textoLargotv = (TextView) rootView.findViewById(R.id.textoLargo);
        TextView labelCallActiontv = (TextView) rootView.findViewById(R.id.labelCalltoAction);
        TextView labelHeadertv = (TextView) rootView.findViewById(R.id.labelHeader);
        ButtonRectangle callToActiontv = (ButtonRectangle) rootView.findViewById(R.id.calltoAction);
        ImageView imagen = rootView.findViewById(R.id.imageDialog);

        // The views are filled from the static fields as they are at creation time; later setter
        // calls do not change a dialog already shown.
        textoLargotv.setText(textoLargo);
        labelCallActiontv.setText(labelCallAction);
        labelHeadertv.setText(title);
        callToActiontv.setText(botonIr);
        // The call to action opens its URL, when there is one, and closes the dialog.
        callToActiontv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null URL, possible only through setUrlCalltoAction(null), throws here.
                if (!urlCalltoAction.isEmpty()) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlCalltoAction)));
                }
                dismiss();
            }
        });

        // Ion loads the image asynchronously into the view, so the dialog can show before the
        // image arrives.
        Ion.with(mContext).load(urlImagen).intoImageView(imagen);

    	dialogo.setView(rootView);

    	final AlertDialog alert = dialogo.create();
    	// Clears the static builder once the dialog exists, so it does not keep the activity
    	// reachable.
    	dialogo = null;
        return alert;
    }
}
