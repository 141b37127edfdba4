/*
 * Receives Firebase Cloud Messaging pushes and token refreshes, sorts each push by its "origin"
 * extra and may post a system notification that opens HomeActivity. onNewToken hands the token to
 * Helpshift and SettingApp. onMessageReceived calls onHandleIntent, which reads app state from
 * SettingApp, picks per origin whether to show a notification, posts events on BusStation, writes
 * preferences and starts a LogPushTask to report delivery. iniciarEnvioNotificacion picks the text
 * by message type, and sendNotification builds the tap and dismiss PendingIntents. The fields
 * origenMsj, idNotificacion, detalleNotificacion and isForeground are set by onHandleIntent and
 * read later by sendNotification, so that order of calls matters.
 */
package com.beldero.beldero1.ui.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.Core;
import com.beldero.beldero1.R;
import com.beldero.beldero1.ui.HomeActivity;
import com.galviren.controls.BusStation;
import com.galviren.library.domain.AppGlobal;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.log.LogManager;
import com.galviren.library.service.source.BusinessServices;
import com.galviren.library.store.setting.SettingApp;
import com.galviren.utilities.NotificationDismissedReceiver;

import java.util.Date;
import java.util.Random;

public class McFirebaseMessagingService extends FirebaseMessagingService{

    private static final String TAG = "FCM Message";
    private NotificationManager mNotificationManager;
    private String messageType;
    private PendingIntent contentIntent;
    private SettingApp settings;
    public static final int NOTIFICATION_ID=1;
    public static final String PREFERENCES_CITAPROGRAMADA = "preferencesCitasProgramadas";
    private String origenMsj="";
    /**
     * Set only by the "mensaje_directo" and "notificacion" branches and never cleared, so a later
     * message of another origin still sends the previous value as "notificacion_id".
     */
    private String idNotificacion="";
    private String detalleNotificacion;
    /**
     * Updated only when the app context exists; otherwise it keeps the value from the previous
     * message handled by this service instance.
     */
    Boolean isForeground=false;
    /**
     * {@inheritDoc}
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e("NEW_TOKEN", token);
        sendRegistrationToServer(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        Log.e("-ini-","-------------onMessageReceived---------------------------------------------------------------------------------------");
       onHandleIntent(message);

    }

    private void sendRegistrationToServer(String token_device) {
        // A null or empty token is ignored, so neither Helpshift nor the stored registration id
        // changes.
        if ( (token_device != null) && (!token_device.isEmpty()) )
        {
            Core.registerDeviceToken(getApplicationContext(), token_device);
            SettingApp settings=new SettingApp();
            settings.storeRegistrationId(token_device);
        }

    }

    private void onHandleIntent(RemoteMessage remoteMessage) {
        Log.e("MCNOTI","Notificación Received");
        Bundle extras = remoteMessage.toIntent().getExtras();
        Bundle extrasIntent=new Bundle();
        Random rand = new Random();
        // n runs from 0 to 4999 and becomes the request code of both PendingIntents: the tap
        // intent uses n+770 and the dismiss intent uses n, so separate messages get separate
        // PendingIntents unless two random values collide.
        int n = rand.nextInt(5000);
        Boolean isMsgRead=false;
        Boolean isChat=false;
        Boolean isVC=false;
        SettingApp settings=new SettingApp();

        // A null type becomes "", so the equals calls in iniciarEnvioNotificacion cannot throw on
        // it.
        messageType = (remoteMessage.getMessageType()!=null)?remoteMessage.getMessageType():"";

        if (extras!=null) {
            origenMsj=extras.getString("origin");
            String pacienteId=extras.getString("userid");
            // Appends epoch seconds to the user id; for example, userid "42" at second 1000 gives
            // "421000". A missing userid makes the prefix "null".
            String externalid=pacienteId+Long.toString((System.currentTimeMillis()/1000));
            detalleNotificacion = extras.getString("text");
            String notificacionid="";
            String campana="";
            String callToAction="";
            boolean sendLog;
            Log.i(TAG, "onHandleIntent inicio");
            Boolean showNotification=false;
            // Without an app context, isMsgRead, isChat and isVC stay false and isForeground keeps
            // its old value.
            if (AppGlobal.getAppContext()!=null) {

                isMsgRead=new SettingApp().isMsjReaded();
                isChat=new SettingApp().getIsChatActive();
                isForeground=settings.isAppForeground();
                isVC=settings.getIsVCActive();

            }




            // An open chat counts the message as read, so only the third Helpshift case below can
            // match while chatting.
            if ( isChat) {
                isMsgRead=true;
                settings.storeMsjReceivedHelpshift(false);
            }

            if (origenMsj == null || origenMsj.isEmpty()) {
                showNotification=true;
                sendLog=true;
            }else {
                Log.e("MCNOTI",origenMsj);
                if (origenMsj.toLowerCase().equals("helpshift")) {

                    // With chat closed and the message unread, the notification shows whether or
                    // not the app is in front. With chat open, which forces read, it shows only in
                    // the background. The chat message count grows only when a notification is
                    // shown.
                    if ((isForeground && !isChat && !isMsgRead) ||
                            (!isForeground && !isChat && !isMsgRead) ||
                            (!isForeground && isChat && isMsgRead)
                            ) {
                        showNotification = true;
                        settings.storeMsjReceivedHelpshift(true);
                        int countMsg=settings.getChatMessageCount();
                        countMsg++;
                        settings.storeChatMessageCount(countMsg);


                    } else {
                        showNotification = false;
                    }
                    if(!isChat)
                        BusStation.getBus().post(origenMsj);
                    // No delivery log for Helpshift, so the intent extras carry only an empty
                    // "campana".
                    sendLog=false;
                } else if(origenMsj.toLowerCase().startsWith("mensaje_directo")) {

                    showNotification=true;
                    extras = remoteMessage.toIntent().getExtras();
                    String origenNotificacion = extras.getString("origin");
                    // split takes a regex, so the pipe is escaped. "mensaje_directo|promo" gives
                    // campana "promo", while a bare "mensaje_directo" falls back to
                    // "mensaje_directo" as campana.
                    String []partes=origenNotificacion.split("\\|");
                    idNotificacion=origenNotificacion;

                    campana=(partes.length>1) ? partes[1] : "";
                    if (campana.isEmpty())
                        campana="mensaje_directo";
                    sendLog=true;

                }else if(origenMsj.toLowerCase().equals("tokbox") && !isForeground){

                    campana="Tokbox";
                    showNotification = true;
                    sendLog=true;

                }else if(origenMsj.toLowerCase().contains("cita_confirmada")) {
                    extras = remoteMessage.toIntent().getExtras();
                    String origenNotificacion = extras.getString("origin");
                    String[] partes = origenNotificacion.split("\\|");
                    // Keeps the first 15 characters of the second '|'-separated field as the
                    // appointment id. A shorter field is kept whole. An origin
                    // without a '|' stores "".
                    String idCitaSales = (partes.length > 1) ? partes[1].substring(0, Math.min(15, partes[1].length())) : "";

                    // commit writes synchronously before the bus event below, so code reacting to
                    // "cita_confirmada" can read the new idSFcita.
                    SharedPreferences.Editor editor = getSharedPreferences(PREFERENCES_CITAPROGRAMADA, Context.MODE_PRIVATE).edit();
                    editor.putString("idSFcita", idCitaSales);
                    editor.commit();

                    // Post notification of received message.
                    BusStation.getBus().post("cita_confirmada");
                    Log.d("TEST_CONFIRMATION","cita_confirmada received intent service");

                    showNotification = true;
                    campana="Cita_Confirmada";
                    sendLog=true;

                } else if(origenMsj.toLowerCase().contains("cita_usada")) {
                    // Post notification of received message.
                    BusStation.getBus().post("cita_usada");
                    // A used appointment only raises the bus event and the delivery log, with no
                    // visible notification.
                    showNotification = false;
                    campana="Cita_Usada";
                    sendLog=true;
                } else if(origenMsj.toLowerCase().contains("notificacion")) {
                    // Branches are tested in order, so an origin that also contains
                    // "cita_confirmada" or "cita_usada" never gets here.
                    Log.i(TAG, "onHandleIntent dentro del if notificacion");
                    Log.e("MCNOTI","Dentro Notificación Compuesta");
                    extras = remoteMessage.toIntent().getExtras();

                    String origenNotificacion = extras.getString("origin");
                    String []partes=origenNotificacion.split("\\|");
                    idNotificacion=origenNotificacion;

                    // "notificacion|17|promo|abrir" gives notificacionid "17", campana "promo" and
                    // callToAction "abrir". A bare "notificacion" leaves idNotificacion as the
                    // whole origin and the other three empty.
                    if (partes.length>1) {
                        notificacionid=partes[1];
                        idNotificacion=partes[1];
                        if (partes.length>2) {
                            campana=partes[2];
                            if (partes.length>3) {
                                callToAction = partes[3];
                            }
                        }
                    }

                    // Post notification of received message.
                    showNotification = true;
                    // Flags in "preferencesMedipunto" that a push notification arrived, before the
                    // bus event carries its id.
                    SharedPreferences.Editor editor = getSharedPreferences("preferencesMedipunto", Context.MODE_PRIVATE).edit();
                    editor.putString("irNotificacionPush", "true");
                    editor.commit();
                    BusStation.getBus().post("notificacion"+"|"+idNotificacion);
                    sendLog=true;
                }

                else{
                    sendLog=true;
                }

            }

            if (sendLog) {
                // The report runs on an AsyncTask thread, so a failing call is only logged there
                // and never reaches this method.
                LogPushTask objLog=new LogPushTask(externalid,pacienteId,detalleNotificacion,notificacionid, campana,callToAction,"delivered");
                objLog.execute();
                extrasIntent.putString("externalid",externalid);
                extrasIntent.putString("pacienteid",pacienteId);
                extrasIntent.putString("mensaje",detalleNotificacion);
                extrasIntent.putString("notificacionid",notificacionid);
                extrasIntent.putString("campana",campana);
                extrasIntent.putString("calltoaction",callToAction);
            }
            else
            {
                extrasIntent.putString("campana",campana);

            }

            if (showNotification) {
                // The extras passed here hold the same push data that was re-read in some
                // branches.
                iniciarEnvioNotificacion(extras, messageType, remoteMessage.toIntent(),extrasIntent,n);
            }


        }else {
            // A push with no extras is recorded as a Crashlytics exception, tagged with the last
            // user and patient id when known.
            FirebaseCrashlytics.getInstance().setUserId(settings.getLastUser());
            if (LoginInfoApp.getInstance()!=null && LoginInfoApp.getInstance().getLoginInfo()!=null)
                FirebaseCrashlytics.getInstance().setCustomKey("Id paciente", LoginInfoApp.getInstance().getLoginInfo().idPaciente);
            FirebaseCrashlytics.getInstance().recordException(new Exception("Notificacion vacia"));
        }

    }

    /**
     * Carries one delivery or action record to BusinessServices.APIVCHI.logPush off the main
     * thread. As an inner class it holds a reference to the service.
     */
    class LogPushTask extends AsyncTask<Void, Void, Void> {
        String externalid,pacienteid,mensaje,notificacionid,campana,calltoaction,accion;
        public LogPushTask(String externalid,String pacienteid,String mensaje,String notificacionid,String campana,String calltoaction,String accion) {
            this.externalid=externalid;
            this.pacienteid=pacienteid;
            this.mensaje=mensaje;
            this.notificacionid=notificacionid;
            this.campana=campana;
            this.calltoaction=calltoaction;
            this.accion=accion;
        }
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                BusinessServices.APIVCHI.logPush(externalid,pacienteid,mensaje,notificacionid,campana,calltoaction,accion);
            } catch (Exception e) {
                LogManager.Logger.logError("MCFirebaseMessagingService", e);
            }

            return null;
        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }
    /**
     * An empty bundle posts nothing. "send_error" and "deleted_messages" show a fixed prefix plus
     * the bundle dump, and any other type shows the "text" extra.
     */
    private void iniciarEnvioNotificacion(Bundle extras, String messageType, Intent intent, Bundle extras_paraIntent, int requestCode){

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type.
             */
            if (messageType.equals("send_error")) {
                sendNotification("Send error: " + extras.toString(), intent,extras_paraIntent,requestCode);
            } else if (messageType.equals("deleted_messages")) {
                sendNotification("Deleted messages on server: " + extras.toString(), intent,extras_paraIntent,requestCode);
            } else {

                sendNotification(extras.getString("text"), intent,extras_paraIntent,requestCode);
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
    }
    // Put the message into a notification and post it.
    public void sendNotification(String msg, Intent intents, Bundle extras_paraIntent,int requestCode) {
        mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = getResources().getString(R.string.NOTIFICATION_TITLE);

        Boolean isVcActive=false;

        if (AppGlobal.getAppContext()!=null)
            isVcActive=new SettingApp().getIsVCActive();

        Log.e("VCACtive",String.valueOf(isVcActive));

        Intent intent;

        intent = new Intent(this, HomeActivity.class);
        // These extras are written into the push intent first, so the copy below carries them
        // together with all push data. The extras from extras_paraIntent are added afterwards and
        // win on equal keys.
        intents.putExtra("notificacion_id",idNotificacion);
        intents.putExtra("FromNotification",true);

        intent.putExtras(intents.getExtras());
        if (extras_paraIntent!=null && !extras_paraIntent.isEmpty() && extras_paraIntent.size()>0) {
            intent.putExtras(extras_paraIntent);
        }

        // Helpshift taps ask HomeActivity to open the chat.
        if ("helpshift".equals(intents.getExtras().getString("origin"))) {
            intent.putExtra("accionNotificacion", "chat");
        }

        Log.i(TAG, "sendNotification");
        int flag=Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
        intent.setFlags(flag);
        // Starts from a fresh intent, so the flags and chat action set above do not carry over,
        // and it marks the tap as a direct message.
        if (AppGlobal.getAppContext()==null || ("mensaje_directo".equals(intents.getExtras().getString("origin")) && !isForeground)) {

            Log.d("RevisandoNotificaciones", "Mensaje Directo Background");
            intent = new Intent(this, HomeActivity.class);
            intent.putExtras(intents.getExtras());
            intent.putExtra("mensaje_directo",true);

            if (extras_paraIntent!=null && !extras_paraIntent.isEmpty() && extras_paraIntent.size()>0) {
                intent.putExtras(extras_paraIntent);
            }
            intents.putExtra("FromNotification",true);
           intents.putExtra("notificacion_id",idNotificacion);

        }



        if ("helpshift".equals(intents.getExtras().getString("origin")) ) {
            // The Helpshift body comes from the "alert" extra with the Helpshift title string
            // removed, replacing the text passed in.
            msg = intents.getExtras().getString("alert").replace(getResources().getString(R.string.NOTIFICATION_HELPSHIFT_TITLE),"");
            new SettingApp().storeMsjReceivedHelpshift(true);
        }
        LogManager.Logger.sendLogEvent("Notificaciones" , intents.getExtras().getString("origin") , intents.getExtras().getString("origin"));

        // A Tokbox push or an active video call swaps in the app's launcher intent, which keeps
        // none of the extras above except the "Tokbox" flag. Clearing the package and using
        // RESET_TASK_IF_NEEDED brings an existing task forward.
        if ("tokbox".equals(intents.getExtras().getString("origin")) || isVcActive) {
            Log.e("Notificacion Tokbox",String.valueOf(intents.getExtras().getString("origin")));

            intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.setPackage(null);
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.putExtra("Tokbox",true);

        }

        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, so the latest message wins.
        contentIntent = PendingIntent.getActivity(this, requestCode+770, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        String channelId = getString(R.string.notification_channel_id);
        // Channels exist only from Android O. Creating a channel with an existing id again does
        // not reset what the user changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d("RevisandoNotificaciones", "mayor oreo");

            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Notificaciones", NotificationManager.IMPORTANCE_DEFAULT);

            // Configure the notification channel.
            notificationChannel.setLightColor(Color.GREEN);

            mNotificationManager.createNotificationChannel(notificationChannel);

        }

        NotificationCompat.Builder mBuilder =  new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_stat_notify_msg)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setContentText(msg)
                .setChannelId(channelId)
                .setDeleteIntent(createOnDismissedIntent(this,extras_paraIntent,requestCode));

        mBuilder.setContentIntent(contentIntent);

        // Uses the current time in milliseconds as the id, so notifications posted in different
        // milliseconds keep separate ids.
        int notificationId = (int) ( new Date().getTime() % Integer.MAX_VALUE );
        Log.d("RevisandoNotificaciones", "notify "+notificationId);
        mNotificationManager.notify(notificationId, mBuilder.build());
    }

    /**
     * Builds the broadcast to NotificationDismissedReceiver with the request code, the logging
     * extras and "FromNotification". With flags 0, a matching PendingIntent that already exists
     * for the same request code is returned with its earlier extras kept.
     */
    private PendingIntent createOnDismissedIntent(Context context,Bundle extras_paraIntent,int requestCode) {
        Intent intent=new Intent(context, NotificationDismissedReceiver.class);
        intent.putExtra("RequestCode",requestCode);
        if (extras_paraIntent!=null && !extras_paraIntent.isEmpty() && extras_paraIntent.size()>0) {
            intent.putExtras(extras_paraIntent);
        }

        intent.putExtra("FromNotification",true);
        PendingIntent pendingIntent =
                PendingIntent.getBroadcast(context.getApplicationContext(),
                        requestCode, intent, 0 /* flags */);

        return pendingIntent;
    }


}
