/*
 * A one- or two-button alert dialog fragment whose title, message and button labels are kept in
 * static fields, so values set on any instance shape the next dialog built. Callers call
 * newInstance to reset the labels, use the setters, then show; onCreateDialog inflates the layout,
 * fills it from the static fields and wires the buttons to the listener. The listener gets true
 * for OK and false for cancel. If building the custom view throws, a toast is shown, the error is
 * logged and a plain dialog with only a system OK button is returned. show adds the fragment
 * allowing state loss and reports failures to Crashlytics instead of throwing.
 */
package com.galviren.controls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.beldero.beldero1.R;
import com.beldero.beldero1.ui.LoginPacienteActivity;
import com.galviren.library.log.LogManager;

/**
 * com.galviren.controls.DialogInformation
 * <p></p>
 * <p>Clase que crea un Dialog</p>
 * <p></p>
 */
public class DialogInformation extends DialogFragment {

    private static final String TAG = "DialogInformation";
    /**
     * Both flags are read from preferences in onCreateDialog and used only by the cancel button
     * handler.
     */
    private boolean autoLogOut;
	private boolean mediPunto;

    /**
     * Receives true when OK is pressed and false when cancel is pressed.
     */
    public interface DialogInformationListener {
        void setDialogOnClickListener(boolean aceptar);
    }

    boolean botonesCancelOk = false;
    DialogInformationListener listener;
    /**
     * These static fields are shared by all instances and are not cleared after use, so the title
     * and message of an earlier dialog remain unless they are set again.
     */
    static Boolean withTitle;
    static String mensaje;
    static AlertDialog.Builder dialogo;
    static String title, textoOk, textoCancel;
    /**
     * Defaults to 0 and changes only through setTiempo.
     */
    private long _tiempo = 0L;

    /**
     * Returns a new, non-cancelable fragment and resets the shared OK label to "OK", the cancel
     * label to empty and the title to visible; the title and message keep their previous values.
     */
    public DialogInformation newInstance() {
        DialogInformation dialog = new DialogInformation();
        dialog.setCancelable(false);
        textoOk = "OK";
        textoCancel = "";
        withTitle = true;

        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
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
        textoOk = text;
    }

    public void setDialogInformationListener(DialogInformationListener dialogListener) {
        this.listener = dialogListener;
    }

    public void setWithTitle(Boolean title) {
        withTitle = title;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        // Records the hosting activity class in Crashlytics before building, so crashes raised
        // inside the dialog can be traced to their screen.
        FirebaseCrashlytics.getInstance().setCustomKey("Actividad_Dialog", getActivity().getComponentName().getClassName());
        dialogo = new AlertDialog.Builder(getActivity());
        // A missing key counts as false for both flags.
        SharedPreferences shared = getActivity().getSharedPreferences("preferencesMedipunto", Context.MODE_PRIVATE);
        mediPunto = shared.getBoolean("esMedipunto", false);
        autoLogOut = shared.getBoolean("autoLogOut", false);
        Boolean conference = getActivity().getComponentName().getClassName().contains("VideoConferenciaActivity");
        Boolean admAvailable = isADMAvailable();
        try {
            dialogo.setCancelable(false);
            View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialoginformation, null);
            TextView titulo = (TextView) dialogView.findViewById(R.id.titulo);
            TextView contentTxt = (TextView) dialogView.findViewById(R.id.content);

            Button btnOk = (Button) dialogView.findViewById(R.id.btn_terminos_aceptar);
            btnOk.setText(textoOk);
            Button btnCancel = (Button) dialogView.findViewById(R.id.btn_terminos_cancelar);
            // An empty or null label keeps the text defined in the layout.
            if(textoCancel!=null && !textoCancel.equals(""))
            {
                btnCancel.setText(textoCancel);
            }
            // Cancel starts hidden and is shown only when setCancelOkButtons was called on this
            // instance.
            btnCancel.setVisibility(View.GONE);

            // newInstance sets withTitle to true; if it is null, unboxing throws and the catch
            // block builds the fallback dialog.
            if (withTitle) titulo.setText(title);
            else titulo.setVisibility(View.GONE);

            contentTxt.setText(mensaje);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told before dismissal, so it still runs when the activity is
                    // closing and the dialog stays open.
                    if (listener != null) {
                        listener.setDialogOnClickListener(true);
                    }
                    // dismissAllowingStateLoss lets the dialog close even after the activity has
                    // saved its state.
                    if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing())
                        dismissAllowingStateLoss();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listener != null) {
                        listener.setDialogOnClickListener(false);
                    }
					// Only when both preference flags are true and the host is the video
					// conference screen does cancel open the patient login screen.
					if(mediPunto && autoLogOut){
                        if(getActivity().getComponentName().getClassName().contains("VideoConferenciaActivity")) {
                            Intent intent = new Intent(getActivity().getApplicationContext(), LoginPacienteActivity.class);
                            startActivity(intent);
                        }
					}
                    if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing())
                        dismiss();
                }
            });

            if(botonesCancelOk){
                btnCancel.setVisibility(View.VISIBLE);
            }

            if (_tiempo>0){
                admAvailable.booleanValue();
            }
            dialogo.setView(dialogView);
        } catch (Exception e) {
            Toast.makeText(getActivity().getApplicationContext(),
                    getString(R.string.Disculpe_Error),
                    Toast.LENGTH_LONG
            ).show();
            LogManager.Logger.sendLogException("DialogInformationError", e);
            e.printStackTrace();
            dialogo.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (listener != null) {
                        listener.setDialogOnClickListener(true);
                    }
                }
            });
        }

        AlertDialog alertDialog = dialogo.create();
        // Clearing the static builder after create keeps it from holding the activity it was built
        // with.
        dialogo = null;
        return alertDialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        {
            try {
                // commitAllowingStateLoss lets showing succeed after onSaveInstanceState; other
                // exceptions are recorded rather than thrown.
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(this, tag);
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
                if (getActivity() != null)
                    FirebaseCrashlytics.getInstance().setCustomKey("Activity", getActivity().getLocalClassName());
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    public void setTextCancelButton(String textCancelButton) {
        textoCancel = textCancelButton;
    }

    /**
     * Returns true only if the named class can be loaded by reflection; otherwise it logs and
     * returns false.
     */
    public boolean isADMAvailable(){
        boolean isADM = false;
        try {
            Class.forName("com.amazon.device.messaging.ADM");
            isADM = true;
        } catch (ClassNotFoundException cnfe) {
            Log.i("ADM", "ADM not available");
        }
        return isADM;
    }

    public long getTiempo() {
        return _tiempo;
    }

    public void setTiempo(long tiempo) {
        this._tiempo = tiempo;
    }

}
