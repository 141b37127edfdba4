/*
 * A three-button dialog fragment that reports each press to a static listener as 1 for continue, 2
 * for cancel and 3 for wait, and appends a trace built from the button label to the shared log
 * container. Text and the listener live in static fields set before showing, so they are shared by
 * every instance. The listener is saved and cleared on pause, restored on resume and cleared on
 * dismiss. The fragment arguments carry either a patient row id or a payment flag; with the
 * payment flag set, wait keeps the dialog open.
 */
package com.galviren.controls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.beldero.beldero1.R;
import com.beldero.beldero1.ui.fragments.VideoConferenceFragment;
import com.galviren.library.log.LogContainer;

/**
 * com.galviren.controls.DialogInformationCustom
 * <p></p>
 * <p>Clase que crea un Dialog</p>
 * <p></p>
 */
public class DialogInformationCustom extends DialogFragment {

    /**
     * When this argument is present its value is stored in the shared static field and the payment
     * flag is left false.
     */
    private static final String IDFILAPACIENTE = "IdFilaPaciente";
    private SharedPreferences shared;

    public interface DialogInformationCustomListener {
        void setDialogOnClickListener(int opcionDialog);
    }

    /**
     * Static, so setting it on any instance replaces it for all of them; it is cleared on dismiss
     * and has to be set again before the next show.
     */
    static DialogInformationCustomListener listener;
    /**
     * Holds the listener while paused, so presses during a pause reach no one.
     */
    private DialogInformationCustomListener listenerEnPausa;
    boolean comingFromPayment = false;
    boolean botonesCancelOk = false;
    /**
     * The wait button is shown unless setWithWaitButton(false) is called.
     */
    boolean withWaitButton = true;
    static Boolean withTitle;
    static String mensaje;
    static AlertDialog.Builder dialogo;
    static String title, textoOk, textoCancel, textoWait, localIdFilaPaciente;
    Handler handler;
    Runnable runnable;
    private boolean autologout;

    /**
     * Returns a non-cancelable fragment and resets the shared labels; the title and message keep
     * their previous values.
     */
    public DialogInformationCustom newInstance() {
        DialogInformationCustom dialog = new DialogInformationCustom();
        dialog.setCancelable(false);
        textoOk = "OK";
        textoCancel = "";
        textoWait = "";
        withTitle = true;
        autologout = false;

        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved even when null, so a second pause without a resume overwrites the earlier saved
        // listener with null.
        listenerEnPausa = listener;

        if (listener != null) {
            listener = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the saved listener only if no new one was set while paused.
        if (listener == null)
            listener = listenerEnPausa;
    }

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // After dismissal presses go nowhere until a listener is set again.
        if (listener != null) {
            listener = null;
        }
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

    public void setTextOkButton(String text) {
        textoOk = text;
    }

    public void setTextCancelButton(String textCancelButton) {
        textoCancel = textCancelButton;
    }

    public void setTextWaitButton(String textWaitButton) {
        textoWait = textWaitButton;
    }

    public void setDialogInformationCustomListener(DialogInformationCustomListener dialogListener) {
        listener = dialogListener;
    }

    public void setWithTitle(Boolean title) {
        withTitle = title;
    }

    public void setWithWaitButton(Boolean wait) {
        withWaitButton = wait;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        FirebaseCrashlytics.getInstance().setCustomKey("Actividad_DialogCustom", getActivity().getComponentName().getClassName());
        dialogo = new AlertDialog.Builder(getActivity());
        dialogo.setCancelable(false);

        shared = getActivity().getSharedPreferences("preferencesMedipunto", Context.MODE_PRIVATE);

        // Without the patient row id key, payment is read instead and defaults to false when
        // absent.
        if (getArguments() != null) {
            if (getArguments().containsKey(IDFILAPACIENTE)) {
                localIdFilaPaciente = getArguments().getString(IDFILAPACIENTE);
            } else
                comingFromPayment = getArguments().getBoolean("payment");
        }

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialoginformation_custom, null);
        TextView titulo = (TextView) dialogView.findViewById(R.id.titulo);

        // A null withTitle hides the title, the same as false.
        if (withTitle != null && withTitle) titulo.setText(title);
        else titulo.setVisibility(View.GONE);

        TextView content = (TextView) dialogView.findViewById(R.id.content);
        content.setText(mensaje);

		Button btnContinue = dialogView.findViewById(R.id.btn_continue);
		btnContinue.setText(textoOk);

		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trace is logged before the listener runs, so it is recorded even if no
				// listener is set.
				LogContainer.getLogContainer().add(VideoConferenceFragment.crearTraza(textoOk));
				if (listener != null) {
					listener.setDialogOnClickListener(1);
				}

				dismiss();
			}
		});
		Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
		// newInstance sets textoCancel to empty; empty or null keeps the layout's label.
		if (textoCancel != null && !textoCancel.equals("")) {
			btnCancel.setText(textoCancel);
		}

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogContainer.getLogContainer().add(VideoConferenceFragment.crearTraza(textoCancel));
				if (listener != null) {
					listener.setDialogOnClickListener(2);
				}

				dismiss();
			}
		});

		Button btnWait = dialogView.findViewById(R.id.btn_wait);
		// With the wait button turned off it is hidden and no click handler is attached.
		if (withWaitButton) {
			if (textoWait != null && !textoWait.equals("")) {
				btnWait.setText(textoWait);
			}

			btnWait.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogContainer.getLogContainer().add(VideoConferenceFragment.crearTraza(textoWait));
					if (listener != null) {
						listener.setDialogOnClickListener(3);
					}
					// When the dialog was opened with payment set to true, wait only notifies the
					// listener and the dialog stays open.
					if (!comingFromPayment)
						dismiss();
				}
			});
		} else btnWait.setVisibility(View.GONE);

        dialogo.setView(dialogView);

        AlertDialog alertDialog = dialogo.create();
        // Clearing the static builder after create keeps it from holding the activity it was built
        // with.
        dialogo = null;
        return alertDialog;
    }

    /**
     * Terminate running application automatically ieh, kill the process in memory and auto close the app
     */
    private void cerrarMedipuntoApp() {
        getActivity().finishAffinity();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

}
