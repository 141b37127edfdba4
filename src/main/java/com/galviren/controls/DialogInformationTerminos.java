/*
 * Shows a non-cancelable terms dialog with a link text, an OK button and a cancel button, each
 * reporting its own code to a listener and then closing the dialog. That listener is held per
 * instance and is set through setDialogInformationTerminosListener before showing.
 */
package com.galviren.controls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.beldero.beldero1.R;
import com.galviren.library.log.LogManager;

public class DialogInformationTerminos extends DialogInformation {
	public interface DialogInformationTerminosListener {
		void setDialogTerminosOnClickListener(int tipo);
	}
	DialogInformationTerminosListener listenerTerminos;

	@Override
	public DialogInformationTerminos newInstance() {
		DialogInformationTerminos dialog = new DialogInformationTerminos();
		dialog.setCancelable(false);
		return dialog;
	}

	public void setDialogInformationTerminosListener(DialogInformationTerminosListener dialogListener)
	{
		listenerTerminos = dialogListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		FirebaseCrashlytics.getInstance().setCustomKey("Actividad_Dialog", getActivity().getComponentName().getClassName());

		dialogo = new AlertDialog.Builder(getActivity());
		try {
			dialogo.setCancelable(false);
			View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialoginformationterminos, null);
			Button accionOk = (Button) rootView.findViewById(R.id.btn_terminos_aceptar);
			Button accionCancel = (Button) rootView.findViewById(R.id.btn_terminos_cancelar);
			TextView contentLink = (TextView) rootView.findViewById(R.id.contentLink);

			// Codes: 1 for the link, 2 for OK, 3 for cancel.
			contentLink.setOnClickListener(v -> {
				if (listenerTerminos != null)
					listenerTerminos.setDialogTerminosOnClickListener(1);
				// Closing is skipped when the activity is gone or finishing;
				// dismissAllowingStateLoss also avoids the exception that dismiss throws once the
				// activity's state has been saved.
				if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
					dismissAllowingStateLoss();
				}
			});

			accionOk.setOnClickListener(v -> {
				if (listenerTerminos!=null)
					listenerTerminos.setDialogTerminosOnClickListener(2);
				if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
					dismissAllowingStateLoss();
				}
			});

			accionCancel.setOnClickListener(v -> {
				if (listenerTerminos!=null)
					listenerTerminos.setDialogTerminosOnClickListener(3);
				if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
					dismiss();
				}
			});

			dialogo.setView(rootView);
		} catch (Exception e) {
			// On failure the user sees a toast, and the dialog is still built from the builder,
			// without the custom view.
			Toast.makeText(getActivity().getApplicationContext(), getString(R.string.Disculpe_Error), Toast.LENGTH_LONG).show();
			LogManager.Logger.sendLogException("DialogInformationTerminos", e);
			e.printStackTrace();
		}
		final AlertDialog alert = dialogo.create();
		// Clears the shared builder once the dialog exists, so it does not keep the activity
		// reachable.
		dialogo = null;
		return alert;
	}
}
