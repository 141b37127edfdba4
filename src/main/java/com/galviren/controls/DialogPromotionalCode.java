/*
 * Asks the user for a promotional code in a non-cancelable dialog and passes it to a static
 * listener. OK with a non-empty entry reports true and the code but leaves the dialog open, so the
 * listener decides when to close it. OK with an empty entry marks the field and reports false with
 * "0", and cancel reports false with "0" and closes. The listener is parked while the fragment is
 * paused, restored on resume and cleared on dismiss, while titles and texts sit in static fields
 * shared by every instance.
 */
package com.galviren.controls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.beldero.beldero1.R;
import com.galviren.library.log.LogManager;

public class DialogPromotionalCode extends DialogFragment {
    public interface DialogPromotionalCodeListener {
        void setDialogOnClickListener(boolean tipo, String codigoPromocional);
    }

    static DialogPromotionalCodeListener listener;

    static String mensaje;
    static String title = "";
    static String textoOk;
    static String textoCancel;
    private TextView titulo;
    static String codigoPromocional;
    static AlertDialog.Builder dialogo;
    private Context mContext;

    static Boolean withTitle;
    boolean botonesCancelOk = false;
    private DialogPromotionalCodeListener listenerEnPausa;

    /**
     * Sets the static title along with resetting the cancel text and the title flag; the overload
     * below leaves the previous title in place.
     */
    public DialogPromotionalCode newInstance(Context context, String titulo) {
        DialogPromotionalCode dialog = new DialogPromotionalCode();
        dialog.setCancelable(false);
        textoCancel = "";
        mContext = context;
        withTitle = true;
        DialogPromotionalCode.title = titulo;
        return dialog;
    }

    public DialogPromotionalCode newInstance(Context context) {
        DialogPromotionalCode dialog = new DialogPromotionalCode();
        dialog.setCancelable(false);
        textoCancel = "";
        mContext = context;
        withTitle = true;
        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the listener aside while paused so no callback runs then; onResume puts it back
        // only if no other listener was set in the meantime.
        listenerEnPausa = listener;
        if (listener != null)
            listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener == null)
            listener = listenerEnPausa;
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

    public void setContent(String msj) {
        mensaje = msj;
    }

    public void setCancelOkButtons() {
        botonesCancelOk = true;
    }

    public void setTextOkButton(String text)
    {
        textoOk=text;
    }

    public void setDialogInformationListener(DialogPromotionalCodeListener dialogListener)
    {
        listener=dialogListener;
    }

    public void setWithTitle(Boolean tit)
    {
        withTitle=tit;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        FirebaseCrashlytics.getInstance().setCustomKey("Actividad_DialogPromotionalCode", getActivity().getComponentName().getClassName());

        dialogo = new AlertDialog.Builder(getActivity());

        try {
            dialogo.setCancelable(false);
            View rootView =  getActivity().getLayoutInflater().inflate(R.layout.dialog_promotional_code, null);
            titulo = (TextView) rootView.findViewById(R.id.titulo);
            titulo.setText(title);
            // A view of another type at this id throws ClassCastException and lands in the catch
            // branch.
            MaterialEditText content = (MaterialEditText) rootView.findViewById(R.id.content);
            Button accionOk = (Button) rootView.findViewById(R.id.btn_terminos_aceptar);
            Button accionCancel = (Button) rootView.findViewById(R.id.btn_terminos_cancelar);
            // A null cancel text keeps the default button text.
            if(textoCancel != null && !textoCancel.equals(""))
                accionCancel.setText(textoCancel);
            // The cancel button is hidden unless setCancelOkButtons was called, checked further
            // down.
            accionCancel.setVisibility(View.GONE);
            accionOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Both an empty entry and cancel report false with "0"; only cancel closes the
                    // dialog.
                    if(!content.getText().toString().isEmpty()){
                        // The code is also kept in a static field, where it stays after the dialog
                        // closes.
                        codigoPromocional = content.getText().toString();
                        if (listener!=null)
                            listener.setDialogOnClickListener(true, codigoPromocional);
                    }else{
                        content.setError(getText(R.string.error_campo_requerido));
                        if (listener!=null)
                            listener.setDialogOnClickListener(false, "0");
                    }
                }
            });

            accionCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (listener!=null)
                        listener.setDialogOnClickListener(false, "0");
                    dismiss();
                }
            });

            if(botonesCancelOk)
                accionCancel.setVisibility(View.VISIBLE);

            dialogo.setView(rootView);
        } catch (Exception e) {
            LogManager.Logger.sendLogException("DialogInformationError", e);
            e.printStackTrace();
            // Makes the fragment cancelable so that, with the custom view possibly missing, the
            // user can still close the dialog with back.
            setCancelable(true);
        }
        final AlertDialog alert = dialogo.create();
        // Clears the static builder once the dialog is created, so it does not keep the activity
        // reachable.
        dialogo = null;
        return alert;
    }

    public void setTextCancelButton(String textCancelButton)
    {
        textoCancel=textCancelButton;
    }
}
