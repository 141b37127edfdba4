/*
 * Runs the patient side of a queued OpenTok video consult. newInstance packs the queue result into
 * arguments, onCreate unpacks them, and onCreateView builds the call controls and connects, either
 * at once or after a follow-up prompt when openTracking is set. SessionListener publishes the
 * local camera on connect, subscribes to the first incoming stream, reacts to the chat, connect,
 * dataDoctor and disconnect signals, and retries a failed connection up to three times per error
 * source before showing a dropped-call dialog. AsyncTasks drive the 11 s wait-screen timers, a 60
 * s reconnect timeout, leaving the queue, requesting follow-up and the 60 s trace upload chain,
 * which flushes what crearTraza adds to LogContainer.
 */
package com.beldero.beldero1.ui.fragments;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.beldero.beldero1.R;
import com.beldero.beldero1.ui.InquiryActivity;
import com.beldero.beldero1.ui.VideoConferenciaActivity;
import com.opentok.android.AudioDeviceManager;
import com.opentok.android.BaseAudioDevice;
import com.opentok.android.BaseVideoCapturer;
import com.opentok.android.BaseVideoRenderer;
import com.opentok.android.Connection;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;
import com.galviren.controls.ChatRowsAdapter;
import com.galviren.controls.DialogInformation;
import com.galviren.controls.DialogInformationCustom;
import com.galviren.controls.HTML5WebView;
import com.galviren.controls.ProgressDialog;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.ChatMessage;
import com.galviren.library.domain.EncuestaApp;
import com.galviren.library.domain.EncuestaData;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.domain.PatientService;
import com.galviren.library.domain.ResultData;
import com.galviren.library.domain.ingresaraColaResult;
import com.galviren.library.log.LogContainer;
import com.galviren.library.log.LogManager;
import com.galviren.library.store.setting.SettingApp;
import com.galviren.library.threadFactory.SingleThreadFactory;
import com.galviren.library.utilities.KeyTranslateManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by VideoConferenciaActivity: several methods cast getActivity() to it, and
 * setVisibilityLayoutChat and setVisibilityLayoutVideoWait write its vcChat and layoutVideoWait
 * flags. The fragment keeps one Session, one Publisher and at most one Subscriber. Each of them is
 * built lazily and kept across reconnects.
 */
public class VideoConferenceFragment extends Fragment {

    /**
     * Argument keys written by newInstance and read back in onCreate. Both methods must use the
     * same constant for a value to round-trip.
     */
    private static final String PACIENTE = "paciente";
    private static final String SESSIONID = "sessionId";
    private static final String TOKENID = "tokenId";
    private static final String IDFILAPACIENTE = "IdFilaPaciente";
    private static final String MINUTES_WAIT = "minutesWait";
    private static final String MESSAGE_TIME_KEY = "messageTimeKey";
    private static final String OPEN_TRACKING = "openTracking";
    /**
     * Static, so the flag outlives the view and any instance. It is set when the patient opens the
     * chat and cleared only by closeChatVC. onResume reopens the chat panel while it is true.
     */
    public static boolean reAbrirChatVc = false;
    /**
     * Chooses where RemoveFromQueueAsyncTask goes after leaving the queue. When true it starts
     * InquiryActivity; otherwise it goes back to MainFragment. It becomes true once a doctor has
     * sent the connect signal and the call is ended by either side.
     */
    public static boolean goInguiry = false;
    private boolean localOpenTracking;
    private String localMinutesWait;
    private String localMessageTimeKey;
    private String localIdFilaPaciente;
    private String localSessionId;
    private String localTokenId;
    private PatientService localPaciente;
    /**
     * Null means no stream is subscribed, so the next onStreamReceived subscribes to the stream it
     * brings. unsubscribeFromStream resets it to null.
     */
    private Subscriber localSubscriber;
    private Publisher localPublisher;
    /**
     * Holds streams received from the session as well as the patient's own published stream, which
     * PublisherListener.onStreamCreated adds.
     */
    private ArrayList<Stream> localArrayStreams;
    private Session localSession;
    protected Handler localHandler = new Handler();
    /**
     * Not read from the hardware. Its facing field starts at 0, the flip button toggles it between
     * 0 and 1, and isFrontCamera treats 1 as the front camera.
     */
    private Camera.CameraInfo localCurrentDeviceInfoPreLollipop = null;
    private RelativeLayout layoutChat;
    private ListView listViewChat;
    private ChatRowsAdapter chatAdapter;
    private TextView textViewMensajeChat;
    private View fragmentView;
    /**
     * The three counters start at 1 and count retries per error source. Retries go on while a
     * counter is at most 3, so the values 1, 2 and 3 allow three attempts. A value above 1 marks a
     * reconnect in progress. onStreamReceived resets all three to 1.
     */
    private int errorCountSubscriber = 1;
    private int errorCountSession = 1;
    private int errorCountPublisher = 1;
    /**
     * Set by every retry and cleared only by onStreamReceived. ConectionTimeOutAsyncTask reads it
     * 60 s later to decide whether the reconnect failed.
     */
    private boolean errorConection = false;
    /**
     * Guards the three onError handlers so that a new error is ignored while a retry is under way.
     * It is cleared in onStreamReceived and in the reuse branch of sessionConnect.
     */
    private boolean reconecting = false;
    /**
     * Set as soon as the hang-up button opens its dialog. From then on, error callbacks stop
     * retrying and onPause disconnects the session.
     */
    private boolean estaColgadaPorPaciente;
    /**
     * Set by the first disconnect signal, so a repeated signal does not start a second
     * RemoveFromQueueAsyncTask. onPause also disconnects when it is set.
     */
    private boolean estaDesconectado;
    private boolean yaFueSacadoDeLaCita = false;
    /**
     * Cleared in onDetach. The log push chain stops rescheduling once it is false, and
     * errorLlamada and the onError handlers do nothing.
     */
    private boolean attachedToActivity = true;
    /**
     * Parsed from the connect signal. While it is null the chat button does nothing and the
     * hang-up dialog offers the keep-waiting and contact-me-later options.
     */
    private DoctorConectado doctorConectado;
    /**
     * Parsed from the dataDoctor signal. attachSubscriberView and setChatDoctorTitle split its
     * nombreDoctor, so it must arrive before either of them runs.
     */
    private DataDoctor dataDoctor;
    private LinearLayout mostrarVideoEspera;
    /**
     * Starts true and is cleared by the dataDoctor signal. timerVideoWaitAsyncTask shows the wait
     * video only while it is still true.
     */
    private boolean mostrarVideoEsperaVerificar = true;
    /**
     * The wait-video address, read in onCreate from the "videoEspera" argument, which newInstance
     * does not put. When it is empty, the wait-video timers and the replay button do nothing.
     */
    private String videoEspera = "";
    private WebView videoWebView;
    private MyWebChromeClient mWebChromeClient;
    private RelativeLayout layoutVideoWait;
    private RelativeLayout layoutVideoPatch;
    /**
     * The dialog shown by RemoveFromQueueAsyncTask while the patient leaves the queue. onPause
     * dismisses it once the call has been ended.
     */
    ProgressDialog progressDialog;
    /**
     * The reconnecting dialog. The onError handlers show it, and onStreamReceived or
     * ConectionTimeOutAsyncTask hides it.
     */
    public com.galviren.controls.ProgressDialog progress;
    private FrameLayout mLayout;         // The whole view of the activity.
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private FrameLayout mContentView;       // Where your normal app contents are placed.
    private FrameLayout mCustomViewContainer;   // Where full-screen video is placed.
    private HTML5WebView mWebView;          // WebView with methods to save HTML5 video state.
    private FrameLayout mBrowserFrameLayout;// Container for WebView.
    private LinearLayout tomaDeFotos;
    private ImageButton abrirCamara;
    private ImageButton abrirGaleria;
    /**
     * Keeps a copy of every sent and received message, next to the rows held by chatAdapter.
     */
    private ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();


    /**
     * A Bundle holds only simple values, so the patient is stored as a Gson JSON string and
     * onCreate parses it back into PatientService. The remaining queue-result fields map one to
     * one onto the argument keys.
     */
    public static VideoConferenceFragment newInstance(PatientService paciente, ingresaraColaResult PacienteFila) {
        VideoConferenceFragment fragment = new VideoConferenceFragment();
        Bundle args = new Bundle();

        args.putString(PACIENTE, new Gson().toJson(paciente));
        args.putString(SESSIONID, PacienteFila.SessionId);
        args.putString(TOKENID, PacienteFila.Token);
        args.putString(IDFILAPACIENTE, PacienteFila.idFilaPacientes);
        args.putString(MINUTES_WAIT, PacienteFila.Minutos);
        args.putString(MESSAGE_TIME_KEY, PacienteFila.TiempoEspera);
        args.putBoolean(OPEN_TRACKING, PacienteFila.AbrirSeguimiento);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds one trace line with the time, the logged-in user name and the message. The user name
     * falls back to "Desconocido" when the login info or its name is null or empty.
     */
    public static String crearTraza(String msg) {
        String nombreUsuario = "";
        if(LoginInfoApp.getInstance().getLoginInfo() != null &&
                LoginInfoApp.getInstance().getLoginInfo().nombreUsuario != null &&
                !LoginInfoApp.getInstance().getLoginInfo().nombreUsuario.isEmpty()){
            nombreUsuario = LoginInfoApp.getInstance().getLoginInfo().nombreUsuario;
        }else{
            nombreUsuario = "Desconocido";
        }
        // The time is formatted in GMT and then parsed with the local-zone formatter. For example,
        // 15:00 on a UTC-5 device is formatted as 20:00, parsed as 20:00 local, and Date.toString
        // prints 20:00 with the local zone name. If the parse fails, formattedDate stays null and
        // the line shows "null".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String formattedDate = null;
        try {
            formattedDate = date.parse(sdf.format(new Date())).toString();

        } catch (ParseException e) {
            e.printStackTrace();
        }


        return String.format("Hora: %s, Nombre de usuario: %s, Mensaje: %s",formattedDate,nombreUsuario, msg);
    }
    /**
     * Needs localPublisher, which exists only after onConnected has run. Stops the outgoing video
     * before destroying the capturer, then opens and releases the default camera.
     */
    public void detenerCamaraVc(){
        localPublisher.setPublishVideo(false);
        BaseVideoCapturer videoCapturer = localPublisher.getCapturer();
        if(videoCapturer != null){
            videoCapturer.destroy();
        }
        Camera camera = Camera.open();
        camera.release();

    }
    /**
     * Acts only when the publisher has a capturer that is not capturing yet. It then runs init,
     * startCapture and setPublishVideo(true), in that order.
     */
    public void iniciarCamaraVc(){
        BaseVideoCapturer videoCapturer = localPublisher.getCapturer();
        if(videoCapturer != null && !videoCapturer.isCaptureStarted()){
            videoCapturer.init();
            videoCapturer.startCapture();
            localPublisher.setPublishVideo(true);
        }
    }

    /**
     * Swaps the video-wait message panel for the plain wait panel. Nothing changes when the
     * video-wait panel is not visible.
     */
    public void mostrarMensajeMientrasEsperas() {

        LinearLayout layout = (LinearLayout) fragmentView.findViewById(R.id.layoutMientrasEspera);
        LinearLayout layoutMensajesEspera = (LinearLayout) fragmentView.findViewById(R.id.layoutBackgroundMensajesVideoEspera);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        if (layoutMensajesEspera.getVisibility() == View.VISIBLE) {
            layoutMensajesEspera.animate().alpha(0);
            layoutMensajesEspera.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(displaymetrics.widthPixels, displaymetrics.heightPixels);
            ;
            layout.animate().alpha(100);
            layout.setVisibility(View.VISIBLE);


        }


    }

    //Metodos para obtener informacion de para la traza
    public String getDeviceName() {
        // For example, manufacturer "samsung" with model "SM-G900" gives "Samsung SM-G900". A
        // model that already starts with the manufacturer, compared case-sensitively, is returned
        // alone with its first letter upper-cased.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character: "lge" becomes "Lge". A string that already starts
     * upper-case is returned unchanged, and null or empty gives "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Builds a trace line with the date, the time, the network type, the app version name and the
     * device name around the error text.
     */
    private String crearTrazaLog(String error) {
        Calendar calendar = Calendar.getInstance();
        int fecha = calendar.get(Calendar.YEAR);
        int mes = calendar.get(Calendar.MONTH);
        int dia = calendar.get(Calendar.DAY_OF_MONTH);
        int hora = calendar.get(Calendar.HOUR_OF_DAY);
        int minutos = calendar.get(Calendar.MINUTE);
        int segundos = calendar.get(Calendar.SECOND);
        PackageManager manager = getActivity().getPackageManager();
        PackageInfo info = null;
        String conexion = null;
        try {
            info = manager.getPackageInfo(
                    getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionBeldero = info.versionName;
        String dispositivo = getDeviceName();
        ConnectivityManager connectivity = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean is3g = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
        boolean isWifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
        // Mobile is tested before Wi-Fi, so a device connected on both reports "3G". With neither
        // connected, conexion stays null and the line shows "null".
        if (is3g) {
            conexion = "3G";
        } else if (isWifi) {
            conexion = "WIFI";
        }

        return String.format("Fecha: %d/%d/%d Hora: %d:%d Conexion: %s Version: %s Dispositivo: %s Mensaje: %s", fecha, mes, dia, hora, minutos,
                conexion,
                versionBeldero,
                dispositivo,
                error);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // setRetainInstance keeps this instance across configuration changes, so this method, and
        // with it the log chain and the argument parsing, runs once per fragment.
        super.onCreate(savedInstanceState);

        // Starts the 60 s log push chain. The chain re-schedules itself until onDetach clears
        // attachedToActivity. It runs on the pool, so its wait holds up no other task.
        new pushLogAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);



        setRetainInstance(true);
        if (getArguments() != null) {

            localPaciente = new Gson().fromJson(getArguments().getString(PACIENTE), PatientService.class);
            localSessionId = getArguments().getString(SESSIONID);
            localTokenId = getArguments().getString(TOKENID);
            localIdFilaPaciente = getArguments().getString(IDFILAPACIENTE);
            localMinutesWait = getArguments().getString(MINUTES_WAIT);
            localMessageTimeKey = getArguments().getString(MESSAGE_TIME_KEY);
            localOpenTracking = getArguments().getBoolean(OPEN_TRACKING);
            // Defaults to "" so that the isEmpty checks on videoEspera never meet a null value.
            videoEspera = getArguments().getString("videoEspera", "");
        }

        // A fresh CameraInfo has facing 0. The flip button's log label and icon follow this field,
        // not the actual camera.
        localCurrentDeviceInfoPreLollipop = new Camera.CameraInfo();

        ((VideoConferenciaActivity) getActivity()).hideActionBar();

        // Records a screen view with LogManager and adds a trace line to the LogContainer buffer,
        // which pushLogAsyncTask flushes.
        LogManager.Logger.sendLogScreen("VideoConferencia");

        LogContainer.getLogContainer().add(crearTraza("Entro a la pantalla de video conferencia"));

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragmentView = inflater.inflate(R.layout.fragment_video_conference, container, false);


        // Reset on every view creation, so a rebuilt view starts with no hang-up recorded.
        estaColgadaPorPaciente = false;
        estaDesconectado = false;


        layoutVideoWait = (RelativeLayout) fragmentView.findViewById(R.id.layoutVideoWait);
        layoutVideoPatch = (RelativeLayout) fragmentView.findViewById(R.id.layoutVideoPatch);
        // Consumes clicks so they don't reach the views behind the waiting video
        layoutVideoPatch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        });

        // Must run after layoutVideoWait is bound, because it reads and resizes that view's
        // existing RelativeLayout params.
        setDimensionsVideoWaitLayout();

        progress = new com.galviren.controls.ProgressDialog(getActivity());
        RelativeLayout layoutPrincipal = (RelativeLayout) fragmentView.findViewById(R.id.layoutPrincipal);
        RelativeLayout layoutPaciente = (RelativeLayout) fragmentView.findViewById(R.id.layoutPaciente);
        RelativeLayout layoutDoctor = (RelativeLayout) fragmentView.findViewById(R.id.layoutDoctor);
        LinearLayout layoutMensajes = (LinearLayout) fragmentView.findViewById(R.id.layoutBackgroundMensajes);
        LinearLayout layoutMientrasEspera = (LinearLayout) fragmentView.findViewById(R.id.layoutMientrasEspera);
        LinearLayout layoutMensajesEspera = (LinearLayout) fragmentView.findViewById(R.id.layoutBackgroundMensajesVideoEspera);
        LinearLayout layoutBackgroundMensajes = (LinearLayout) fragmentView.findViewById(R.id.layoutBackgroundMensajes);
        TextView labelTiempoEspera = (TextView) fragmentView.findViewById(R.id.labelTiempoEspera);

        tomaDeFotos=(LinearLayout)fragmentView.findViewById(R.id.tomaDeFotos);
        abrirCamara=(ImageButton)fragmentView.findViewById(R.id.abrirCamara);
        abrirGaleria=(ImageButton)fragmentView.findViewById(R.id.abrirGaleria);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;


        // The same params object, sized to the full display, is given to both the patient and the
        // doctor layouts. The doctor layout stays hidden until a stream is attached.
        RelativeLayout.LayoutParams layoutParamsAbsoluteLayout = new RelativeLayout.LayoutParams(width, height);
        ;
        layoutPaciente.setLayoutParams(layoutParamsAbsoluteLayout);
        layoutPaciente.setTop(0);
        layoutDoctor.setLayoutParams(layoutParamsAbsoluteLayout);
        layoutDoctor.setTop(0);
        layoutDoctor.setVisibility(View.GONE);

        // Places the message bar near mid-screen. For example, on a 1920 px tall display it moves
        // to y = 1920 / 2 - 60 = 900.
        layoutMensajes.animate().y(height / 2 - 60);
        // Both wait panels start fully transparent. The follow-up dialog or timerAsyncTask fades
        // one of them in later.
        layoutMientrasEspera.setAlpha(0);
        layoutMensajesEspera.setAlpha(0);

        if (Build.VERSION.SDK_INT >= 16) {
            layoutPrincipal.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        }

        // Replays the wait video on demand. It works only when a video address was given.
        mostrarVideoEspera = (LinearLayout) fragmentView.findViewById(R.id.botonVideoWait);
        mostrarVideoEspera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                if (!videoEspera.isEmpty()) {
                    LogContainer.getLogContainer().add(crearTraza("Se repite el video de espera"));
                    setVisibilityLayoutVideoWait(View.VISIBLE, true);
                    startWaitVideo();
                }
            }
        });

        //Configuracion de botones
        final FloatingActionButton flipCameraButton = (FloatingActionButton) fragmentView.findViewById(R.id.botonCambiarCamara);
        // swapCamera runs before facing is toggled. If it throws, facing and the icon keep their
        // old state and the camera-in-use dialog is shown.
        flipCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                LogManager.Logger.sendLogEvent("VideoConferencia", "Botones",
                        localCurrentDeviceInfoPreLollipop.facing == 0 ? "Voltear Cámara Trasera" : "Voltear Cámara Delantera");

                LogContainer.getLogContainer().add(crearTraza( localCurrentDeviceInfoPreLollipop.facing == 0 ? "Voltear Cámara Trasera" : "Voltear Cámara Delantera"));

                try {
                    localPublisher.swapCamera();
                    localCurrentDeviceInfoPreLollipop.facing = localCurrentDeviceInfoPreLollipop.facing == 0 ? 1 : 0;
                    flipCameraButton.setIconDrawable(isFrontCamera() ? getResources().getDrawable(R.drawable.front_camera) : getResources().getDrawable(R.drawable.back_camera));
                }
                catch (Exception ex){
                    DialogInformation dialog = new DialogInformation().newInstance();
                    dialog.setTitulo(getString(R.string.labelaviso));
                    dialog.setContent(getString(R.string.CamaraUsada));
                    dialog.show(getFragmentManager(), "info");



                }
            }
        });
        final FloatingActionButton botonChatVC = (FloatingActionButton) fragmentView.findViewById(R.id.botonChat);

        // With one camera or none there is nothing to swap to, so the flip button is disabled.
        if (Camera.getNumberOfCameras() <= 1) {
            if (Build.VERSION.SDK_INT >= 16) {
                flipCameraButton.setEnabled(false);
            } else {
                flipCameraButton.setEnabled(false);
            }
        }

        final FloatingActionButton mutePublisherButton = (FloatingActionButton) fragmentView.findViewById(R.id.botonMute);
        // Toggles the outgoing audio and recolours the button from the new state: light blue while
        // audio is sent, grey while muted. Any exception, such as the publisher not yet existing
        // before the session connects, is logged and the toggle is skipped.
        mutePublisherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                try {
                    LogManager.Logger.sendLogEvent("VideoConferencia", "Botones",
                            localPublisher.getPublishAudio() ? "Silenciar Audio" : "Activar Audio");
                    LogContainer.getLogContainer().add(crearTraza( localPublisher.getPublishAudio() ? "Silenciar Audio" : "Activar Audio" ));
                    localPublisher.setPublishAudio(!localPublisher.getPublishAudio());
                    mutePublisherButton.setColorNormal(localPublisher.getPublishAudio() ? getResources().getColor(R.color.LightBlue600) : getResources().getColor(R.color.Grey500));
                    mutePublisherButton.setColorPressed(localPublisher.getPublishAudio() ? getResources().getColor(R.color.Grey500) : getResources().getColor(R.color.Grey50));
                } catch (Exception e) {
                    LogManager.Logger.logError("cilenciarAudio", e);
                }
            }
        });


        final FloatingActionButton enableCamButton = (FloatingActionButton) fragmentView.findViewById(R.id.botonNoVideo);
        // Works like the mute button but for outgoing video: blue while video is sent, grey while
        // it is off.
        enableCamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                try {
                    LogManager.Logger.sendLogEvent("VideoConferencia", "Botones",
                            localPublisher.getPublishVideo() ? "Apagar Cámara" : "Activar Cámara");
                    LogContainer.getLogContainer().add(crearTraza( localPublisher.getPublishVideo() ? "Apagar Cámara" : "Activar Cámara" ));
                    localPublisher.setPublishVideo(!localPublisher.getPublishVideo());
                    enableCamButton.setColorNormal(localPublisher.getPublishVideo() ? getResources().getColor(R.color.LightBlue600) : getResources().getColor(R.color.Grey500));
                    enableCamButton.setColorPressed(localPublisher.getPublishVideo() ? getResources().getColor(R.color.Grey500) : getResources().getColor(R.color.Grey50));
                } catch (Exception e) {
                    LogManager.Logger.logError("apagarCamara", e);
                }
            }
        });


        final ImageButton botonCerrarChat = (ImageButton) fragmentView.findViewById(R.id.botonCerrarChat);
        layoutChat = (RelativeLayout) fragmentView.findViewById(R.id.layoutChat);

        final ImageButton botonEnviarMensaje = (ImageButton) fragmentView.findViewById(R.id.botonEnviarMensaje);
        textViewMensajeChat = (TextView) fragmentView.findViewById(R.id.textMensajeChat);


        listViewChat = (ListView) fragmentView.findViewById(R.id.listaChat);
        // The adapter rows and chatMessages are both filled by sendMessageChat and
        // recieveMessageChat.
        chatAdapter = new ChatRowsAdapter(this.getActivity().getApplicationContext(), R.layout.fragment_video_conference);
        listViewChat.setAdapter(chatAdapter);


        // Rebinds the same id as an EditText so the key and focus listeners below attach to the
        // editable field.
        textViewMensajeChat = (EditText) fragmentView.findViewById(R.id.textMensajeChat);
        // Reacts only to ACTION_DOWN of Enter, so one press sends once. Returning true consumes
        // the key, so no newline reaches the field.
        textViewMensajeChat.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    sendMessageChat();
                    textViewMensajeChat.setText("");
                    return true;
                }
                return false;
            }
        });
        // The back button's listener is installed on each focus change of the message field. It
        // hides the chat panel and the keyboard but leaves reAbrirChatVc as it is.
        textViewMensajeChat.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                ImageButton botonRegresarChat = (ImageButton) fragmentView.findViewById(R.id.botonRegresarChat);
                botonRegresarChat.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        setVisibilityLayoutChat(View.INVISIBLE, false);
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                });

            }
        });

        // Must follow the binding of layoutChat, whose existing params it resizes to the full
        // display.
        setDimensionsChatLayout();

        // Opens the chat only after the connect signal has set doctorConectado. Setting
        // reAbrirChatVc makes onResume reopen the panel later.
        botonChatVC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LogContainer.getLogContainer().add(crearTraza("El paciente abre el chat"));
                if (doctorConectado != null) {
                    LogManager.Logger.sendLogEvent("VideoConferencia", "Botones", "Abrir Chat");
                    reAbrirChatVc = true;
                    setVisibilityLayoutChat(View.VISIBLE, true);
                    botonChatVC.setColorNormal(getResources().getColor(R.color.LightBlue600));
                    botonChatVC.setColorPressed(getResources().getColor(R.color.Grey500));
                }
            }
        });
        botonChatVC.setColorNormal(getResources().getColor(R.color.Grey500));
        // Hidden until the connect signal makes it visible.
        botonChatVC.setVisibility(View.INVISIBLE);


        // Hides the panel and resets the button colours. reAbrirChatVc is cleared only by
        // closeChatVC, not here.
        botonCerrarChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                botonChatVC.setColorNormal(getResources().getColor(R.color.LightBlue600));
                botonChatVC.setColorPressed(getResources().getColor(R.color.Grey500));

                setVisibilityLayoutChat(View.INVISIBLE, false);

            }
        });
        botonEnviarMensaje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                LogContainer.getLogContainer().add(crearTraza("El paciente escribe en el chat"));
                sendMessageChat();
            }
        });

        // While a finger is down, parents are told not to intercept, so the list scrolls inside
        // the overlay. The event is then forwarded to the list and consumed.
        listViewChat.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                view.onTouchEvent(event);
                return true;
            }
        });


        //Cierra la video conferencia de forma explícita
        FloatingActionButton reduccionPantallaButton = (FloatingActionButton) fragmentView.findViewById(R.id.botonColgar);
        // Builds a dialog that differs by call state. While waiting, it offers keep waiting,
        // abandon and contact-me-later. With a doctor connected, it offers continue or end the
        // consult, and it sets goInguiry so that ending leads to the survey.
        reduccionPantallaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                estaColgadaPorPaciente = true;
                LogManager.Logger.sendLogEvent("VideoConferencia", "Botones", "Colgar Llamada");
                DialogInformationCustom dialog = new DialogInformationCustom().newInstance();
                Bundle bundle = new Bundle();
                bundle.putString("IdFilaPaciente", localIdFilaPaciente);
                dialog.setArguments(bundle);
                dialog.setTitulo(getString(R.string.contactenme_dialogo_titulo));
                String msj="\n"+getString(R.string.colgarllamada);
                if(doctorConectado== null) {
                    msj=getString(R.string.contactenme_dialogo_mensaje);
                    dialog.setTextOkButton(getString(R.string.seguir_esperando));
                    dialog.setTextCancelButton(getString(R.string.abandonar_cita));
                    dialog.setTextWaitButton(getString(R.string.contactenme_tarde_dialog));
                }
                else{

                    dialog.setWithTitle(false);
                    dialog.setTextOkButton(getString(R.string.seguir_consulta));
                    dialog.setTextCancelButton(getString(R.string.terminar_consulta) );
                    dialog.setWithWaitButton(false);
                    goInguiry = true;
                }
                dialog.setContent(msj);
                dialog.setCancelOkButtons();
                dialog.setDialogInformationCustomListener(new DialogInformationCustom.DialogInformationCustomListener() {
                    @Override
                    public void setDialogOnClickListener(int accion) {
                        // Action 2 leaves the queue: to the survey once a doctor has connected,
                        // else to the main screen. Action 3 asks for follow-up and returns to the
                        // main screen.
                        switch (accion) {

                            // Leaving before any doctor connected resets goInguiry, so
                            // RemoveFromQueueAsyncTask returns to MainFragment instead of
                            // InquiryActivity.
                            case 2:
                                if(doctorConectado== null) {
                                    goInguiry = false;
                                }
                                new RemoveFromQueueAsyncTask().execute();
                            break;
                            case 3:

                                 new TrackingQueueAsyncTask().execute();

                            break;
                            default:
                                break;
                        }

                    }
                });
                dialog.show(getFragmentManager(), "info");
            }
        });


        // Once a subscriber exists, tapping the doctor video toggles the message bar between
        // on-screen at y 0 and off-screen above the top, and moves the signal icon under it or to
        // y 8. Returning false lets the touch continue to other handlers.
        layoutDoctor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (localSubscriber != null) {
                    LinearLayout layoutMensajes = (LinearLayout) fragmentView.findViewById(R.id.layoutBackgroundMensajes);
                    if (layoutMensajes.getVisibility() == View.VISIBLE) {
                        layoutMensajes.animate().y(-layoutMensajes.getHeight());
                        layoutMensajes.setVisibility(View.INVISIBLE);
                        ImageView imageViewSignal = (ImageView) fragmentView.findViewById(R.id.imageViewSignal);
                        imageViewSignal.animate().y(8);
                    } else {
                        layoutMensajes.animate().y(0);
                        layoutMensajes.setVisibility(View.VISIBLE);
                        ImageView imageViewSignal = (ImageView) fragmentView.findViewById(R.id.imageViewSignal);
                        imageViewSignal.animate().y(layoutMensajes.getHeight());
                    }
                }
                return false;
            }
        });

        // Same toggle as on the doctor layout, for taps on the patient's own video.
        layoutPaciente.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (localSubscriber != null) {
                    LinearLayout layoutMensajes = (LinearLayout) fragmentView.findViewById(R.id.layoutBackgroundMensajes);
                    if (layoutMensajes.getVisibility() == View.VISIBLE) {
                        layoutMensajes.animate().y(-layoutMensajes.getHeight());
                        layoutMensajes.setVisibility(View.INVISIBLE);
                        ImageView imageViewSignal = (ImageView) fragmentView.findViewById(R.id.imageViewSignal);
                        imageViewSignal.animate().y(8);
                    } else {
                        layoutMensajes.animate().y(0);
                        layoutMensajes.setVisibility(View.VISIBLE);
                        ImageView imageViewSignal = (ImageView) fragmentView.findViewById(R.id.imageViewSignal);
                        imageViewSignal.animate().y(layoutMensajes.getHeight());
                    }
                }
                return false;
            }
        });


        // Created with the view.
        localArrayStreams = new ArrayList<Stream>();

        // Follow-up mode first asks whether to wait. Continue connects and fades in the video-wait
        // or plain wait panel. Declining requests follow-up through TrackingQueueAsyncTask, which
        // returns to MainFragment.
        if (localOpenTracking) {
            layoutBackgroundMensajes.animate().alpha(0);
            layoutBackgroundMensajes.setVisibility(View.GONE);
            DialogInformation dialog = new DialogInformation().newInstance();
            dialog.setWithTitle(false);
            dialog.setContent(getString(R.string.contactenme_dialogo));
            dialog.setCancelOkButtons();
            dialog.setTextOkButton(getString(R.string.continuar));
            dialog.setTextCancelButton(getString(R.string.contactenme_tarde));
            dialog.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
                @Override
                public void setDialogOnClickListener(boolean result) {
                    if (result) {
                        sessionConnect();
                        RelativeLayout.LayoutParams layoutParamsAbsoluteLayout = new RelativeLayout.LayoutParams(displaymetrics.widthPixels, displaymetrics.heightPixels);
                        if (!videoEspera.isEmpty()) {
                            layoutMensajesEspera.setLayoutParams(layoutParamsAbsoluteLayout);
                            layoutMensajesEspera.animate().alpha(100);
                        } else {
                            layoutMientrasEspera.setLayoutParams(layoutParamsAbsoluteLayout);
                            layoutMientrasEspera.animate().alpha(100);
                        }

                        // Here the wait video is scheduled straight away, 11 s after the patient
                        // continues. The normal path below runs timerAsyncTask first, so its video
                        // appears after about 22 s.
                        if (!videoEspera.isEmpty()) {
                            timerVideoWaitAsyncTask timer = new timerVideoWaitAsyncTask();
                            timer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else {
                        LogContainer.getLogContainer().add(crearTraza("El paciente solicita seguimiento"));
                        TrackingQueueAsyncTask trackingQueueAsyncTask = new TrackingQueueAsyncTask();
                        trackingQueueAsyncTask.execute();
                    }
                }
            });
            dialog.show(getFragmentManager(), "info");
        } else {

            // Fills the wait label from the translation key, with the minutes as its only
            // parameter.
            labelTiempoEspera.setText(KeyTranslateManager.getMessageWithParameters(localMessageTimeKey, new String[]{localMinutesWait}));


            sessionConnect();
            // Without a wait-video address no timer runs on this path, so both wait panels stay at
            // the alpha 0 set above.
            if (!videoEspera.isEmpty()) {
                timerAsyncTask timer = new timerAsyncTask();
                timer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }


        }


        return fragmentView;
    }


    /**
     * Needs videoWebView to exist, that is, startWaitVideo must have run since the last onPause.
     * Hides the video overlay and its click-absorbing patch and shows the replay button again.
     */
    public void closeVideoWait() {
        setVisibilityLayoutVideoWait(View.INVISIBLE, false);
        mostrarVideoEspera.setVisibility(View.VISIBLE);
        videoWebView.loadUrl("");


    }

    /**
     * Mirrors wait-video visibility into VideoConferenciaActivity.layoutVideoWait. It does nothing until
     * both layouts are bound.
     */
    private void setVisibilityLayoutVideoWait(int visibility, boolean bringToInt) {
        if (layoutVideoWait != null && layoutVideoPatch != null) {
            layoutVideoWait.setVisibility(visibility);
            layoutVideoPatch.setVisibility(visibility);
            if (bringToInt) {
                // The patch is brought forward after the wait layout, so it ends up on top and its
                // empty click listener absorbs taps.
                layoutVideoWait.bringToFront();
                layoutVideoPatch.bringToFront();
            }
            if (visibility == View.VISIBLE) {
                ((VideoConferenciaActivity) getActivity()).layoutVideoWait = true;
            } else {
                ((VideoConferenciaActivity) getActivity()).layoutVideoWait = false;
            }
        }

    }

    /**
     * Builds an HTML page with a full-size iframe pointing at videoEspera, with autoplay, loop and
     * no controls in its query. A load-time script also calls play() on the first video element.
     * Each call creates a new WebView and adds it to main_content.
     */
    private void startWaitVideo() {
        int displayHeight = 0, displayWidth = 0;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        displayHeight = displaymetrics.heightPixels;
        displayWidth = displaymetrics.widthPixels;

        String video = "<html style=\"margin:0;padding:0;width:100%;height:100%\"><head>" +
                "    <meta charset=\"utf-8\">" +
                "    <meta http-equiv=\"X-UA-Compatible\u201d content=\u201cIE=edge\">" +
                "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">";

        video +=
                "<script type=\"text/javascript\">" +
                        "function callback () { document.querySelector('video').play(); }" +
                        "window.addEventListener(\"load\", callback, false);   " +
                        "</script>";

        video += "</head>" +
                "    <body style=\"margin:0;padding:0;width:100%;height:100%\" >" +

                "        <div style=\"height: 100%;width: 100%;\">" +

                "                            <div style=\"margin: 0 auto\">" +
                "                    <iframe  id=\"video\" style=\"width: 100%;height: 100%;\" src=\"" + videoEspera + "?autoplay=1&amp;fs=1&amp;controls=0&amp;showinfo=0&amp;rel=0&amp;loop=1&&amp;feature=oembed&amp;modestbranding=1\" frameborder=\"0\" allowfullscreen=\"\"></iframe>" +
                "                </div>" +
                "                    </div>" +
                "    </body></html>";

        // Turns on hardware acceleration for the activity window, which WebView video playback
        // depends on.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        parms.setMargins(0, 0, 0, 0);

        parms.height = displayHeight;
        parms.width = displayWidth;
        videoWebView = new WebView(getActivity());
        mContentView = (FrameLayout) fragmentView.findViewById(R.id.main_content);;
        mCustomViewContainer = (FrameLayout) fragmentView.findViewById(R.id.fullscreen_custom_content);

        WebSettings webSettings = videoWebView.getSettings();

        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setSaveFormData(true);
        // JavaScript is needed for the autoplay script, and DOM storage is enabled below for the
        // embedded player page.
        webSettings.setJavaScriptEnabled(true);
        mWebChromeClient = new MyWebChromeClient();
        // MyWebChromeClient handles the player's full-screen requests through
        // mCustomViewContainer, which is looked up just above.
        videoWebView.setWebChromeClient(mWebChromeClient);
        videoWebView.setWebViewClient(new WebViewClient());
        videoWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webSettings.setDomStorageEnabled(true);
        videoWebView.loadData(video, "text/html", "utf-8");
        mContentView.addView(videoWebView);

    }


    /**
     * Sizes the wait-video layout to the display's pixel dimensions with zero margins and brings
     * it to the front. It expects the view's parent to be a RelativeLayout, because it casts the
     * existing params.
     */
    private void setDimensionsVideoWaitLayout() {
        int displayHeight = 0, displayWidth = 0;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        displayHeight = displaymetrics.heightPixels;
        displayWidth = displaymetrics.widthPixels;

        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) layoutVideoWait.getLayoutParams();
        params1.setMargins(0, 0, 0, 0);

        params1.height = displayHeight;
        params1.width = displayWidth;
        layoutVideoWait.setLayoutParams(params1);
        layoutVideoWait.bringToFront();
        layoutVideoWait.forceLayout();
    }

    /**
     * Sends only when a network is connected and the session exists. An empty text just clears the
     * field.
     */
    private void sendMessageChat() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected()) {
            if (textViewMensajeChat != null && localSession != null) {
                String message = textViewMensajeChat.getText().toString();
                if (!message.isEmpty()) {
                    // The message is added locally before sending. If sendSignal throws, the row
                    // stays in the list and a toast is shown.
                    ChatMessage chatMessage = new ChatMessage(false, message);
                    chatAdapter.add(new ChatMessage(false, textViewMensajeChat.getText().toString()));
                    chatMessages.add(chatMessage);
                    try {
                        // The payload is built by hand with JSONObject.quote escaping each value.
                        // For example, the text say "hi" becomes "say \"hi\"". The signal also
                        // reaches the sender, and onSignalReceived drops that copy by comparing
                        // connection ids.
                        localSession.sendSignal("chat", "{ \"name\" : " + JSONObject.quote(localPaciente.Nombre_Completo) + ", \"text\" : " + JSONObject.quote(message) + " }");
                    } catch (Exception e) {
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.Disculpe_Error), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
                textViewMensajeChat.setText("");
                LogManager.Logger.sendLogEvent("VideoConferencia", "Eventos", "Envió Mensaje Chat");
            }
        } else {
            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.error_acceso_internet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adds an incoming row. If the chat panel is hidden, the button turns red and the panel opens;
     * if it is already visible, the button stays light blue.
     */
    private void recieveMessageChat(String message, String user) {
        ChatMessage chatMessage = new ChatMessage(true, message);
        chatMessages.add(chatMessage);
        chatAdapter.add(chatMessage);
        FloatingActionButton botonChat = (FloatingActionButton) fragmentView.findViewById(R.id.botonChat);
        if (layoutChat.getVisibility() != View.VISIBLE) {
            botonChat.setColorNormal(getResources().getColor(R.color.Red500));
            botonChat.setColorPressed(getResources().getColor(R.color.Grey500));
            setVisibilityLayoutChat(View.VISIBLE, true);
        } else {
            botonChat.setColorNormal(getResources().getColor(R.color.LightBlue600));
            botonChat.setColorPressed(getResources().getColor(R.color.Grey500));
        }
        LogManager.Logger.sendLogEvent("VideoConferencia", "Eventos", "Recibió Mensaje Chat");
    }

    /**
     * Mirrors chat visibility into VideoConferenciaActivity.vcChat for the activity to read.
     */
    private void setVisibilityLayoutChat(int visibility, boolean bringToInt) {
        layoutChat.setVisibility(visibility);
        if (bringToInt) {
            layoutChat.bringToFront();
        }
        if (visibility == View.VISIBLE) {
            ((VideoConferenciaActivity) getActivity()).vcChat = true;
        } else {
            ((VideoConferenciaActivity) getActivity()).vcChat = false;
        }


    }

    /**
     * Resets the chat button, hides the panel, hides the keyboard using the decor root view's
     * window token, and clears reAbrirChatVc so onResume will not reopen the panel. It also runs
     * on the doctor's first video frame.
     */
    public void closeChatVC(){
        FloatingActionButton botonChat = (FloatingActionButton) fragmentView.findViewById(R.id.botonChat);
        botonChat.setColorNormal(getResources().getColor(R.color.LightBlue600));
        botonChat.setColorPressed(getResources().getColor(R.color.Grey500));
        setVisibilityLayoutChat(View.INVISIBLE, false);
        InputMethodManager imm;
        View view = getActivity().getWindow().getDecorView().getRootView();
        if (view != null) {
            imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }


       LogContainer.getLogContainer().add(crearTraza("Se cierra el chat de vc"));


       reAbrirChatVc = false;

    }

    /**
     * Gives the chat layout the display's full pixel size, the same sizing rule
     * setDimensionsVideoWaitLayout uses.
     */
    private void setDimensionsChatLayout() {
        int displayHeight = 0, displayWidth = 0;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        displayHeight = displaymetrics.heightPixels;
        displayWidth = displaymetrics.widthPixels;

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) layoutChat.getLayoutParams();
        params2.setMargins(0, 0, 0, 0);

        params2.height = displayHeight;
        params2.width = displayWidth;
        layoutChat.setLayoutParams(params2);
        layoutChat.bringToFront();
        layoutChat.forceLayout();
    }

    /**
     * Requires dataDoctor. nombreDoctor is split on ';': "Name;Specialty" fills both labels, a
     * value without ';' fills the name and hides the specialty label, and any parts past the
     * second are ignored.
     */
    private void setChatDoctorTitle() {
        TextView labelDoctorChat = (TextView) fragmentView.findViewById(R.id.labelDoctorChat);
        TextView labelDoctorEspecialidad = (TextView) fragmentView.findViewById(R.id.labelDoctorEspecialidad);
        String doctor = "";
        String especialidad = "";
        String[] doctorEspecialidad = dataDoctor.nombreDoctor.split(";");
        if (doctorEspecialidad.length > 1) {
            doctor = doctorEspecialidad[0];
            especialidad = doctorEspecialidad[1];
        } else {
            doctor = doctorEspecialidad[0];
        }
        labelDoctorChat.setText(doctor);
        if (!especialidad.equals(null) && !especialidad.isEmpty()) {
            labelDoctorEspecialidad.setText(especialidad);
        } else {
            labelDoctorEspecialidad.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Clearing attachedToActivity stops the log push chain after its current wait and silences
        // the error dialogs. Audio is then put back to the earpiece and normal mode.
        super.onDetach();
        attachedToActivity = false;
        ((VideoConferenciaActivity) getActivity()).showActionBar();
        restartAudioMode();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The subscriber view is removed first because a view that still has a parent cannot be
        // added again. reloadInterface re-adds it 500 ms later, sized to the new display metrics.
        if(localSubscriber != null) {
            ((RelativeLayout) fragmentView.findViewById(R.id.layoutDoctor)).removeView(localSubscriber.getView());
        }

        reloadInterface();
    }


    /*
    Recoloca las vistas de video y del chat cuando la aplicacion vuelve a primer plano
     */
    @Override
    public void onResume() {
        super.onResume();
        LogContainer.getLogContainer().add(crearTraza("Entrando al metodo onResume, quizas se este maximizando el app"));
        // Keeps the screen on and the window full screen during the call. onPause clears both
        // flags.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int displayHeight = 0;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        displayHeight = displaymetrics.heightPixels;

        LinearLayout layoutMensajes = (LinearLayout) fragmentView.findViewById(R.id.layoutBackgroundMensajes);
        RelativeLayout layoutPaciente = (RelativeLayout) fragmentView.findViewById(R.id.layoutPaciente);
        RelativeLayout layoutDoctor = (RelativeLayout) fragmentView.findViewById(R.id.layoutDoctor);
        ImageView imageViewSignal = (ImageView) fragmentView.findViewById(R.id.imageViewSignal);


        // The wait video never resumes after the app returns to the foreground. The patient can
        // restart it with the replay button.
        if (layoutVideoWait.getVisibility() == View.VISIBLE) {
            setVisibilityLayoutVideoWait(View.INVISIBLE, false);

            LogContainer.getLogContainer().add(crearTraza("Se quita el video de espera de la pantalla"));

        }
        // With a doctor stream, the patient video shrinks to a third of the display at the bottom
        // left. For example, on a 1080x1920 display it becomes 360x640 at x 40 and y 1920 - (640 +
        // 40) = 1240.
        if (localSubscriber != null) {
            localSubscriber.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
            localSubscriber.setSubscribeToVideo(true);
            layoutDoctor.setVisibility(View.VISIBLE);

            int heightNuevo = displaymetrics.heightPixels / 3;
            int widthNuevo = displaymetrics.widthPixels / 3;


            RelativeLayout.LayoutParams layoutParamsAbsoluteLayout = new RelativeLayout.LayoutParams(widthNuevo, heightNuevo);
            layoutPaciente.setLayoutParams(layoutParamsAbsoluteLayout);
            layoutPaciente.animate().x(40);
            layoutPaciente.animate().y(displaymetrics.heightPixels - (heightNuevo + 40));
            layoutPaciente.setRight(20);
            layoutPaciente.bringToFront();

            layoutMensajes.animate().y(displayHeight / 2 - 60);


            if (layoutMensajes.getVisibility() == View.VISIBLE) {

                layoutMensajes.animate().y(-layoutMensajes.getHeight());
                layoutMensajes.setVisibility(View.INVISIBLE);
                imageViewSignal.animate().y(0);
            } else {
                layoutMensajes.animate().y(0);
                layoutMensajes.setVisibility(View.VISIBLE);
                imageViewSignal.animate().y(layoutMensajes.getHeight());
            }
        } else {
            layoutMensajes.animate().y(displayHeight / 2 - 60);
            imageViewSignal.animate().y(0);
        }

        // The chat panel is restored only when the patient had left it open, as tracked by
        // reAbrirChatVc.
        if(!reAbrirChatVc){
            if (layoutChat.getVisibility() == View.VISIBLE) {
                setVisibilityLayoutChat(View.INVISIBLE, false);

            }

        } else {
            setVisibilityLayoutChat(View.VISIBLE, true);
        }


    }


    @Override
    public void onPause() {
        super.onPause();
        LogContainer.getLogContainer().add(crearTraza("Entrando al metdodo onPause, quizas se este minimizando el app"));
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The session is disconnected on pause only when the call was ended by the patient or by
        // the doctor's signal. Otherwise it stays connected while the app is in the background. On
        // both paths that start RemoveFromQueueAsyncTask one of these flags is already set, so
        // this also dismisses its dialog.
        if (estaColgadaPorPaciente || estaDesconectado) {
            if (localSession != null)
                localSession.disconnect();
            if (progressDialog != null)
                progressDialog.dismiss();
        }
        // Tears down the wait video and nulls videoWebView. The later loadUrl in the dataDoctor
        // branch is wrapped in a try, so it tolerates the null.
        if (layoutVideoWait.getVisibility() == View.VISIBLE) {
            setVisibilityLayoutVideoWait(View.INVISIBLE, false);
            LogContainer.getLogContainer().add(crearTraza("Se quita el video de espera de la pantalla"));
            mostrarVideoEspera.setVisibility(View.VISIBLE);
            mostrarVideoEspera.bringToFront();
            videoWebView.loadUrl("");
            videoWebView = null;
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides the soft keyboard from whichever view still has focus as the view goes away.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Saves nothing. The fragment keeps its fields through setRetainInstance instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Reports front when the tracked facing is 1, which matches
     * Camera.CameraInfo.CAMERA_FACING_FRONT. The initial value 0 reports back.
     */
    public boolean isFrontCamera() {
        if (localCurrentDeviceInfoPreLollipop != null) {
            if (localCurrentDeviceInfoPreLollipop.facing == 1) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * The first call creates the session and registers two separate SessionListener instances, one
     * for session events and one for signals. Later calls, made by the retry paths, reuse the
     * session with the same token and clear reconecting. Both paths switch audio output to the
     * speakerphone.
     */
    private void sessionConnect() {
        if (localSession == null) {

            localSession = new Session(this.getActivity(), "OPENTOK_API_KEY", localSessionId);
            localSession.setSessionListener(new VideoConferenceFragment.SessionListener());
            localSession.setSignalListener(new VideoConferenceFragment.SessionListener());
            localSession.connect(localTokenId);
            AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.SpeakerPhone);
        } else {
            reconecting = false;
            localSession.connect(localTokenId);
            AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.SpeakerPhone);
        }
    }

    public void reloadInterface() {
        // Runs on the Handler created with the fragment, after a 500 ms delay. It re-attaches the
        // subscriber only if one still exists at that moment.
        localHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (localSubscriber != null)
                    attachSubscriberView(localSubscriber);
            }
        }, 500);
    }

    /**
     * Reverses the speakerphone output set in sessionConnect: handset output, MODE_NORMAL and the
     * default volume stream.
     */
    public void restartAudioMode() {

        AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.Handset);
        AudioManager manager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        manager.setMode(AudioManager.MODE_NORMAL);
        getActivity().setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    /**
     * SubscriberListener is itself a Subscriber. The instance kept in localSubscriber is the one
     * subscribed, while a second instance on the same stream serves only as its video listener, so
     * the video callbacks run on that second object.
     */
    private void subscribeToStream(Stream stream) {
        localSubscriber = new VideoConferenceFragment.SubscriberListener(this.getActivity(), stream);
        localSubscriber.setVideoListener(new VideoConferenceFragment.SubscriberListener(fragmentView.getContext(), stream));
        localSession.subscribe(localSubscriber);
    }

    /**
     * Removes the stream from the list. If it is the subscribed stream, its view is removed, the
     * method recurses into the first remaining stream, and the patient view is made full screen
     * again. On every path with a non-null list the subscriber ends up null, so the next
     * onStreamReceived subscribes to the stream it brings.
     */
    private void unsubscribeFromStream(Stream stream) {
        if (localArrayStreams != null) {
            localArrayStreams.remove(stream);
            if (localSubscriber.getStream().equals(stream)) {
                RelativeLayout layoutPaciente = (RelativeLayout) fragmentView.findViewById(R.id.layoutPaciente);
                RelativeLayout layoutDoctor = (RelativeLayout) fragmentView.findViewById(R.id.layoutDoctor);
                layoutDoctor.removeView(localSubscriber.getView());
                if (!localArrayStreams.isEmpty()) {
                    // The recursion receives the first remaining stream, which may be the
                    // patient's own published stream. Since it no longer matches the subscribed
                    // stream, the inner call only removes it from the list and clears the
                    // subscriber.
                    unsubscribeFromStream(localArrayStreams.get(0));
                }
                // The patient view returns to full screen only while a publisher exists and the
                // fragment is still attached to an activity.
                if (localPublisher != null) {
                    if (getActivity() != null) {
                        int displayHeight = 0, displayWidth = 0;
                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

                        displayHeight = displaymetrics.heightPixels;
                        displayWidth = displaymetrics.widthPixels;
                        RelativeLayout.LayoutParams layoutParamsAbsoluteLayout = new RelativeLayout.LayoutParams(displayWidth, displayHeight);
                        layoutPaciente.animate().x(0);
                        layoutPaciente.animate().y(0);
                        layoutPaciente.setLayoutParams(layoutParamsAbsoluteLayout);
                    }
                }
            }
            // The subscriber is cleared even when the dropped stream was not the subscribed one.
            // The session, the publisher and the list stay, for the stream that comes back.
            localSubscriber = null;
        }

    }

    /**
     * Adds localSubscriber's view, not the argument's, at full screen in the doctor layout.
     * Callers pass localSubscriber, so both are the same. The patient view moves to the one-third
     * corner thumbnail used in onResume.
     */
    private void attachSubscriberView(Subscriber subscriber) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        RelativeLayout layoutPaciente = (RelativeLayout) fragmentView.findViewById(R.id.layoutPaciente);
        RelativeLayout layoutDoctor = (RelativeLayout) fragmentView.findViewById(R.id.layoutDoctor);
        LinearLayout layoutMensajes = (LinearLayout) fragmentView.findViewById(R.id.layoutBackgroundMensajes);
        LinearLayout layoutTextMensajes = (LinearLayout) fragmentView.findViewById(R.id.layoutMensajes);
        ImageView imageViewSignal = (ImageView) fragmentView.findViewById(R.id.imageViewSignal);


        layoutTextMensajes.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams layoutParamsDoctor = new RelativeLayout.LayoutParams(displaymetrics.widthPixels, displaymetrics.heightPixels);
        layoutDoctor.setVisibility(View.VISIBLE);
        layoutDoctor.addView(localSubscriber.getView(), layoutParamsDoctor);
        subscriber.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
        layoutDoctor.setVisibility(View.VISIBLE);

        int heightNuevo = displaymetrics.heightPixels / 3;
        int widthNuevo = displaymetrics.widthPixels / 3;


        RelativeLayout.LayoutParams layoutParamsAbsoluteLayout = new RelativeLayout.LayoutParams(widthNuevo, heightNuevo);
        layoutPaciente.setLayoutParams(layoutParamsAbsoluteLayout);
        layoutPaciente.animate().x(40);
        layoutPaciente.animate().y(displaymetrics.heightPixels - (heightNuevo + 40));
        String doctor = "";
        String especialidad = "";
        // Same name;specialty split as setChatDoctorTitle, but trimmed. The specialty reuses the
        // wait-time label, which then holds the specialty for the rest of the call.
        String[] doctorEspecialidad = dataDoctor.nombreDoctor.split(";");
        if (doctorEspecialidad.length > 1) {
            doctor = doctorEspecialidad[0];
            especialidad = doctorEspecialidad[1];
        } else {
            doctor = doctorEspecialidad[0];
        }
        TextView labelDoctor = (TextView) fragmentView.findViewById(R.id.labelDoctor);
        labelDoctor.setText(doctor.trim());
        labelDoctor.setGravity(Gravity.CENTER);
        TextView labelTiempoEspera = (TextView) fragmentView.findViewById(R.id.labelTiempoEspera);
        labelTiempoEspera.setText(especialidad.trim());
        labelTiempoEspera.setGravity(Gravity.CENTER);

        layoutMensajes.animate().y(0);
        imageViewSignal.animate().y(layoutMensajes.getHeight());

    }

    //  Attach the Publisher view to the layout
    private void attachPublisherView() {
        // The patient preview fills the display. One params object sizes both the patient layout
        // and the publisher view added into it.
        localPublisher.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE, BaseVideoRenderer.STYLE_VIDEO_FILL);
        int displayHeight = 0, displayWidth = 0;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        RelativeLayout layoutPaciente = (RelativeLayout) fragmentView.findViewById(R.id.layoutPaciente);
        RelativeLayout layoutDoctor = (RelativeLayout) fragmentView.findViewById(R.id.layoutDoctor);
        displayHeight = displaymetrics.heightPixels;
        displayWidth = displaymetrics.widthPixels;
        layoutDoctor.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(displayWidth, displayHeight);
        layoutPaciente.setLayoutParams(layoutParams);
        layoutPaciente.addView(localPublisher.getView(), layoutParams);
    }


    /**
     * commitAllowingStateLoss lets the dialog be added even after the activity has saved its
     * state, for example when the error arrives while the app is paused. Pressing OK returns to
     * MainFragment.
     */
    private void errorLlamada() {
        if (attachedToActivity) {
            DialogInformation dialog = new DialogInformation().newInstance();
            dialog.setTitulo(getString(R.string.labelaviso));
            dialog.setContent(getString(R.string.Llamada_Caida));
            dialog.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
                @Override
                public void setDialogOnClickListener(boolean onpressed) {
                    if (onpressed) {
                        ((VideoConferenciaActivity) getActivity()).replaceFragment(new MainFragment());
                    }
                }
            });
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(dialog, null);
            transaction.commitAllowingStateLoss();
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /*
    Metodos para el manejo de eventos de la sesion
     */
    private class SessionListener implements com.opentok.android.Session.SessionListener, com.opentok.android.Session.SignalListener {

        /**
         * On the first connect, creates the publisher under the patient's full name, attaches its
         * view and publishes. On a session-error reconnect, where errorCountSession is above 1, it
         * starts the 60 s timeout and republishes the existing publisher. Reconnects triggered by
         * the subscriber or publisher leave that counter at 1 and do not republish here.
         */
        @Override
        public void onConnected(com.opentok.android.Session session) {
            Log.i("VideoConferenceFragment", "Connected to the session.");
            LogContainer.getLogContainer().add(crearTraza("Conectado a la sesion"));
            if (localPublisher == null) {
                localPublisher = new Publisher(getActivity(), localPaciente.Nombre_Completo);
                localPublisher.setPublisherListener(new VideoConferenceFragment.PublisherListener());
                attachPublisherView();
                localSession.publish(localPublisher);
                LogContainer.getLogContainer().add(crearTraza("Publicado stream a la sesion"));
            } else {
                if (localPublisher != null && errorCountSession > 1) {
                    new ConectionTimeOutAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    localSession.publish(localPublisher);
                    LogContainer.getLogContainer().add(crearTraza("Publicado stream a la sesion"));
                }
            }

        }

        @Override
        public void onDisconnected(com.opentok.android.Session session) {
            Log.i("VideoConferenceFragment", "Disconnected from the session.");
            LogContainer.getLogContainer().add(crearTraza("Desconectado de la sesion"));

        }


        /**
         * Dismisses the reconnecting dialog and records the stream. It subscribes only when no
         * subscriber exists; during a reconnect it resubscribes the existing one. Resetting the
         * counters and errorConection means a later ConectionTimeOutAsyncTask finds nothing to
         * report and the next error gets three fresh retries.
         */
        @Override
        public void onStreamReceived(com.opentok.android.Session session, Stream stream) {

            LogContainer.getLogContainer().add(crearTraza("Stream del medico recibido"));

            if (progress.isShowing()) {
                progress.dismiss();
            }

            if (localArrayStreams != null) {
                localArrayStreams.add(stream);
            }
            if (localSubscriber == null) {

                subscribeToStream(stream);
                LogContainer.getLogContainer().add(crearTraza("Se suscribe al stream del medico"));
            }
            if (localSubscriber != null && (errorCountSession > 1 || errorCountSubscriber > 1)) {

                localSession.subscribe(localSubscriber);
                LogContainer.getLogContainer().add(crearTraza("Se suscribe al stream del medico"));
                LogContainer.getLogContainer().add(crearTraza("Reconexion exitosa"));

            }
            errorCountSession = 1;
            errorCountSubscriber = 1;
            errorCountPublisher = 1;
            errorConection = false;
            reconecting = false;

        }

        /**
         * Dropped streams are handled only while subscribed. Otherwise the list keeps the dropped
         * stream.
         */
        @Override
        public void onStreamDropped(com.opentok.android.Session session, Stream stream) {
            if (localSubscriber != null) {
                unsubscribeFromStream(stream);
            }
        }

        /**
         * For the listed codes, retries while errorCountSession is at most 3. Each retry shows the
         * reconnecting dialog, bumps the counter, disconnects and reconnects, so the counter goes
         * from 1 to 4 over three retries and the fourth error gives up. Other codes give up at
         * once. Giving up logs the error remotely and shows the dropped-call dialog only when the
         * failing session is the current one.
         */
        @Override
        public void onError(com.opentok.android.Session session, OpentokError opentokError) {

            int errorCode = opentokError.getErrorCode().getErrorCode();
            String error = opentokError.getErrorCode().name();

            LogContainer.getLogContainer().add(crearTraza(error));
            if (attachedToActivity && !estaColgadaPorPaciente && !reconecting) {
                // Errores de sesion para los que se intenta reconectar
                if (errorCode == 1006 ||
                        errorCode == 2001 ||
                        errorCode == 1022 ||
                        errorCode == 2000 ||
                        errorCode == 1015 ||
                        errorCode == 1006 ||
                        errorCode == 1010 ||
                        errorCode == 1020 ||
                        errorCode == 1021) {
                    if (errorCountSession <= 3) {
                        LogContainer.getLogContainer().add(crearTraza("Intento de reconexion desde la sesion " + errorCountSession));

                        progress.setMessage(getString(R.string.reconectando));
                        if (progress != null) {
                            progress.show();
                        }
                        errorCountSession++;
                        if (localSession != null) {
                            localSession.disconnect();

                        }
                        errorConection = true;
                        reconecting = true;
                        sessionConnect();
                    } else {
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        String errorName = opentokError.getErrorCode().name();
                        new logVideoConferenceAsyncTask().execute(String.format("OnErrorSessionListener: %s", errorName));
                        // The dropped-call dialog appears only when the failing session is still
                        // the current localSession.
                        if (localSession != null && session.getSessionId().equals(localSession.getSessionId())) {
                            LogContainer.getLogContainer().add(crearTraza("Reconexion fallida"));
                            LogContainer.getLogContainer().add(crearTraza("Se llama al metodo de llamada fallida"));
                            errorLlamada();

                        }
                    }

                } else {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }


                    String errorName = opentokError.getErrorCode().name();
                    new logVideoConferenceAsyncTask().execute(String.format("OnErrorSessionListener: %s", errorName));


                    if (localSession != null && session.getSessionId().equals(localSession.getSessionId())) {
                        LogContainer.getLogContainer().add(crearTraza("Reconexion fallida"));
                        LogContainer.getLogContainer().add(crearTraza("Se llama al metodo de llamada fallida"));

                        errorLlamada();

                    }
                }
            }
        }

        /**
         * Signal types not matched below are ignored. Every handled payload is passed through
         * Html.fromHtml before JSON parsing, which turns HTML entities back into plain characters.
         */
        @Override
        public void onSignalReceived(Session session, String type, String data, Connection connection) {
            switch (type) {

                case "chat":
                    try {
                        // Chat from the patient's own connection is dropped, since the local copy
                        // was already added by sendMessageChat. Messages that arrive before the
                        // publisher exists are also dropped.
                        if (localPublisher != null && !localPublisher.getSession().getConnection().getConnectionId().equals(connection.getConnectionId())) {
                            JSONObject jsonObject = new JSONObject(Html.fromHtml(data).toString());
                            recieveMessageChat(jsonObject.getString("text"), jsonObject.getString("name"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // The doctor has joined: hides whichever wait panel is showing, restores the
                // message bar, shows the doctor's name with the reviewing-history text, and
                // reveals the chat button. Parsing or view errors are only printed.
                case "connect":
                    try {

                        LinearLayout layoutMensajes = (LinearLayout) fragmentView.findViewById(R.id.layoutBackgroundMensajes);
                        LinearLayout layoutMensajesEspera = (LinearLayout) fragmentView.findViewById(R.id.layoutMientrasEspera);
                        LinearLayout layoutMensajesVideoEspera = (LinearLayout) fragmentView.findViewById(R.id.layoutBackgroundMensajesVideoEspera);
                        if (layoutMensajesEspera.getVisibility() == View.VISIBLE) {
                            layoutMensajesEspera.animate().alpha(0);
                            layoutMensajesEspera.setVisibility(View.GONE);
                            layoutMensajes.setVisibility(View.VISIBLE);
                        }
                        if (layoutMensajesVideoEspera.getVisibility() == View.VISIBLE) {
                            layoutMensajesVideoEspera.animate().alpha(0);
                            layoutMensajesVideoEspera.setVisibility(View.GONE);
                            layoutMensajes.setVisibility(View.VISIBLE);

                        }
                        JSONObject jsonObject = new JSONObject(Html.fromHtml(data).toString());
                        doctorConectado = new Gson().fromJson(jsonObject.toString(), DoctorConectado.class);
                        TextView labelDoctor = (TextView) fragmentView.findViewById(R.id.labelDoctor);
                        TextView labelTiempoEspera = (TextView) fragmentView.findViewById(R.id.labelTiempoEspera);
                        labelDoctor.setText(doctorConectado.name);
                        labelTiempoEspera.setText(getString(R.string.revisando_historial));
                        TextView labelDoctor2 = (TextView) fragmentView.findViewById(R.id.labelDoctor2);
                        labelDoctor2.setVisibility(View.GONE);
                        FloatingActionButton botonChat = (FloatingActionButton) fragmentView.findViewById(R.id.botonChat);
                        botonChat.setColorNormal(getResources().getColor(R.color.LightBlue600));
                        botonChat.setColorPressed(getResources().getColor(R.color.Grey500));
                        botonChat.setVisibility(View.VISIBLE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Stops the wait video for good and stores the doctor data. The appointment id and
                // the patient id go into EncuestaApp for the later survey, and the chat header is
                // set from the doctor name.
                case "dataDoctor":
                    try {
                        LogContainer.getLogContainer().add(crearTraza("Llegada del doctor, onSignalRecieved tipo dataDoctor"));

                        setVisibilityLayoutVideoWait(View.INVISIBLE, false);
                                mostrarVideoEspera.setVisibility(View.GONE);
                                mostrarVideoEsperaVerificar = false;

                        try{videoWebView.loadUrl("");}
                        catch (Exception e){e.getMessage();}


                        JSONObject jsonObject = new JSONObject(Html.fromHtml(data).toString());
                        dataDoctor = new Gson().fromJson(jsonObject.toString(), DataDoctor.class);

                        EncuestaData encuestaData = new EncuestaData();
                        encuestaData.idCita = dataDoctor.citaId;
                        encuestaData.idPaciente = localPaciente.Paciente_Id;
                        EncuestaApp.setEncuestaData(encuestaData);

                        setChatDoctorTitle();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Handled once per call, and not at all after the patient hung up. The survey is
                // chosen only if a doctor had connected, and then the queue is left through
                // RemoveFromQueueAsyncTask.
                case "disconnect":
                    if (!estaColgadaPorPaciente && !estaDesconectado) {
                        LogContainer.getLogContainer().add(crearTraza("El medico cuelga la llamada"));

                        estaDesconectado = true;
                        if (doctorConectado!= null)
                            goInguiry = true;
                        new RemoveFromQueueAsyncTask().execute();
                    }
                    break;
            }
        }
    }

    /*
Manejo de eventos del suscriptor
*/
    private class SubscriberListener extends Subscriber
            implements com.opentok.android.SubscriberKit.SubscriberListener,
            com.opentok.android.SubscriberKit.VideoListener,
            com.opentok.android.SubscriberKit.AudioLevelListener {

        /**
         * Extends Subscriber so that it can be subscribed directly and also act as its own
         * listeners.
         */
        public SubscriberListener(Context context, Stream stream) {
            super(context, stream);
        }

        @Override
        public void onConnected(SubscriberKit subscriberKit) {

        }

        @Override
        public void onDisconnected(SubscriberKit subscriberKit) {

        }


        /**
         * Same retry scheme as the session handler, with its own codes and counter: at most three
         * retries, then a remote log entry and the dropped-call dialog when the subscriber's
         * session is the current one.
         */
        @Override
        public void onError(com.opentok.android.SubscriberKit subscriberKit, OpentokError opentokError) {

            int errorCode = opentokError.getErrorCode().getErrorCode();
            String error = opentokError.getErrorCode().name();

            LogContainer.getLogContainer().add(crearTraza(error));
            if (attachedToActivity && !estaColgadaPorPaciente && !reconecting) {
                // Errores del suscriptor para los que se intenta reconectar
                if (errorCode == 2001 ||
                        errorCode == 1013 ||
                        errorCode == 1554 ||
                        errorCode == 1600) {
                    if (errorCountSubscriber <= 3) {
                        LogContainer.getLogContainer().add(crearTraza("Intento de reconexion desde el subscriber " + errorCountSubscriber));

                        progress.setMessage(getString(R.string.reconectando));
                        if (progress != null) {
                            progress.show();
                        }
                        errorCountSubscriber++;
                        if (localSession != null) {
                            localSession.disconnect();
                        }
                        errorConection = true;
                        reconecting = true;
                        sessionConnect();
                    } else {
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        String errorName = opentokError.getErrorCode().name();
                        new logVideoConferenceAsyncTask().execute(String.format("OnErrorSubscriberListener: %s", errorName));
                        if (localSession != null && subscriberKit.getSession().getSessionId().equals(localSession.getSessionId())) {
                            LogContainer.getLogContainer().add(crearTraza("Reconexion fallida"));
                            LogContainer.getLogContainer().add(crearTraza("Se llama al metodo de llamada fallida"));

                            errorLlamada();
                        }

                    }
                } else {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                    String errorName = opentokError.getErrorCode().name();
                    new logVideoConferenceAsyncTask().execute(String.format("OnErrorSubscriberListener: %s", errorName));
                    if (localSession != null && subscriberKit.getSession().getSessionId().equals(localSession.getSessionId())) {
                        LogContainer.getLogContainer().add(crearTraza("Reconexion fallida"));

                        LogContainer.getLogContainer().add(crearTraza("Se llama al metodo de llamada fallida"));

                        errorLlamada();
                    }

                }
            }

        }


        /**
         * The chat is closed on every first frame. The doctor view is attached only when no retry
         * is counted, that is, when both errorCountSubscriber and errorCountSession are 1. The
         * signal icon then turns green.
         */
        @Override
        public void onVideoDataReceived(SubscriberKit subscriberKit) {
            Log.i("VideoConferenceFragment", "First frame received");
            if (localSubscriber != null && errorCountSubscriber == 1 && errorCountSession == 1) {
                closeChatVC();
                attachSubscriberView(localSubscriber);
                ImageView imageView = (ImageView) fragmentView.findViewById(R.id.imageViewSignal);
                imageView.setImageResource(R.drawable.senal_verde);

                LogContainer.getLogContainer().add(crearTraza("OnVideoDataReceived"));

            }else {
                closeChatVC();
            }

        }

        /**
         * Only the "quality" reason is handled: the signal icon turns red and the event is logged.
         * Other reasons are ignored.
         */
        @Override
        public void onVideoDisabled(SubscriberKit subscriberKit, String reason) {

            ImageView imageView = (ImageView) fragmentView.findViewById(R.id.imageViewSignal);


            switch (reason) {
                case "quality":
                    LogManager.Logger.sendLogEvent("Errores en Video Conferencia", "onVideoDisabled", "Desactivación Automática de Video");

                    imageView.setImageResource(R.drawable.senal_rojo);
                    LogContainer.getLogContainer().add(crearTraza(String.format("OnVideoDisabled: %s", reason)));

                    break;
            }

        }

        /**
         * Logs a quality re-enable. The signal icon is not changed here;
         * onVideoDisableWarningLifted resets it to green.
         */
        @Override
        public void onVideoEnabled(SubscriberKit subscriberKit, String reason) {

            switch (reason) {
                case "quality":
                    LogManager.Logger.sendLogEvent("Errores en Video Conferencia", "onVideoEnabled", reason);

                    LogContainer.getLogContainer().add(crearTraza(String.format(String.format("OnVideoEnabled: %s", reason))));
                    break;
            }


        }

        /**
         * A quality warning before video is cut turns the signal icon yellow.
         */
        @Override
        public void onVideoDisableWarning(SubscriberKit subscriberKit) {

            LogManager.Logger.sendLogEvent("Errores en Video Conferencia", "onVideoDisableWarning", "Video Disable Warning");

            ImageView imageView = (ImageView) fragmentView.findViewById(R.id.imageViewSignal);
            imageView.setImageResource(R.drawable.senal_amarillo);
            LogContainer.getLogContainer().add(crearTraza(String.format("OnVideoDisableWarning: %s", "Video Disable Warning")));

        }


        @Override
        public void onVideoDisableWarningLifted(SubscriberKit subscriberKit) {

            LogManager.Logger.sendLogEvent("Errores en Video Conferencia", "onVideoDisableWarningLifted", "Video Disable Warning Lifted");

            ImageView imageView = (ImageView) fragmentView.findViewById(R.id.imageViewSignal);
            imageView.setImageResource(R.drawable.senal_verde);
            LogContainer.getLogContainer().add(crearTraza(String.format("OnVideoDisableWarningLifted: %s", "Video Disable Warning Lifted")));

        }

        @Override
        public void onAudioLevelUpdated(SubscriberKit subscriberKit, float v) {

        }
    }

    /*
    Manejo de eventos del publicador
    */
    private class PublisherListener implements PublisherKit.PublisherListener {
        /**
         * The patient's own stream goes into the same list as received streams, so
         * unsubscribeFromStream can meet it.
         */
        @Override
        public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
            if (localArrayStreams != null) {
                localArrayStreams.add(stream);
            }
        }

        /**
         * Unsubscribes only when the destroyed stream's id matches the subscribed stream's id.
         */
        @Override
        public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {
            if (localSubscriber != null && (localSession != null && localSubscriber.getStream().getStreamId().equals(stream.getStreamId()))) {

                localSession.unsubscribe(localSubscriber);
            }
        }

        /**
         * Same retry scheme with the publisher's own codes and counter. Giving up logs the error
         * and shows the dropped-call dialog when the publisher's session is the current one.
         */
        @Override
        public void onError(PublisherKit publisherKit, OpentokError opentokError) {
            String error = opentokError.getErrorCode().name();
            LogContainer.getLogContainer().add(crearTraza(error));
            int errorCode = opentokError.getErrorCode().getErrorCode();
            if (attachedToActivity && !estaColgadaPorPaciente && !reconecting) {

                // Errores del publicador para los que se intenta reconectar
                if (errorCode == 1010 ||
                        errorCode == 1500 ||
                        errorCode == 1553 ||
                        errorCode == 1601 ||
                        errorCode == 2001) {
                    if (errorCountPublisher <= 3) {
                        LogContainer.getLogContainer().add(crearTraza("Intento de reconexion desde el publisher" + errorCountPublisher));

                        progress.setMessage(getString(R.string.reconectando));
                        if (progress != null) {
                            progress.show();
                        }
                        errorCountPublisher++;
                        if (localSession != null) {
                            localSession.disconnect();
                        }
                        errorConection = true;
                        reconecting = true;
                        sessionConnect();
                    } else {
                        if (progress != null && progress.isShowing()) {
                            progress.dismiss();
                        }
                        new logVideoConferenceAsyncTask().execute(String.format("OnErrorPublisherListener: %s", error));
                        if (localSession != null && publisherKit.getSession().getSessionId().equals(localSession.getSessionId())) {
                            LogContainer.getLogContainer().add(crearTraza("Reconexion fallida"));

                            LogContainer.getLogContainer().add(crearTraza("Se llama al metodo de llamada fallida"));

                            errorLlamada();

                        }

                    }
                } else {
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                    new logVideoConferenceAsyncTask().execute(String.format("OnErrorPublisherListener: %s", error));
                    if (localSession != null && publisherKit.getSession().getSessionId().equals(localSession.getSessionId())) {
                        LogContainer.getLogContainer().add(crearTraza("Reconexion fallida"));

                        LogContainer.getLogContainer().add(crearTraza("Se llama al metodo de llamada fallida"));

                        errorLlamada();

                    }
                }
            }

        }
    }

    /**
     * Hands one batch of trace text, tagged with the patient's queue id, to SingleThreadFactory as
     * an InsertarTrazaSalesForce task, which uploads it off the main thread.
     */
    private void insertarTrazaSalesForce(String trazas){
        SingleThreadFactory.getInstance()
                .submit(new VideoConferenceFragment.InsertarTrazaSalesForce(trazas,localIdFilaPaciente));

    }




    /**
     * First stage of the normal wait flow. It sleeps 11 s on the pool, then hides the message bar,
     * fades in the wait panel matching videoEspera, and starts timerVideoWaitAsyncTask, which
     * shows the video 11 s later.
     */
    public class timerAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                Thread.sleep(11000);
            } catch (InterruptedException ex) {
                LogManager.Logger.logError("timerAsyncTask", ex);
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            // The patient left the call before the timer ended.
            if (getActivity() == null) {
                return;
            }
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            LinearLayout layout = (LinearLayout) fragmentView.findViewById(R.id.layoutMientrasEspera);
            LinearLayout layoutMensajes = (LinearLayout) fragmentView.findViewById(R.id.layoutBackgroundMensajes);
            LinearLayout layoutMensajesVideoEspera = (LinearLayout) fragmentView.findViewById(R.id.layoutBackgroundMensajesVideoEspera);


            layoutMensajes.animate().alpha(0);
            layoutMensajes.setVisibility(View.GONE);

            RelativeLayout.LayoutParams layoutParamsAbsoluteLayout = new RelativeLayout.LayoutParams(displaymetrics.widthPixels, displaymetrics.heightPixels);

            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            if (!videoEspera.isEmpty()) {
                layoutMensajesVideoEspera.animate().alpha(100);
            } else {
                layout.animate().alpha(100);
            }
            timerVideoWaitAsyncTask timer = new timerVideoWaitAsyncTask();
            timer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public class timerVideoWaitAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            // Sleeps 11 s on the thread pool. An interrupt is logged and the video step still
            // runs.
            try {
                Thread.sleep(11000);
            } catch (InterruptedException ex) {
                LogManager.Logger.logError("timerAsyncTask", ex);
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {


            // Cleared by the dataDoctor signal, so a timer that was already running does not show
            // the video over the consult. Nor is it shown once the patient has left the call.
            if (mostrarVideoEsperaVerificar && getActivity() != null) {
                setVisibilityLayoutVideoWait(View.VISIBLE, true);
                LogContainer.getLogContainer().add(crearTraza("Se muestra el video de espera"));
                startWaitVideo();
            }

        }
    }

    /**
     * Gson fills these fields from the connect signal's JSON keys name and cid, so the field names
     * must match those keys.
     */
    private class DoctorConectado {
        String name;
        String cid;
    }

    /**
     * Gson fills these from the dataDoctor signal. nombreDoctor carries "name;specialty", and
     * citaId goes into the survey data.
     */
    private class DataDoctor {
        String nombreDoctor;
        String citaId;
        String citaEnVentanaIlimitada;
    }

    /**
     * Sends only params[0], tagged with the queue id, through VCHISuite.LogCore on the background
     * thread. Callers pass one formatted error string.
     */
    public class logVideoConferenceAsyncTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {

            VCHISuite.LogCore.logVideoConferencia(localIdFilaPaciente, params[0]);

            return null;
        }


    }

    /**
     * Leaves the queue and navigates away. Its dialog is never dismissed here; onPause dismisses
     * it when the fragment is replaced or the activity finishes.
     */
    public class RemoveFromQueueAsyncTask extends AsyncTask<String, Void, Void> {

        ResultData resultData;


        @Override
        protected void onPreExecute() {
            yaFueSacadoDeLaCita = true;
            progressDialog = new ProgressDialog(fragmentView.getContext());
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... data) {

            // Tells the other side to disconnect, then detaches the listeners before unsubscribing
            // and destroying, so the teardown triggers none of the onError retry handlers. The
            // sacardeCola flag is true when no doctor stream was subscribed. With no session,
            // nothing is sent and resultData stays null.
            if (localSession != null) {

                localSession.sendSignal("disconnect", "");
                if (localSubscriber != null) {
                    localSubscriber.setSubscriberListener(null);
                    localSession.unsubscribe(localSubscriber);
                }
                if (localPublisher != null) {
                    localPublisher.setPublisherListener(null);
                    try {
                        localPublisher.destroy();
                    } catch (Exception ex) {
                        LogManager.Logger.sendLogEvent("Errores en Video Conferencia", "RemoveFromQueueAsyncTask", ex.getMessage());
                    }
                }
                resultData = VCHISuite.CitaSuite.sacardeCola(localPaciente.getMainPatient().Paciente_Id, localSubscriber == null);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (resultData != null && !resultData.isOk()) {
                LogManager.Logger.sendLogEvent("Errores en Video Conferencia", "RemoveFromQueueAsyncTask", resultData.getMessage());
            }
            // goInguiry, set by the hang-up dialog or the disconnect signal, chooses between the
            // survey activity, which gets the queue id and finishes this activity, and
            // MainFragment.
            if (goInguiry) {
                Bundle bundle = new Bundle();
                bundle.putString(IDFILAPACIENTE, localIdFilaPaciente);
                Intent intent = new Intent(getActivity(), InquiryActivity.class);
                intent.putExtras(bundle);

                startActivity(intent);
                getActivity().finish();
            } else {
                ((VideoConferenciaActivity) getActivity()).replaceFragment(new MainFragment());
            }
        }

    }


    /**
     * Requests follow-up for the patient and service, then always returns to MainFragment. The
     * progress dialog is built when the task is constructed but shown only while SettingApp
     * reports the app in the foreground.
     */
    public class TrackingQueueAsyncTask extends AsyncTask<String, Void, Void> {
        com.galviren.controls.ProgressDialog progressDialog = new com.galviren.controls.ProgressDialog(fragmentView.getContext());
        ResultData resultData;


        @Override
        protected void onPreExecute() {

            SettingApp settingApp = new SettingApp();
            if (settingApp.isAppForeground()) {
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(String... data) {


            resultData = VCHISuite.CitaSuite.pacienteSolicitaSeguimiento(localPaciente.Paciente_Id,LoginInfoApp.getInstance().getLoginInfo().idServicio,localPaciente.getMainPatient().Paciente_Id);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (resultData != null && !resultData.isOk()) {
                LogManager.Logger.sendLogEvent("Errores en Video Conferencia", "TrackingQueueAsyncTask", resultData.getMessage());
            }
            progressDialog.dismiss();
            ((VideoConferenciaActivity) getActivity()).replaceFragment(new MainFragment());

        }
    }

    /**
     * Same teardown and queue removal as RemoveFromQueueAsyncTask, but with no dialog or
     * navigation; afterwards it only logs a failed result.
     */
    public class RemoveFromQueueAsyncTaskOnForceClose extends AsyncTask<String, Void, Void> {

        ResultData resultData;


        @Override
        protected void onPreExecute() {


        }

        @Override
        protected Void doInBackground(String... data) {

            if (localSession != null) {

                localSession.sendSignal("disconnect", "");
                if (localSubscriber != null) {
                    localSubscriber.setSubscriberListener(null);
                    localSession.unsubscribe(localSubscriber);
                }
                if (localPublisher != null) {
                    localPublisher.setPublisherListener(null);
                    localPublisher.destroy();
                }
                resultData = VCHISuite.CitaSuite.sacardeCola(localPaciente.getMainPatient().Paciente_Id, localSubscriber == null);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (resultData != null && !resultData.isOk()) {
                LogManager.Logger.sendLogEvent("Errores en Video Conferencia", "RemoveFromQueueAsyncTask", resultData.getMessage());
            }
        }

    }

    /**
     * Started by onConnected on a session reconnect. After 60 s it hides the reconnecting dialog;
     * if errorConection is still set because no stream arrived to clear it, it disconnects and
     * shows the dropped-call dialog.
     */
    public class ConectionTimeOutAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Thread.sleep(60000);
            } catch (InterruptedException ex) {
                LogManager.Logger.logError("timerAsyncTask", ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
            if (errorConection) {
                if (localSession != null) {
                    localSession.disconnect();
                }

                LogContainer.getLogContainer().add(crearTraza("El medico ya no se encuentra en la sesion"));

                LogContainer.getLogContainer().add(crearTraza("Se llama al metodo de llamada fallida"));
                errorLlamada();
            }

        }
    }

    //Clase para manejar el layout del video
    private class MyWebChromeClient extends WebChromeClient {

        private Bitmap mDefaultVideoPoster;
        private View mVideoProgressView;

        /**
         * Moves the player's full-screen view into mCustomViewContainer and hides the page. A
         * second request while one is already showing is ended at once through its callback.
         */
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            videoWebView.setVisibility(View.GONE);

            // if a view already exists then immediately terminate the new one
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            mCustomViewContainer.addView(view);
            mCustomView = view;
            mCustomViewCallback = callback;
            mCustomViewContainer.setVisibility(View.VISIBLE);
        }

        /**
         * Undoes onShowCustomView: removes and forgets the full-screen view, notifies the
         * callback, shows the page again and navigates it back.
         */
        @Override
        public void onHideCustomView() {

            System.out.println("customview hideeeeeeeeeeeeeeeeeeeeeeeeeee");
            if (mCustomView == null)
                return;

            mCustomView.setVisibility(View.GONE);
            mCustomViewContainer.removeView(mCustomView);
            mCustomView = null;
            mCustomViewContainer.setVisibility(View.GONE);
            mCustomViewCallback.onCustomViewHidden();

            videoWebView.setVisibility(View.VISIBLE);
            videoWebView.goBack();
        }

        /**
         * Inflated on first use and reused for every later loading indicator.
         */
        @Override
        public View getVideoLoadingProgressView() {

            if (mVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                if (inflater != null) {
                    mVideoProgressView = inflater.inflate(R.layout.video_loading_progress, null);
                }
            }
            return mVideoProgressView;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            getActivity().setTitle(title);
        }

        /**
         * Window progress runs from 0 to 10000 while WebView reports 0 to 100, hence the factor.
         * For example, 50 becomes 5000.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            getActivity().getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
        }

        /**
         * Grants geolocation to the requesting origin for this request only; the last argument
         * false means the choice is not retained.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            callback.invoke(origin, true, false);
        }

    }

    /**
     * Uploads one trace batch when a ping check passes. It returns null in every case, and errors
     * are logged, not thrown.
     */
    public static class InsertarTrazaSalesForce implements Callable {
        private String mensaje;
        private String localIdFilaPaciente;

        public InsertarTrazaSalesForce(String mensaje, String localIdFilaPaciente) {

            this.mensaje = mensaje;
            this.localIdFilaPaciente = localIdFilaPaciente;
        }

        /**
         * Runs a one-packet ping to a public host as an external process. Exit code 0 means
         * reachable; any other code or any exception gives false.
         */
        public Boolean isAvailable() {
            try {
                Runtime runtime = Runtime.getRuntime();
                Process ipProcess = runtime.exec("ping -c 1    www.google.com");
                int exitValue = ipProcess.waitFor();


                if (exitValue == 0) {
                    System.out.println("Internet access");
                    return true;
                } else {
                    System.out.println("No Internet access");
                    return false;
                }
            } catch (Exception e) { e.printStackTrace();}
            return false;
        }
        /**
         * When the ping fails, nothing is sent for this batch.
         */
        @Override
        public ResultData call() {
            try {
                if(isAvailable()) {
                    VCHISuite.LogCore.logVideoConferencia(localIdFilaPaciente, mensaje);
                }
                return null;
            } catch (Exception e) {
                LogManager.Logger.logError("RecuperarClaveFragment", e);
            }

            return null;

        }
    }

    /**
     * One link of the upload chain. It sleeps 60 s on the pool and then flushes the buffer if it
     * holds anything. attachedToActivity is checked only after that flush, so one last upload can
     * happen after onDetach before the chain stops.
     */
    public class pushLogAsyncTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... voids) {

            try {
                Thread.sleep(60000);
            } catch (InterruptedException ex) {
                LogManager.Logger.logError("timerAsyncTask", ex);
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // createLog turns the buffered lines into a single text, which is uploaded only when
            // the buffer is not empty.
            if(LogContainer.getLogContainer().size() > 0){
                    insertarTrazaSalesForce(LogContainer.createLog());

            }
            if(attachedToActivity) {
                pushLogAsyncTask pushLogAsyncTask = new pushLogAsyncTask();
                pushLogAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        }

    }
}
