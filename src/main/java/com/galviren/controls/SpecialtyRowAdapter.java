/*
 * Builds one list row per specialty, showing its name, price, an optional copayment line, an
 * action button and, when needed, its opening hours. Rows come from a private list: add fills it,
 * and getCount and getItem read it, so the row count follows that list. getView inflates a row,
 * then setVCButton picks between starting a call and scheduling. Last, checkAvailability compares
 * the clock in the login info's first time zone with the specialty's hours. The activity passed in
 * is cast to SpecialtyActivity when a button is pressed, so it must be one.
 */
package com.galviren.controls;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldero.beldero1.R;
import com.beldero.beldero1.ui.SpecialtyActivity;
import com.galviren.library.domain.Especialidad;
import com.galviren.library.domain.EspecialidadApp;
import com.galviren.library.domain.LoginInfoApp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SpecialtyRowAdapter extends ArrayAdapter<Especialidad> {

    /**
     * Backing list for getCount and getItem; add appends each item here as well as to the parent
     * adapter's own storage.
     */
    private List<Especialidad> especialidads = new ArrayList();
    private Context aContext;
    /**
     * These view fields and pos hold only the row most recently built by getView and are
     * overwritten on every call.
     */
    private TextView fonasacopago;
    private TextView specialtyHeader, specialtyCost;
    private Button specialtyStartVc;
    private int pos;
    private Activity activity;

    public SpecialtyRowAdapter(Context context, int textViewResourceId, Activity activity) {
        super(context, textViewResourceId);
        this.aContext = context;
        this.activity = activity;
    }

    @Override
    public void add(Especialidad object) {
        especialidads.add(object);
        super.add(object);
    }

    /**
     * Only this list is replaced, so getCount drops to 0, while items already passed to super.add
     * stay in the parent adapter's storage.
     */
    public void clean() {
        especialidads = new ArrayList();
    }

    @Override
    public int getCount() {
        return this.especialidads.size();
    }

    @Override
    public Especialidad getItem(int index) {
        return this.especialidads.get(index);
    }

    /**
     * Whole minutes from the device zone to the first zone in the login info's semicolon-separated
     * list, at the current instant. Example: device at UTC-3 (-10800000 ms) and selected UTC-5
     * (-18000000 ms) give -7200000 / 60000 = -120. A 5:30 gap yields 330.
     */
    private int findTimezone() {
        TimeZone tz = TimeZone.getDefault();
        String currentTz = tz.getID();

        // Only the first entry is used; a zone ID that TimeZone does not recognise resolves to
        // GMT, whose offset is 0.
        String[] timezones = LoginInfoApp.getInstance().getLoginInfo().timezone.split(";");

        int currentOffset, selectedOffset, difference;

        long millis = System.currentTimeMillis();
        currentOffset = tz.getTimeZone(currentTz).getOffset(millis);
        selectedOffset = tz.getTimeZone(timezones[0]).getOffset(millis);

        difference = (selectedOffset - currentOffset) / (60 * 1000);

        return difference;
    }

    /**
     * Maps an hour from 0 to 24 onto a 12-hour clock face: 13 gives 1 and 18 gives 6, while 0 and
     * 12 stay as they are and 24 gives 12.
     */
    private int getRegularTimeFromMilitaryTime (int hour){
        if (hour > 12) {
            return hour - 12;
        }

        return hour;
    }

    /**
     * Pads a minute to two digits for display: 5 gives "05", 30 gives "30".
     */
    private String getFixedMinutes(int minute) {

        String fixedMinute  = "";

        if (minute > 9) {
            fixedMinute = minute + "";
        } else {
            fixedMinute = "0" + minute;
        }

        return fixedMinute;
    }

    /**
     * Decides whether the specialty can be started now and adjusts the row. When it cannot, the
     * online section is hidden and the hours line is filled in. When it can, or when it is not on
     * demand, the hours line is hidden. getOndemandActivo chooses between the on-demand hours and
     * the scheduling hours.
     */
    private void checkAvailability(final View vistaAgendamiento, final Especialidad especialidad) {

        String currentTimezone = LoginInfoApp.getInstance().getLoginInfo().timezone;
        String currentTz;

        String horaInicio, horaFin;
        boolean excluirFinSemana;
        boolean horario24Horas;

        if (especialidad.getOndemandActivo()) {

            horaInicio = especialidad.getHoraInicioOnDemand();
            horaFin = especialidad.getHoraFinOnDemand();
            excluirFinSemana = especialidad.getExcluirFinSemanaOnDemand();
            horario24Horas = especialidad.getHorario24HorasOnDemand();

        } else {
            horaInicio = especialidad.getHoraInicioAgendamiento();
            horaFin = especialidad.getHoraFinAgendamiento();
            excluirFinSemana = especialidad.getExcluirFinSemanaAgendamiento();
            horario24Horas = especialidad.getHorario24HorasAgendamiento();
        }

        // "NA" becomes "24 Horas", which the next two checks turn into 0:00 and 24:00, so the
        // window spans minutes 0 to 1440 and covers the whole day.
        if (horaInicio.equals("NA")) {
            horaInicio = "24 Horas";
        }

        if (horaFin.equals("NA")) {
            horaFin = "24 Horas";
        }

        if (horaInicio.equals("24 Horas")) {
            horaInicio = "0:00";
        }

        if (horaFin.equals("24 Horas")) {
            horaFin = "24:00";
        }



        //Obtenemos la TimeZone de este dispositivo
        TimeZone tz = TimeZone.getDefault();
        currentTz =tz.getID();

        String[] timezones = LoginInfoApp.getInstance().getLoginInfo().timezone.split(";");

        //OffSet de la timezone del usuario
        long offSetLocalUser = tz.getTimeZone(timezones[0]).getOffset(Calendar.getInstance().getTimeInMillis()) / (3600 * 1000);

        //Tiempo actual del dispositivo mas el offset de diferencia entre ambas timezone
        long tiempoActual = Calendar.getInstance().getTimeInMillis() + findTimezone() * 60 * 1000;

        // Hours must look like "H:MM"; a value without a colon or with non-digits throws here,
        // before any view is changed.
        String[] horaI = horaInicio.split(":");
        String[] horaF = horaFin.split(":");

        int currentHour, currentMinute;
        int horaInicioHoras = Integer.parseInt(horaI[0]);
        int horaInicioMinutos = Integer.parseInt(horaI[1]);
        int horaFinHoras = Integer.parseInt(horaF[0]);
        int horaFinMinutos = Integer.parseInt(horaF[1]);

        // tiempoActual is the device clock shifted by findTimezone minutes, so reading hours from
        // this Date in the device zone gives the wall time in the selected zone. Example: device
        // at 12:00 UTC-3 and selected UTC-5 give a shift of -120, so this reads 10:00.
        Date d = new Date(tiempoActual);
        currentHour = d.getHours();
        currentMinute = d.getMinutes();

        boolean availabilityFlag = false;

        // Only on-demand specialties can be available; otherwise the flag stays false. The start
        // time is inclusive and the end time exclusive; an end before the start runs past
        // midnight. Weekends count only when not excluded. Example 8:00-18:30: 18:29 is
        // available, 18:30 is not.
        if (especialidad.getOndemandActivo()) {
            int currentTotal = currentHour * 60 + currentMinute;
            int inicioTotal = horaInicioHoras * 60 + horaInicioMinutos;
            int finTotal = horaFinHoras * 60 + horaFinMinutos;
            // Date.getDay returns 0 for Sunday and 6 for Saturday, taken from the shifted instant.
            boolean weekend = d.getDay() == 0 || d.getDay() == 6;
            if (excluirFinSemana && weekend) {
                availabilityFlag = false;
            } else if (inicioTotal <= finTotal) {
                availabilityFlag = currentTotal >= inicioTotal && currentTotal < finTotal;
            } else {
                availabilityFlag = currentTotal >= inicioTotal || currentTotal < finTotal;
            }
        }

        // Twenty-four-hour specialties show the hour strings as stored, such as "0:00 - 24:00";
        // the others are converted to 12-hour text below.
        if (horario24Horas) {
            if (!availabilityFlag) {

                LinearLayout onlineLayout = (LinearLayout) vistaAgendamiento.findViewById(R.id.online_layout);

                onlineLayout.setVisibility(View.GONE);

                TextView availabilityTime = (TextView) vistaAgendamiento.findViewById(R.id.specialty_availability_time);

                String weekendText = aContext.getResources().getString(R.string.home_online_ofline_weekend);
                String weekendBool = "";


                // Weekend text is added when the specialty excludes weekends, as on the home screen.
                if (excluirFinSemana){
                    weekendBool = weekendText;
                }

                availabilityTime.setText(aContext.getResources().getString(R.string.home_offline_time_text) + " " +
                        weekendBool + " " + horaInicio + " - " +
                        horaFin);

            } else {
                TextView availabilityTime = (TextView) vistaAgendamiento.findViewById(R.id.specialty_availability_time);
                availabilityTime.setVisibility(View.GONE);
            }

        } else {

            if (!availabilityFlag){

                LinearLayout onlineLayout = (LinearLayout) vistaAgendamiento.findViewById(R.id.online_layout);
                onlineLayout.setVisibility(View.GONE);
                TextView availabilityTime = (TextView) vistaAgendamiento.findViewById(R.id.specialty_availability_time);
                String weekendText = aContext.getResources().getString(R.string.home_online_ofline_weekend);

                String weekendBool = "";

                // Weekend text is added when the specialty excludes weekends, as on the home screen.
                if (excluirFinSemana){
                    weekendBool = weekendText;
                }


                // Both meridian tests use the same cut, with 12 and above as PM. Example:
                // 8:00-18:30 becomes "8:00 AM - 6:30 PM", and an end of 24:00 becomes "12:00 PM".
                int startTime = getRegularTimeFromMilitaryTime(horaInicioHoras);
                int endTime = getRegularTimeFromMilitaryTime(horaFinHoras);

                String startTimeMeridian = " ";

                if (horaInicioHoras > 11) {
                    startTimeMeridian = " PM";
                } else {
                    startTimeMeridian = " AM";
                }

                String endTimeMeridian = " ";

                if (horaFinHoras < 12) {
                    endTimeMeridian = " AM";
                } else {
                    endTimeMeridian = " PM";
                }


                // The text is the offline prefix, then the weekend text or an empty string, then
                // the range; with an empty weekend text the two surrounding spaces remain.
                availabilityTime.setText(aContext.getResources().getString(R.string.home_offline_time_text) + " " +
                        weekendBool + " " + startTime + ":" + getFixedMinutes(horaInicioMinutos) + startTimeMeridian + " - " +
                        endTime + ":" + getFixedMinutes(horaFinMinutos) + endTimeMeridian);
            } else {

                TextView availabilityTime = (TextView) vistaAgendamiento.findViewById(R.id.specialty_availability_time);
                availabilityTime.setVisibility(View.GONE);
            }
        }



        // Runs after both branches so a specialty that is not on demand never shows the hours
        // line, even though its online section was hidden above because its flag stayed false.
        if (!especialidad.getOndemandActivo()) {
            TextView availabilityTime = (TextView) vistaAgendamiento.findViewById(R.id.specialty_availability_time);
            availabilityTime.setVisibility(View.GONE);
        }
    }

    /**
     * Each click stores the specialty in the EspecialidadApp singleton before asking the activity
     * to continue, so the started flow can read it there. On-demand specialties start a video call
     * and the others open scheduling; both pass the specialty's name.
     */
    private void setVCButton(View vistaAgendamiento, final Especialidad especialidad) {

        specialtyStartVc = (Button) vistaAgendamiento.findViewById(R.id.specialty_start_vc);

        if (especialidad.ondemandActivo) {
            specialtyStartVc.setText(R.string.home_start_vc_button);

            specialtyStartVc.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    EspecialidadApp.getInstance().setEspecialidad(especialidad);
                    ((SpecialtyActivity) activity).startVCProcess(especialidad.nombre);
                }

            });
        } else {
            specialtyStartVc.setText(R.string.boton_entendido_3);

            specialtyStartVc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EspecialidadApp.getInstance().setEspecialidad(especialidad);
                    ((SpecialtyActivity) activity).startScheduleQuoteProcess(especialidad.nombre);
                }
            });
        }
    }

    /**
     * A new row is inflated on every call and convertView is not reused. checkAvailability runs
     * last because it may hide parts of the finished row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vistaAgendamiento;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        vistaAgendamiento = inflater.inflate(R.layout.specialty_row_layout, parent, false);


        pos = position;
        specialtyHeader = (TextView) vistaAgendamiento.findViewById(R.id.specialty_header);

        specialtyCost = (TextView) vistaAgendamiento.findViewById(R.id.specialty_cost);

        fonasacopago = (TextView) vistaAgendamiento.findViewById(R.id.fonasa_copago);

        final Especialidad especialidad = getItem(pos);

        setVCButton(vistaAgendamiento, especialidad);

        specialtyHeader.setText(Especialidad.getKeyValue(activity, especialidad.getKeyNombre()));

        // A price of exactly "0" shows the free label; any other string is formatted into the cost
        // text as given.
        if (!especialidad.precioHub.equals("0")) {
            specialtyCost.setText(String.format(activity.getResources().getString(R.string.especialidad_costo), especialidad.precioHub));
        } else {
            specialtyCost.setText(activity.getResources().getString(R.string.especialidad_costo_gratis));
        }


        // With a non-zero price and a non-empty PrecioFonasa, the cost line is replaced by the
        // private-price text and the copayment line is shown. Otherwise the copayment line keeps
        // its layout's visibility.
        if (!especialidad.precioHub.equals("0") && !especialidad.PrecioFonasa.equals("")) {
            specialtyCost.setText(String.format(activity.getResources().getString(R.string.especialidad_costo_particular), especialidad.precioHub));
            fonasacopago.setVisibility(View.VISIBLE);
            fonasacopago.setText(String.format(activity.getResources().getString(R.string.copago_fonasa), especialidad.PrecioFonasa));
        }

        checkAvailability(vistaAgendamiento, especialidad);

        return vistaAgendamiento;
    }
}
