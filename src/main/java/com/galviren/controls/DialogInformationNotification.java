/*
 * Builds a non-cancelable information dialog whose title, message and button texts live in static
 * fields, so setters called on any instance shape the next dialog created. Callers get an instance
 * from newInstance, call the setters, then show it; onCreateDialog inflates the layout and reads
 * that static state. Clicks report 1 for OK and 2 for cancel to one static listener. Each dialog
 * tags the listener it set with a generation number, so dismissing an older dialog does not clear
 * a newer one's listener.
 */
package com.galviren.controls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.beldero.beldero1.R;
import com.galviren.library.log.LogManager;

public class DialogInformationNotification extends DialogFragment {
	static AlertDialog.Builder dialogo;
	
	public interface DialogInformationListener {
		void setDialogOnClickListener(int tipo);
	}
	static DialogInformationListener listener;
	static int generacionListener;
	private int generacionPropia;

	static String mensaje;
	static String title;
	static String textoOk;
	static String textoCancel;
	static Boolean withTitle;
	boolean botonesCancelOk=false;
	private boolean mediPunto, autoLogOut;
	/**
	 * Resets only the OK text, the cancel text and the title flag; the title and message keep
	 * whatever the last dialog set, so callers set them again each time.
	 */
	public DialogInformationNotification newInstance() {
		DialogInformationNotification dialog = new DialogInformationNotification();
		dialog.setCancelable(false);
		textoOk="OK";
		textoCancel="";
		withTitle=true;
		return dialog;
	}

	/**
	 * The listener is cleared on dismiss, unless another dialog has set its own listener since this
	 * one was configured.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Example: dialog A sets its listener (generation 1), then dialog B sets its own
		// (generation 2); dismissing A compares 1 with 2 and leaves B's listener in place.
		if (listener != null && generacionPropia == generacionListener)
			listener=null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the instance fields are saved; the static texts and listener outlive a recreation
		// only while the process lives.
		outState.putBoolean("botonesCancelOk", botonesCancelOk);
		outState.putInt("generacionPropia", generacionPropia);
	}

	public void setTitulo(String titulo) {
		title=titulo;
	}
	
	public void setContent(String msj) {
		mensaje=msj;
	}
	
	public void setCancelOkButtons() {
		botonesCancelOk=true;
	}
	
	public void setTextOkButton(String text)
	{
		textoOk=text;
	}
	
	public void setDialogInformationListener(DialogInformationListener dialogListener)
	{
		listener=dialogListener;
		// The counter is shared by all instances, so each call gets a number higher than any
		// earlier one.
		generacionListener++;
		generacionPropia=generacionListener;
	}
	
	public void setWithTitle(Boolean tit)
	{
		withTitle=tit;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		// Restores the cancel-button choice and the generation after the fragment is recreated;
		// without this a recreated dialog would lose its cancel button and, holding generation 0,
		// would never clear a listener on dismiss.
		if (savedInstanceState != null) {
			botonesCancelOk = savedInstanceState.getBoolean("botonesCancelOk", botonesCancelOk);
			generacionPropia = savedInstanceState.getInt("generacionPropia", generacionPropia);
		}
		dialogo = new AlertDialog.Builder(getActivity());
		
		FirebaseCrashlytics.getInstance().setCustomKey("Actividad_DialogInformationNotification", getActivity().getComponentName().getClassName());
		
		SharedPreferences sharedPreferencesMediPunto = getActivity().getSharedPreferences("preferencesMedipunto", Context.MODE_PRIVATE);
		mediPunto=sharedPreferencesMediPunto.getBoolean("esMedipunto", false);
		autoLogOut=sharedPreferencesMediPunto.getBoolean("autoLogOut", false);
    	try {
            dialogo.setCancelable(false);
            View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialoginformation, null);
			TextView titleDialog = (TextView) rootView.findViewById(R.id.titulo);
            TextView content = (TextView) rootView.findViewById(R.id.content);
            Button accionOk = (Button) rootView.findViewById(R.id.btn_terminos_aceptar);
			accionOk.setText(textoOk);
			Button accionCancel = (Button) rootView.findViewById(R.id.btn_terminos_cancelar);
            // A null cancel text throws here and falls through to the catch branch.
            if(!textoCancel.equals(""))
            	accionCancel.setText(textoCancel);
			// The cancel button starts hidden and is shown only when setCancelOkButtons was
			// called, checked further down.
			accionCancel.setVisibility(View.GONE);
			if (withTitle)
				titleDialog.setText(title);
			else
				titleDialog.setVisibility(View.GONE);
			content.setText(mensaje);
            accionOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                	// The listener runs before dismiss, because dismissing triggers onDismiss,
                	// which may clear it.
                	if (listener!=null)
                		listener.setDialogOnClickListener(1);
                	dismiss();
                }
            });

            accionCancel.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View arg0) {
            		if (listener!=null)
            			listener.setDialogOnClickListener(2);
            		dismiss();
            	}
            });

            if(botonesCancelOk)
            	accionCancel.setVisibility(View.VISIBLE);
            
            dialogo.setView(rootView);
        } catch (Exception e) {
            // On any setup failure the user sees a toast, and the dialog is still created with only an OK button.
            dialogo.setPositiveButton(android.R.string.ok, null);
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.Disculpe_Error), Toast.LENGTH_LONG).show();
            LogManager.Logger.sendLogException("DialogInformationError", e);
            e.printStackTrace();
        }
    	final AlertDialog alert = dialogo.create();
    	// Drops the static builder once the dialog exists, so it does not keep the activity
    	// reachable.
    	dialogo = null;
		return alert;
	}
	
	public void setTextCancelButton(String textCancelButton)
	{
		textoCancel=textCancelButton;
	}
}
