package com.galviren.controls;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.galviren.library.domain.AppGlobal;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.log.LogManager;
import com.galviren.library.store.setting.SettingApp;
import com.galviren.utilities.AlertReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Schedules the local birthday notification through AlarmManager and checks the stored
 * notification state for the logged-in user.
 */
public class AlarmCustom {

   private Context context;
   private String TAG = AlarmCustom.class.getCanonicalName();
   private SettingApp settings = new SettingApp();
   private static final int REQUEST_CODE = 3;
   public static final String EXTRA_BIRTHDAY_MESSAGE = "msg";
   public static final String EXTRA_BIRTHDAY_USER = "birthdayUser";
   public static final String EXTRA_BIRTHDAY_LOCAL_NOTI = "alarmLocalBirthdayNotification";
   private SharedPreferences sharedPrefNoti;

   public static final String PREFERENCES_NOTIFICATIONS = "preferencesNotifications";
   public static final String BIRTHDAY_NOTIFIED = "birthdayNotification";
   public static final String USER_TAG = "user";

   public AlarmCustom(){
        this.context =  AppGlobal.getAppContext();
    }


    /**
     * Configura un notificación local con un mensaje para usar en el cumpleaños.
     * Toma los datos del usuario logueado para configurar la alarma
     *@param msg String con el mensaje a notificar.
     *@param fechaNacimiento String con la fecha de nacimiento.
     * @param notified si es true y hoy es el cumpleaños, la alarma se programa para el año siguiente.
     * @param isDateTime si es true la fecha viene con formato yyyy-MM-dd HH:mm:ss, si no dd/MM/yyyy.
     */
    public void setAlarmBirthday(String msg, String fechaNacimiento, boolean notified, boolean isDateTime){
        // "XXX" in the message is replaced by the logged-in user's first name.
        msg = msg.replace("XXX", LoginInfoApp.getInstance().getLoginInfo().nombre);

        Long triggerTime = calculateNextBirthday(fechaNacimiento, notified, isDateTime);

    // -1 means the birth date could not be read, so no alarm is set.
    if(triggerTime == -1) return;

     // calculateNextBirthday returns a delay from now. Adding the current time gives the absolute
     // RTC time that AlarmManager expects.
     triggerTime += new GregorianCalendar().getTimeInMillis();

     AlarmManager am=(AlarmManager)this.context.getSystemService(Context.ALARM_SERVICE);
        Intent intent=new Intent(this.context, AlertReceiver.class);
        // Store the message in the extras of the intent
        intent.putExtra(EXTRA_BIRTHDAY_MESSAGE, msg);
        intent.putExtra(EXTRA_BIRTHDAY_USER, LoginInfoApp.getInstance().getLoginInfo().nombreUsuario);
        intent.putExtra(EXTRA_BIRTHDAY_LOCAL_NOTI, true);

        // Create a Pending Intent
        PendingIntent sender = PendingIntent.getBroadcast(this.context, REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Set the Alarm
        am.set(AlarmManager.RTC_WAKEUP, triggerTime, sender);
    }

    /**
     * Calcula el tiempo hasta el proximo cumpleaños desde ahora.
     * Toma los datos de fecha de nacimiento del usuario para configurar la alarma.
     *@param fechaNacimiento String con la fecha de nacimiento.
     * @param notified si es true y hoy es el cumpleaños, se calcula el cumpleaños del año siguiente.
     * @param isFromServerDateTime si es true la fecha viene con formato yyyy-MM-dd HH:mm:ss, si no dd/MM/yyyy.
     * @return milisegundos hasta el proximo cumpleaños a las 8am, o -1 si la fecha no se pudo leer.
     */
    public Long calculateNextBirthday(String fechaNacimiento, boolean notified, boolean isFromServerDateTime) {
        Resources res = this.context.getResources();
        res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        this.settings.getAppLanguage();
        // The app language setting picks the parse locale. It is also written into the resources'
        // Configuration object.
        conf.locale = new Locale(this.settings.getAppLanguage());
        SimpleDateFormat format;

        if(isFromServerDateTime){
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", conf.locale);
        }
        else{
            format = new SimpleDateFormat("dd/MM/yyyy", conf.locale);
        }
            // The date is parsed and read back in GMT, so a date-only value keeps its day and
            // month whatever the device zone.
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date myDate = null;
        try {
             myDate = format.parse(fechaNacimiento);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        try {
            // If parsing failed, myDate is null. The error is logged and -1 is returned.
            calendar.setTimeInMillis(myDate.getTime());
        }
        catch (NullPointerException ex){
            LogManager.Logger.logError(TAG,  ex);
            return -1L;
        }

        //Calcular el tiempo hasta el siguiente cumpleaños.
        long timeNow = System.currentTimeMillis();
        // "Now" uses the device's default zone, while the birth month and day come from the GMT
        // calendar.
        Calendar actualDate = Calendar.getInstance();
        actualDate.setTimeInMillis(timeNow);

        int actualMonth = actualDate.get(Calendar.MONTH);
        int fechaNacimientoMonth = calendar.get(Calendar.MONTH);
        int year_next_birthday = actualDate.get(Calendar.YEAR);
        int difMonth = actualMonth - fechaNacimientoMonth;

        // A positive difference means the birthday month has already passed this year, so the next
        // one is next year.
        if(difMonth > 0){
            year_next_birthday++;
        }else if (difMonth == 0) {
            int difDay = actualDate.get(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH);
            if (difDay > 0) {
                year_next_birthday++;
            } else if (difDay == 0) {
                //Si es el mismo dia y ya se notificó o ya pasaron las 8am, poner el siguiente cumpleaños.
                int actualHour = actualDate.get(Calendar.HOUR_OF_DAY);
                int actualMinute = actualDate.get(Calendar.MINUTE);
                // Any time after 8:00 counts as past. 8:01 moves to next year, 8:00 does not, and
                // seconds are ignored.
                boolean isPastEightAm = actualHour > 8 || (actualHour == 8 && actualMinute > 0);

                if(notified || isPastEightAm) {
                    year_next_birthday++;
                }
            }
        }

        // The trigger is built in the device zone at 8:00:00.000. Calendar is lenient, so 29
        // February in a non-leap year rolls to 1 March.
        Calendar triggerTime = Calendar.getInstance();

        //Ajustar la fecha al 8am.
        triggerTime.set(Calendar.HOUR_OF_DAY, 8);
        triggerTime.set(Calendar.MINUTE, 0);
        triggerTime.set(Calendar.SECOND, 0);

        triggerTime.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
        triggerTime.set(Calendar.MONTH, fechaNacimientoMonth);
        triggerTime.set(Calendar.YEAR, year_next_birthday);
        triggerTime.set(Calendar.MILLISECOND, 0);

        // If now is 10 June 09:00 and the birthday is 10 June, 8:00 has passed. The result is
        // about one year minus one hour.
        Long difTriggerTime = triggerTime.getTimeInMillis() - actualDate.getTimeInMillis();
        return difTriggerTime;
    }

    /**
     * Metodo que verifica si existen notificaciones seteadas para ser mostradas.
     *
     * @return true si existen notificaciones de lo contrario false no existen notificaciones de cumpleaños para el usuario logueado.
     */
    public boolean check_notification_status() {
        // Returns true only when both keys exist, the flag is true, and the stored user equals the
        // logged-in username.
        sharedPrefNoti = context.getSharedPreferences(PREFERENCES_NOTIFICATIONS,
                Context.MODE_PRIVATE);//le indicamos como parametro el valor MODE_PRIVATE

        if (sharedPrefNoti.contains(BIRTHDAY_NOTIFIED)&&sharedPrefNoti.contains(USER_TAG))
        {
            Boolean notificationSet=sharedPrefNoti.getBoolean(BIRTHDAY_NOTIFIED, false);
            String userHasNotification= sharedPrefNoti.getString(USER_TAG,"");
            String userLogged= LoginInfoApp.getInstance().getLoginInfo().nombreUsuario;
            if(userLogged.equals(userHasNotification)&&notificationSet)
                return true;
            else
                //La notificación guardada no está activa o no es del usuario logueado.
                return  false;
        }
        else
            //no hay notificación guardada.
            return false;
    }
}
