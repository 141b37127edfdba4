/*
 * A three-button dialog fragment that reports presses to a static listener as 1 for continue, 2
 * for cancel and 3 for wait, and that, after cancel, may also navigate based on the cancel label,
 * preferences and flags on the video conference screen. newInstance resets the shared labels;
 * setters fill static text; onCreateDialog reads the fragment arguments and inflates the layout.
 * Continue only notifies and leaves the dialog open. Cancel notifies, dismisses, then may open the
 * survey, login or home screen, or end the process. The listener is parked during pause and
 * cleared on dismiss, and show commits allowing state loss.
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
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.beldero.beldero1.R;
import com.beldero.beldero1.ui.HomeActivity;
import com.beldero.beldero1.ui.InquiryActivity;
import com.beldero.beldero1.ui.LoginPacienteActivity;
import com.beldero.beldero1.ui.VideoConferenciaActivity;
import com.beldero.beldero1.ui.fragments.VideoConferenceFragment;
import com.galviren.library.log.LogContainer;
import com.galviren.library.resource.Configurations;

/**
 * com.galviren.controls.DialogInformationCustomPromo
 * <p></p>
 * <p>Clase que crea un Dialog</p>
 * <p></p>
 */
public class DialogInformationCustomPromo extends DialogFragment {

    private static final String TAG = "DialogInformationPromo";
    private static final String IDFILAPACIENTE = "IdFilaPaciente";
    /**
     * Stays false unless the preferences contain the key when cancel is pressed.
     */
    private boolean autologout = false;
    private SharedPreferences shared;
    /**
     * Assigned by newInstance on the instance it is called on, not on the returned dialog.
     */
    private Context mContext;

    public interface DialogInformationCustomPromoListener {
        void setDialogOnClickListener(int opcionDialog);
    }

    boolean comingFromPayment = false;
    boolean botonesCancelOk = false;
    boolean withWaitButton = true;
    /**
     * These are static and shared by all instances. The listener is cleared on pause and restored
     * on resume, and cleared on dismiss, so set it again before each show.
     */
    static DialogInformationCustomPromoListener listener;
    private DialogInformationCustomPromoListener pausedListener;
    /**
     * A primitive, so calling setWithTitle with null throws when it is unboxed.
     */
    static boolean withTitle;
    static String mensaje;
    static AlertDialog.Builder dialogo;
    static String title, textoOk, textoCancel, textoWait, localIdFilaPaciente;
    Handler handler;
    Runnable runnable;


    /**
     * Returns a non-cancelable fragment and resets the shared labels; the title and message keep
     * their previous values.
     */
    public DialogInformationCustomPromo newInstance(Context context) {
        DialogInformationCustomPromo dialog = new DialogInformationCustomPromo();
        dialog.setCancelable(false);
        textoOk = "OK";
        textoCancel = "";
        textoWait = "";
        withTitle = true;
        mContext = context;

        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saving only a non-null listener keeps a second pause from overwriting the parked
        // listener with null.
        if (listener != null) {
            pausedListener = listener;
            listener = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores only if no new listener was set while paused, then always drops the parked
        // reference.
        if (listener == null && pausedListener != null) {
            listener = pausedListener;
        }
        pausedListener = null;
    }

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (listener != null) {
            listener = null;
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        {
            // commitAllowingStateLoss lets showing succeed after onSaveInstanceState; other
            // exceptions go to Crashlytics instead of being thrown.
            try {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(this, tag);
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
                if (getActivity() != null) {
                    FirebaseCrashlytics.getInstance().setCustomKey("Activity", getActivity().getLocalClassName());
                }
                FirebaseCrashlytics.getInstance().recordException(e);
            }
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

    public void setDialogInformationCustomListener(DialogInformationCustomPromoListener dialogListener) {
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
        FirebaseCrashlytics.getInstance().setCustomKey("Actividad_DialogCustomPromo", getActivity().getComponentName().getClassName());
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

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialoginformationpromo_custom, null);
        TextView titulo = (TextView) dialogView.findViewById(R.id.titulo);

        if (withTitle) titulo.setText(title);
        else titulo.setVisibility(View.GONE);

        TextView content = (TextView) dialogView.findViewById(R.id.content);
        content.setText(mensaje);

        Button btnContinue = dialogView.findViewById(R.id.btn_continue);
        btnContinue.setText(textoOk);
        btnContinue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogContainer.getLogContainer().add(VideoConferenceFragment.crearTraza(textoOk));
                // Continue neither dismisses nor navigates; closing the dialog is up to the
                // listener.
                if (listener != null) listener.setDialogOnClickListener(1);
            }
        });

        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
        if(textoCancel!=null && !textoCancel.equals(""))
        {
            btnCancel.setText(textoCancel);
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogContainer.getLogContainer().add(VideoConferenceFragment.crearTraza(textoCancel));
                if (listener != null) {
                    listener.setDialogOnClickListener(2);
                }
                // The listener and dismissal come first; the navigation below then runs in the
                // same handler using getActivity.
                dismiss();

                // A "Yes" label is rewritten to the end-consultation string, which sends it into
                // that branch below; the static label stays rewritten for later dialogs.
                if("Yes".equals(textoCancel)){
                    textoCancel = getString(R.string.terminar_consulta);
                }

                // When the key is absent, the previous value of this instance is kept.
                if (shared.contains("autoLogOut")) {
                    autologout = shared.getBoolean("autoLogOut", false);
                }

                // End consultation: opens the survey with the patient row id when the survey flag
                // is set. Otherwise, with autologout, it ends the process or opens login; without
                // it, it opens home. For example, a "Yes" label with the survey flag false,
                // autoLogOut true and the fire setting false starts LoginPacienteActivity and
                // finishes the current activity.
                if (getString(R.string.terminar_consulta).equals(textoCancel)) {
                    if (VideoConferenciaActivity.irEncuesta) {
                        Bundle args = new Bundle();
                        args.putString(IDFILAPACIENTE, localIdFilaPaciente);
                        Intent intent = new Intent(getActivity(), InquiryActivity.class);
                        intent.putExtras(args);
                        startActivity(intent);
                        getActivity().finish();
                    } else {
                        if (autologout) {
                            if(Configurations.Connection.getMedipuntoFire()){
                                cerrarMedipuntoApp();
                            }else {
                                Intent intent = new Intent(getActivity(), LoginPacienteActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        }
                        else {
                            Intent intent = new Intent(getActivity(), HomeActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }
                }
                else if (getString(R.string.abandonar_cita).equals(textoCancel)) {
                    if (autologout || VideoConferenciaActivity.mediPunto) {
                        if(Configurations.Connection.getMedipuntoFire()){
                            cerrarMedipuntoApp();
                        }else {
                            Intent intent = new Intent(getActivity(), LoginPacienteActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }
                }
            }
        });

        Button btnWait = dialogView.findViewById(R.id.btn_wait);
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

                                               // When the dialog was opened with payment set to
                                               // true, wait only notifies the listener and the
                                               // dialog stays open.
                                               if (!comingFromPayment)
                                                   dismiss();
                                           }
                                       }
            );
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
        // Reached from both cancel branches when the fire setting is true; every activity in the
        // task is finished before the process is killed.
        getActivity().finishAffinity();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

}
