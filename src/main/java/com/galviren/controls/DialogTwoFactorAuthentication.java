/*
 * Collects a verification code in a non-cancelable dialog and reports each action to a static
 * listener as a TypeAction with a value. Validate carries the typed code and leaves the dialog
 * open, so the listener either closes it or shows a new message with setContentMessage. Close
 * reports and dismisses, and resend reports and hides its button. The message can be set before
 * showing with setContent or changed on the open dialog with setContentMessage.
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

public class DialogTwoFactorAuthentication extends DialogFragment {
    public interface DialogTwoFactorAuthenticationListener {
        void setDialogOnClickListener(TypeAction typeAction, String value);
    }

    public enum TypeAction {
        CLOSE,
        VALIDATE,
        ERROR_INPUT,
        RESEND_CODE
    }

    static DialogTwoFactorAuthenticationListener listener;
    private DialogTwoFactorAuthenticationListener listenerEnPausa;

    static String mensaje;
    private TextView textContent;

    static String validationCode;
    static AlertDialog.Builder dialogo;
    private static Context mContext;

    /**
     * Stores the application context rather than the caller's, so the static field does not hold
     * an activity.
     */
    public static DialogTwoFactorAuthentication newInstance(Context context) {
        DialogTwoFactorAuthentication dialog = new DialogTwoFactorAuthentication();
        dialog.setCancelable(false);
        mContext = context.getApplicationContext();
        return dialog;
    }

    /**
     * The listener is cleared on pause and given back on resume, unless another one was set
     * meanwhile.
     */
    @Override
    public void onPause() {
        super.onPause();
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

    /**
     * Only stores the text for the next onCreateDialog; an open dialog is unchanged.
     */
    public void setContent(String msj) {
        mensaje = msj;
    }

    /**
     * Needs onCreateDialog to have run first; before that the view field is null and this call
     * throws.
     */
    public void setContentMessage(String msj) {
        mensaje = msj;
        textContent.setText(msj);
    }

    public void setDialogTwoFactorAuthenticationListener(DialogTwoFactorAuthenticationListener dialogListener)
    {
        listener = dialogListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        FirebaseCrashlytics.getInstance().setCustomKey("Actividad_DialogTwoFactorAuthentication", getActivity().getComponentName().getClassName());

        dialogo = new AlertDialog.Builder(getActivity());

        try {
            dialogo.setCancelable(false);
            View rootView =  getActivity().getLayoutInflater().inflate(R.layout.dialog_two_factor_authentication, null);
            final MaterialEditText inputCode = rootView.findViewById(R.id.inputCode);
            textContent = rootView.findViewById(R.id.contentMessage);
            Button accionOk = (Button) rootView.findViewById(R.id.btn_aceptar);
            Button accionCancel = (Button) rootView.findViewById(R.id.btn_cerrar);
            Button accionResend = (Button) rootView.findViewById(R.id.btn_resend);

            // A null or empty message leaves the layout's default text.
            if(mensaje != null && !mensaje.isEmpty())
                textContent.setText(mensaje);

            accionOk.setOnClickListener(v -> {
                // An empty entry marks the field and reports ERROR_INPUT; neither branch closes
                // the dialog.
                if(!inputCode.getText().toString().isEmpty()){
                    validationCode = inputCode.getText().toString();
                    if (listener!=null)
                        listener.setDialogOnClickListener(TypeAction.VALIDATE, validationCode);
                }else{
                    inputCode.setError(getText(R.string.error_campo_requerido));
                    if (listener!=null)
                        listener.setDialogOnClickListener(DialogTwoFactorAuthentication.TypeAction.ERROR_INPUT, "");
                }
            });

            accionCancel.setOnClickListener(v -> {
                if (listener!=null)
                    listener.setDialogOnClickListener(TypeAction.CLOSE, "");
                dismiss();
            });

            accionResend.setOnClickListener(v -> {
                // The button hides only when a listener is set, so with none it stays visible;
                // once hidden it returns only when the dialog is built again.
                if (listener != null) {
                    accionResend.setVisibility(View.GONE);
                    listener.setDialogOnClickListener(TypeAction.RESEND_CODE, "");
                }
            });

            dialogo.setView(rootView);
        } catch (Exception e) {
            // The failure is only logged; the dialog is still built from the builder, without the
            // custom view.
            LogManager.Logger.sendLogException("DialogTwoFactorAuthentication Error", e);
            e.printStackTrace();
        }
        final AlertDialog alert = dialogo.create();
        // Clears the static builder once the dialog exists, so it does not keep the activity
        // reachable.
        dialogo = null;
        return alert;
    }
}
