/*
 * Shows a date dialog for either an appointment date or a birth date and reports the chosen day to
 * a listener as a "day/month/year" string. newInstance records the initial date both in static
 * fields and in the fragment arguments. onCreateDialog reads the date back from the arguments,
 * limits the range, relabels the months through reflection and builds the dialog around an
 * inflated DatePicker. esCitaProgramada and the listener must be set before the dialog is created
 * and confirmed, since onCreateDialog and the OK button read them.
 */
package com.galviren.controls.date;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.beldero.beldero1.R;
import com.galviren.library.store.setting.SettingApp;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerStandar extends DialogFragment{

    private Calendar c;
    private String idioma;
    public static final String MY_PREFERENCES = "preferencesMedipunto";
    /**
     * These static fields are shared by every instance; each newInstance or
     * setDatePickerDialogListener call overwrites them for all dialogs.
     */
    static Context contexto;
    static Calendar calendar;
    static String fechaLocal;
    private static final String FECHA_NACIMIENTO_TAG = "fecha_de_nacimiento";
    private String mDate;
    static DatePickerListener listener;
    SharedPreferences sharedPref;
    SettingApp settings;
    Button btnOk,btnCancel;
    /**
     * True for an appointment: only dates from now on can be picked, and the title uses the
     * appointment label. False for a birth date: nothing after now can be picked.
     */
    public boolean esCitaProgramada;


    android.app.DatePickerDialog datePickerDialog;
    public interface DatePickerListener {
        void dateDialogPickerDateSet(String date);
    }

    /**
     * Sends whatever mDate currently holds, not the year, month and day passed in.
     */
    private android.app.DatePickerDialog.OnDateSetListener dateSetListener =
            new android.app.DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                   listener.dateDialogPickerDateSet(mDate);

                }
            };

    /**
     * fecha is expected as "day/month/year" with a 1-based month, or empty for the default; a null
     * fecha throws on length().
     */
    public static DatePickerStandar newInstance(Context contexto, String fecha){
        DatePickerStandar fragment=new DatePickerStandar();
        DatePickerStandar.contexto = contexto;
        DatePickerStandar.calendar=Calendar.getInstance();
        if( fecha.length()> 0) {
            DatePickerStandar.fechaLocal = fecha;
        }

        // The argument copy survives fragment recreation, and onCreateDialog reads fechaLocal back
        // from it.
        Bundle args = new Bundle();
        args.putString(FECHA_NACIMIENTO_TAG, fecha);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Although it is called on an instance, this writes the static listener, so the latest call
     * applies to every dialog.
     */
    public void setDatePickerDialogListener(DatePickerListener l) {
        this.listener = l;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        super.onCreateDialog(savedInstanceState);

        DatePickerStandar.fechaLocal = getArguments().getString(FECHA_NACIMIENTO_TAG);

        //idioma
        Activity activity = getActivity();
        settings = new SettingApp();
        int year, month, day;

        sharedPref = activity.getSharedPreferences(
                MY_PREFERENCES, Context.MODE_PRIVATE);
        // With a stored language, the application resources switch to SettingApp's language before
        // the month arrays and title strings below are loaded. The date values computed here are
        // replaced after the reflection step.
        idioma = sharedPref.getString("idioma","");
        if(!idioma.equals("")){
            Locale locale;
            Resources resources = activity.getApplicationContext().getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();
            locale = new Locale(settings.getAppLanguage());
            config.locale = locale;
            resources.updateConfiguration(config, metrics);
            c = Calendar.getInstance();

            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);

        }

        LayoutInflater li = getActivity().getLayoutInflater();
        final View dialog = li.inflate(R.layout.date_picker,null);
        final DatePicker picker = ((DatePicker) dialog.findViewById(R.id.date_picker_date));


        if (esCitaProgramada) {
            picker.setMinDate(new Date().getTime() - 1000);
        } else {
            picker.setMaxDate(new Date().getTime());
        }

        // Finds the picker's month spinner and short-month array by field name and swaps in the
        // app's month labels. Only fields declared on the picker's runtime class are searched, so
        // unmatched names change nothing, and any reflection failure is printed while the default
        // labels remain.
        Field[] fields = picker.getClass().getDeclaredFields();
        try {
            for (Field f : fields) {
                f.setAccessible(true);
                if (TextUtils.equals(f.getName(), "mMonthSpinner")) {
                    NumberPicker npick = (NumberPicker) f.get(picker);
                    npick.setDisplayedValues(getActivity().getApplicationContext().getResources().getStringArray(R.array.months_values));
                }

                if (TextUtils.equals(f.getName(), "mShortMonths")) {
                    f.set(picker, getActivity().getApplicationContext().getResources().getStringArray(R.array.short_months_values));
                }


            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }

        // calendar is the static one set in newInstance, so the default date is the moment
        // newInstance ran, or now if it did not run in this process.
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DATE);

        // The default mDate is year/month/day with a zero-based month, so March appears as 2.
        mDate = String.format("%d/%d/%d",year, month, day);
        picker.init(year, month, day, null);
        datePickerDialog = new android.app.DatePickerDialog(getActivity(),
                dateSetListener,
                year, month, day);

        // Three slash-separated numbers replace the default: a month part of 3 sets the picker to
        // month index 2, and mDate becomes "d/2/y". Non-numeric parts throw NumberFormatException;
        // any other number of parts keeps the default.
        if (fechaLocal != null && !fechaLocal.isEmpty()){
            String[] date = DatePickerStandar.fechaLocal.split("/");

            if(date.length == 3){
                Integer dia, mes, ano;
                dia = Integer.parseInt(date[0]);
                mes = Integer.parseInt(date[1]);
                ano = Integer.parseInt(date[2]);
                mDate = String.format("%d/%d/%d",dia,(mes - 1),ano);
                picker.init(ano, mes - 1, dia, null);
                datePickerDialog = new android.app.DatePickerDialog(getActivity(),
                        dateSetListener,
                        ano, mes - 1, dia);
            }
        }

        // The inflated layout becomes the dialog's content, and the OK handler below reads its
        // picker.
        datePickerDialog.setView(dialog);

        datePickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {

                // Dialog buttons exist only once the dialog is shown, so their styling and the OK
                // handler are attached here.
                btnOk = datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                btnOk.setTextColor(getActivity().getResources().getColor(R.color.done_text_color_normal));
                btnOk.setText(getString(R.string.ok_button).toUpperCase());
                btnOk.setTypeface(null, Typeface.BOLD);
                // Dividing the pixel size by scaledDensity gives sp for setTextSize, and then 5 sp
                // is taken off: 48 px at density 3 gives 11 sp.
                btnOk.setTextSize(getResources().getDimension(R.dimen.text_size) / getResources().getDisplayMetrics().scaledDensity - 5);
                btnOk.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        int dia = picker.getDayOfMonth();
                        int mes = picker.getMonth() + 1;
                        int ano = picker.getYear();
                        // Sends a 1-based month: month index 0 on day 7 gives "7/1/" followed by
                        // the year. The dialog is then closed.
                        mDate = String.format("%d/%d/%d",dia,mes,ano);
                        listener.dateDialogPickerDateSet(mDate);
                        datePickerDialog.dismiss();
                    }
                });

                btnCancel = datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                btnCancel.setText(getString(R.string.cancel_button).toUpperCase());
                btnCancel.setTypeface(null, Typeface.BOLD);
                btnCancel.setTextSize(getResources().getDimension(R.dimen.text_size) / getResources().getDisplayMetrics().scaledDensity - 5);
                btnCancel.setTextColor(getActivity().getResources().getColor(R.color.done_text_color_normal));
            }
        });

        LayoutInflater li2 = getActivity().getLayoutInflater();
        View titulo = li2.inflate(R.layout.date_picker_title,null);
        TextView tituloTexto = (TextView)titulo.findViewById(R.id.date_picker_titulo);
        // The flag decides the title as well as the date limits set above.
        if (esCitaProgramada) {
            tituloTexto.setText(getString(R.string.fechaCita).toUpperCase());
        } else {
            tituloTexto.setText(getString(R.string.fechaNacimiento).toUpperCase());
        }
        datePickerDialog.setCustomTitle(titulo);

        // Return the DatePickerDialog
        return datePickerDialog;
    }
}
