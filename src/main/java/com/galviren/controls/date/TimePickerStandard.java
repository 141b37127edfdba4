/*
 * Shows a time dialog for an appointment and reports the chosen time to a listener as 12-hour text
 * such as "6:45 PM". newInstance stores the given time in a static field and in the fragment
 * arguments. onCreateDialog builds a TimePickerDialog around an inflated TimePicker and restyles
 * its buttons once it is shown. The OK button reads the inflated picker and calls the static
 * listener, which setTimePickerDialogListener must have set beforehand.
 */
package com.galviren.controls.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.beldero.beldero1.R;

import java.sql.Time;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimePickerStandard extends DialogFragment{

    private String mTime;
    /**
     * These static fields are shared by every instance and are overwritten by each newInstance or
     * listener call.
     */
    static Context contexto;
    static Calendar calendar;
    static String horaLocal;
    private static final String HORA_CITA_TAG = "hora_de_cita";
    static TimePickerListener listener;
    Button btnOk,btnCancel;

    TimePickerDialog timePickerDialog;
    public interface TimePickerListener {
        void timeDialogPickerTimeSet(String time);
    }

    private TimePickerDialog.OnTimeSetListener timeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    listener.timeDialogPickerTimeSet(mTime);

                }
            };

    /**
     * A null hora throws on length(); an empty one leaves the static horaLocal unchanged but is
     * still stored in the arguments.
     */
    public static TimePickerStandard newInstance(Context contexto, String hora){
        TimePickerStandard fragment=new TimePickerStandard();
        TimePickerStandard.contexto = contexto;
        TimePickerStandard.calendar=Calendar.getInstance();
        if( hora.length()> 0) {
            TimePickerStandard.horaLocal = hora;
        }

        Bundle args = new Bundle();
        args.putString(HORA_CITA_TAG, hora);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Writes the static listener, so the latest call applies to every dialog.
     */
    public void setTimePickerDialogListener(TimePickerListener l) {
        this.listener = l;
    }

    /**
     * Formats an hour of the day and a minute with the pattern "h:mm a": 18 and 45 give "6:45 PM",
     * and 0 and 5 give "12:05 AM". The AM/PM marker follows the default locale.
     */
    private String getTime(int hr,int min) {
        Time tme = new Time(hr,min,0);//seconds by default set to zero
        Format formatter;
        formatter = new SimpleDateFormat("h:mm a");
        return formatter.format(tme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        TimePickerStandard.horaLocal = getArguments().getString(HORA_CITA_TAG);
        LayoutInflater li = getActivity().getLayoutInflater();
        final View dialogo = li.inflate(R.layout.time_picker,null);
        final TimePicker picker = ((TimePicker) dialogo.findViewById(R.id.time_picker_date));

        Calendar cal = Calendar.getInstance();
        int hora = cal.get(Calendar.HOUR);
        int minuto = cal.get(Calendar.MINUTE);

        // Create the TimePickerDialog instance
        timePickerDialog = new TimePickerDialog(getActivity(),
                timeSetListener, hora, minuto, false);
        // The inflated layout with its own TimePicker becomes the dialog's content, and the OK
        // handler reads that picker.
        timePickerDialog.setView(dialogo);
        timePickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {

                // Buttons exist only once the dialog is shown, so styling and the OK handler are
                // attached here.
                btnOk = timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                btnOk.setTextColor(getActivity().getResources().getColor(R.color.done_text_color_normal));
                btnOk.setText(getString(R.string.ok_button).toUpperCase());
                btnOk.setTypeface(null, Typeface.BOLD);
                // The size stays in pixels, and 5 px is taken off: 48 px becomes 43 px.
                btnOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size) - 5);
                btnOk.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        int hora = picker.getCurrentHour();
                        int minutos = picker.getCurrentMinute();

                        String.format("%d/%d",hora,minutos);

                        // getCurrentHour returns 0 to 23, so 18:45 on the picker is sent as "6:45
                        // PM" before the dialog closes.
                        listener.timeDialogPickerTimeSet(getTime(picker.getCurrentHour(),picker.getCurrentMinute()));
                        timePickerDialog.dismiss();
                    }
                });

                btnCancel = timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                btnCancel.setText(getString(R.string.cancel_button).toUpperCase());
                btnCancel.setTypeface(null, Typeface.BOLD);
                btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size) - 5);
                btnCancel.setTextColor(getActivity().getResources().getColor(R.color.done_text_color_normal));
            }
        });

        LayoutInflater li2 = getActivity().getLayoutInflater();
        // Reuses the date dialog's title layout, filled with the appointment-time label in upper
        // case.
        View titulo = li2.inflate(R.layout.date_picker_title,null);
        TextView tituloTexto = (TextView)titulo.findViewById(R.id.date_picker_titulo);
        tituloTexto.setText(getString(R.string.horaCita).toUpperCase());
        timePickerDialog.setCustomTitle(titulo);

        // Return the TimePickerDialog
        return timePickerDialog;
    }
}
