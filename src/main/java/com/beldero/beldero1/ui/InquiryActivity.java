/*
 * Shows the first survey question from EncuestaApp, with its answers in an AnswerRowAdapter and
 * one progress bar per question. onCreate reads preference flags, sets the orientation and builds
 * the screen. It falls back to the patient login or HomeActivity when the list is null or empty,
 * or when a NullPointerException occurs. Survey state sits in public static fields shared by all
 * instances, and onDestroy releases the view references. Each step adds a trace line to
 * LogContainer, and these are sent only after a NullPointerException. In medipunto mode a
 * 90-second idle timer, restarted by each touch, returns to the patient login.
 */
package com.beldero.beldero1.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.beldero.beldero1.R;
import com.beldero.beldero1.kiosk.receivers.OnScreenOffReceiver;
import com.beldero.beldero1.kiosk.ui.KioskModeBaseActivity;
import com.galviren.controls.validation.AnswerRowAdapter;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.EncuestaApp;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.domain.PreguntaEncuesta;
import com.galviren.library.domain.ResultData;
import com.galviren.library.log.LogContainer;
import com.galviren.library.store.setting.SettingApp;
import com.galviren.library.threadFactory.SingleThreadFactory;
import com.galviren.utilities.QuestionMarker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;

public class InquiryActivity extends KioskModeBaseActivity implements QuestionMarker {

    /**
     * Survey state lives in static fields shared by every instance. Each onCreate overwrites
     * question, questionList, the adapter and the views, and resets questionCount and maxSize to
     * 0.
     */
    public static PreguntaEncuesta question;

    public static ArrayList<PreguntaEncuesta> questionList;

    public static AnswerRowAdapter adapterAnwswer;

    public static ListView listViewAnswers;

    public static TextView questionTextView;

    /**
     * Index of the question on screen; onCreate sets it to 0 and uses it to pick both the question
     * and the highlighted progress bar.
     */
    public static int questionCount;

    public static String questionNumberText;

    /**
     * Holds the length of the longest answer text at first, then onCreate turns it into a width in
     * pixels capped against the display width.
     */
    public static int maxSize;

    public static int positionAnswer;

    /**
     * Reset to false at the start of each onCreate.
     */
    public static Boolean isPedirRatingFinal;

    /**
     * When onDestroy has set this to null, refreshCurrentQuestionMarker looks it up again.
     */
    private static LinearLayout questionIndicatorLinearLayout;

    /**
     * Cached display width in pixels shared by all instances; 0 means not measured yet.
     */
    private static int width;

    SettingApp settings;
    private boolean mediPunto;
    /**
     * Read from the same preferences as mediPunto; it decides between the patient login and
     * HomeActivity when the survey cannot be shown.
     */
    private boolean autoLogOut;
    public static final String MY_PREFERENCES = "preferencesMedipunto";
    SharedPreferences sharedPref;
    Handler handler;
    Runnable r;
    private String idioma;
    private String orientacion;
    /**
     * Taken from the IdFilaPaciente extra and attached to every trace this class submits for
     * remote logging.
     */
    public static String localIdFilaPaciente;
    /**
     * Each is filled only when the intent carries the matching extra; otherwise it stays null.
     */
    public Date dateLlegadaDoctor;
    public Date dateSalidaLlamada;

    /**
     * Set when the idle timer fires or through setLogout; while true, onUserInteraction no longer
     * re-arms the timer.
     */
    private boolean logout = false;

    /**
     * Width of one progress bar, computed on first use and then reused; 0 means not computed.
     */
    private int resultWidth;

    private LoginInfo loginInfo;
    private String  log;


    //Metodo creado para darle un mismo formato al mensaje de traza usado en esta clase//
    public static String crearTraza(String mensaje){
        // Builds one line of the form "Hora: ..., Nombre de usuario: ..., Mensaje: ...". The user
        // name comes from the current LoginInfo and falls back to Desconocido when that info or
        // its name is null or empty.
        String nombre = "";
        String nombreUsuario = null;

        LoginInfo l = LoginInfoApp.getInstance().getLoginInfo();

        if(l != null && l.nombreUsuario != null && !l.nombreUsuario.isEmpty()) {

           nombreUsuario = l.nombreUsuario;
        }

        if(nombreUsuario == null || nombreUsuario.isEmpty()){
            nombre = "Desconocido";
        }else{
            nombre = nombreUsuario;
        }

        Date date = null;
        // current time formatted in GMT, then parsed back as local time
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
        try {
            // Both formatters use the default locale, so the month name round-trips. The resulting
            // Date prints the GMT clock reading labelled with the device zone: 15:00 GMT on a
            // UTC-5 device prints 15:00 with the local zone name. If parsing fails, date stays
            // null and the trace shows null.
            date = sdf1.parse(simpleDateFormat.format(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String traza = String.format("Hora: %s, Nombre de usuario: %s, Mensaje: %s", date != null ? date.toString() : null, nombre, mensaje);

        return traza;
    }

    /**
     * Builds a bar 2 pixels high with the given width and a 10-pixel right margin in
     * no_selected_question_inquiry; createSelectedIdicator differs only in its color.
     */
    private View createNonSelectedIdicator(int widthCard) {

        View nonSelectedIndicator = new View(getApplicationContext());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(widthCard, 2);

        layoutParams.setMargins(0, 1, 10, 1);

        nonSelectedIndicator.setLayoutParams(layoutParams);

        int color = getResources().getColor(R.color.no_selected_question_inquiry);
        nonSelectedIndicator.setBackgroundColor(color);

        return nonSelectedIndicator;

    }

    private View createSelectedIdicator(int widthCard) {

        View nonSelectedIndicator = new View(getApplicationContext());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(widthCard, 2);

        layoutParams.setMargins(0, 1, 10, 1);

        nonSelectedIndicator.setLayoutParams(layoutParams);

        int color = getResources().getColor(R.color.selected_question_inquiry);
        nonSelectedIndicator.setBackgroundColor(color);

        return nonSelectedIndicator;

    }

    /**
     * Reads the default display's width in pixels and also stores it in the static width cache.
     */
    private int getDisplaywidth() {
        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        return width;
    }

    /**
     * Splits the display width among the bars after a 60 dp lateral margin and 10 dp between bars.
     * At 480 dpi a 1080-pixel screen with 5 questions gives (1080 - 180 - 4*30) / 5 = 156 pixels
     * per bar.
     */
    private int calculateViewWidth() {
        int questionsQuantity = InquiryActivity.questionList.size();
        int questionLateralMargin = (int) convertDpToPixel(60, getApplicationContext());
        int questionRightMargin = (int) convertDpToPixel(10, getApplicationContext());
        int questionMarginSummatory = (questionsQuantity - 1) * questionRightMargin;
        // The display is measured only while the static cache is still 0.
        if (width == 0)
            this.getDisplaywidth();
        double cardWidth = (((double) width - questionLateralMargin - questionMarginSummatory) / questionsQuantity);
        return (int) cardWidth;
    }

    @Override
    public void refreshCurrentQuestionMarker(int currentQuestion, int numberOfQuestions) {

        // An earlier instance's onDestroy may have cleared the static layout, so it is fetched
        // again from this activity's views.
        if (questionIndicatorLinearLayout == null)
            questionIndicatorLinearLayout = (LinearLayout) findViewById(R.id.question_indicator_linear_inquiry);

        // The bars are rebuilt on each call so that exactly one is highlighted; a currentQuestion
        // outside 0..numberOfQuestions-1 leaves every bar unselected.
        questionIndicatorLinearLayout.removeAllViews();

        // The bar width is computed once per instance, from the question list size at that moment.
        if (resultWidth == 0)
            resultWidth = this.calculateViewWidth();

        for (int i = 0; i < numberOfQuestions; i++) {
            if (i == currentQuestion)
                questionIndicatorLinearLayout.addView(createSelectedIdicator(resultWidth));
            else
                questionIndicatorLinearLayout.addView(createNonSelectedIdicator(resultWidth));
        }
    }

    /**
     * Adds a 10x2-pixel bar in mc_intro_vc_text_color to the indicator layout, but only outside
     * Horizontal orientation and only when that layout exists.
     */
    private void createQuestionMarquer(int numberOfQuestions) {

        ImageView image = new ImageView(this);

        int width = 10;
        int size = 2;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, size);
        image.setLayoutParams(layoutParams);

        int resColorId = R.color.mc_intro_vc_text_color;
        int color = getResources().getColor(resColorId);
        image.setBackgroundColor(color);
        if (!orientacion.equals("Horizontal")) {
            int indicatorId = R.id.question_indicator_linear_inquiry;
            LinearLayout ll = (LinearLayout) findViewById(indicatorId);
            if (ll != null) {
                ll.addView(image);
            }
        }
    }

    /**
     * Scales by densityDpi/160, the baseline density; for example, 60 dp at 480 dpi gives 60 * 3 =
     * 180 px.
     */
    public static double convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        double px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Inverse of convertDpToPixel: 180 px at 480 dpi gives 60 dp.
     */
    public static double convertPixelsToDp(double px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        double dp = px / (metrics.densityDpi / 160.0);
        return dp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isPedirRatingFinal = false;
        settings = new SettingApp();
        FirebaseCrashlytics.getInstance().setUserId(settings.getLastUser());
        sharedPref = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        mediPunto = sharedPref.getBoolean("esMedipunto", false);
        autoLogOut = sharedPref.getBoolean("autoLogOut", false);
        idioma = sharedPref.getString("idioma", "");
        orientacion = sharedPref.getString("orientacion", "");
        loginInfo = LoginInfoApp.getInstance().getLoginInfo();
        // Any orientation value other than Horizontal, including the empty default, requests
        // portrait.
        if (orientacion.equals("Horizontal")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }
        InquiryActivity.questionNumberText = this.getString(R.string.textNumeroPregunta);
        setContentView(R.layout.inquiry_layout);

        questionIndicatorLinearLayout = (LinearLayout) findViewById(R.id.question_indicator_linear_inquiry);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // getExtras is used without a null check, so the intent must carry extras; the
        // IdFilaPaciente key may still be absent, which leaves the id null.
        Bundle bundle = getIntent().getExtras();
        localIdFilaPaciente = bundle.getString("IdFilaPaciente");
        if (bundle.containsKey("dateLlegadaDoctor")) {
            dateLlegadaDoctor = (Date) bundle.getSerializable("dateLlegadaDoctor");
        }
        if (bundle.containsKey("dateSalidaLlamada")) {
            dateSalidaLlamada = (Date) bundle.getSerializable("dateSalidaLlamada");
        }

        // The idle timer exists only in medipunto mode, and handler and r stay null otherwise;
        // that is why onUserInteraction checks the same flag before using them.
        if (mediPunto) {
            // Crear el handler onkillintent al login se no hiciera nada por un tiempo determinado
            handler = new Handler();
            r = new Runnable() {
                public void run() {
                    //ejecuta el intent de pasar al login
                    Intent intent = new Intent(getApplicationContext(), LoginPacienteActivity.class);
                    startActivity(intent);
                    // Marks the logout so a later touch cannot re-arm the timer while this
                    // activity finishes.
                    logout = true;
                    //finalizar la vista
                    finish();
                }
            };
            startHandler();
        }

        // A new adapter replaces the static one each time, so answers from an earlier instance are
        // not carried over.
        InquiryActivity.adapterAnwswer = new AnswerRowAdapter(InquiryActivity.this, R.layout.answer_row_layout, this);
        ArrayList<Answer> dataList = new ArrayList<>();
        InquiryActivity.listViewAnswers = findViewById(R.id.listAnswers);
        InquiryActivity.questionTextView = findViewById(R.id.labelQuestion);

        log = InquiryActivity.crearTraza("BUG: " + "Se obtendra el EncuestaArray");
        LogContainer.getlogBugTraceOnInquiryActivity().add(log);

        InquiryActivity.questionList = EncuestaApp.getEncuestaArrayList();

        log = InquiryActivity.crearTraza("BUG: " + "Se obtuvo el EncuestaArray");
        LogContainer.getlogBugTraceOnInquiryActivity().add(log);

        InquiryActivity.questionCount = 0;
        InquiryActivity.maxSize = 0;

        // Runs before refreshCurrentQuestionMarker, which clears the indicator layout once a
        // question is shown.
        this.createQuestionMarquer(1);

        // The whole build sits under a NullPointerException catch that sends the collected traces
        // and leaves the screen.
        try {
            if (InquiryActivity.questionList != null) {
                if (InquiryActivity.questionList.size() > 0) {
                    log = InquiryActivity.crearTraza("BUG: " + "Se obtendra pregunta de encuesta");
                    LogContainer.getlogBugTraceOnInquiryActivity().add(log);

                    // questionCount was just reset to 0, so this always picks the first question.
                    InquiryActivity.question = InquiryActivity.questionList.get(InquiryActivity.questionCount);

                    log = InquiryActivity.crearTraza("BUG: " + "Se obtuvo pregunta de encuesta");
                    LogContainer.getlogBugTraceOnInquiryActivity().add(log);


                    InquiryActivity.questionTextView.setText(InquiryActivity.question.Pregunta);

                    refreshCurrentQuestionMarker(InquiryActivity.questionCount, InquiryActivity.questionList.size());


                    int number;
                    // PreguntaConEscala decides the numbering: scaled answers count down, while
                    // all other answers get 0.
                    if (InquiryActivity.question.PreguntaConEscala) {

                        log = InquiryActivity.crearTraza("BUG: " + "Se obtendra el RespuestasArray dentro del if " + "question.PreguntaConEscala");
                        LogContainer.getlogBugTraceOnInquiryActivity().add(log);

                        ArrayList<String> respuestas = InquiryActivity.question.getRespuestasArrayList();

                        log = InquiryActivity.crearTraza("BUG: " + "Se obtuvo el RespuestasArray dentro del if " + "question.PreguntaConEscala");
                        LogContainer.getlogBugTraceOnInquiryActivity().add(log);


                        // scaled answers are numbered from the highest value down
                        number = respuestas.size();
                        for (String respuesta : respuestas) {

                            log = InquiryActivity.crearTraza("BUG: " + "Se creara una nueva respuesta dentro del if");
                            LogContainer.getlogBugTraceOnInquiryActivity().add(log);

                            Answer answer = new Answer();

                            log = InquiryActivity.crearTraza("BUG: " + "Se creo una nueva respuesta dentro del if");
                            LogContainer.getlogBugTraceOnInquiryActivity().add(log);

                            // For answers A, B and C the numbers become 3, 2 and 1, so the last
                            // answer gets 1.
                            answer.setNumber(number--);

                            answer.setText(respuesta);

                            // Tracks the longest answer text in characters. The field is reset
                            // at the start of onCreate.
                            if (respuesta.length() > InquiryActivity.maxSize)
                                InquiryActivity.maxSize = respuesta.length();
                            InquiryActivity.adapterAnwswer.add(answer);

                        }
                    } else {

                        log = InquiryActivity.crearTraza("BUG: " + "Se obtendra el RespuestasArray fuera del if");
                        LogContainer.getlogBugTraceOnInquiryActivity().add(log);

                        ArrayList<String> respuestas = InquiryActivity.question.getRespuestasArrayList();

                        log = InquiryActivity.crearTraza("BUG: " + "Se obtuvo el RespuestasArray fuera del if");
                        LogContainer.getlogBugTraceOnInquiryActivity().add(log);

                        // All unscaled answers carry number 0, so Answer.compareTo treats them as
                        // equal.
                        number = 0;
                        for (String respuesta : respuestas) {

                            log = InquiryActivity.crearTraza("BUG: " + "Se creara una nueva respuesta fuera del if");
                            LogContainer.getlogBugTraceOnInquiryActivity().add(log);

                            Answer answer = new Answer();

                            log = InquiryActivity.crearTraza("BUG: " + "Se creo una nueva respuesta fuera del if");
                            LogContainer.getlogBugTraceOnInquiryActivity().add(log);

                            answer.setNumber(number);

                            answer.setText(respuesta);

                            if (respuesta.length() > InquiryActivity.maxSize)
                                InquiryActivity.maxSize = respuesta.length();

                            log = InquiryActivity.crearTraza("BUG: " + "Se agregara una respuesta al adapter de respuesta");
                            LogContainer.getlogBugTraceOnInquiryActivity().add(log);

                            InquiryActivity.adapterAnwswer.add(answer);

                            log = InquiryActivity.crearTraza("BUG: " + "Se agrego una respuesta al adapter de respuesta");
                            LogContainer.getlogBugTraceOnInquiryActivity().add(log);

                        }
                    }
                    // Turns the character count into pixels at 40 per character, plus one spare
                    // character and 30 of padding; a longest answer of 10 characters gives
                    // (10+1)*40+30 = 470.
                    InquiryActivity.maxSize = (InquiryActivity.maxSize + 1) * 40 + 30;
                    Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int width = size.x;
                    // When that comes near the screen width, it is capped at three quarters of it:
                    // on a 400-pixel screen 470 >= 380, so maxSize becomes 300.
                    if (InquiryActivity.maxSize >= width - 20) {
                        InquiryActivity.maxSize = (int) (width * 0.75);
                    }
                    InquiryActivity.listViewAnswers.setAdapter(InquiryActivity.adapterAnwswer);

                    log = InquiryActivity.crearTraza("BUG: " + "Set adapter de respuestas");
                    LogContainer.getlogBugTraceOnInquiryActivity().add(log);

                } else {
                    // With autoLogOut set, only the patient login opens; with neither flag set,
                    // only HomeActivity opens.
                    if (autoLogOut || mediPunto) {
                        startActivity(new Intent(getApplicationContext(), LoginPacienteActivity.class));
                        finish();
                    }
                    if (!autoLogOut) {
                        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                        finish();
                    }
                }
            } else {
                // Same routing as the empty-list case above.
                if (autoLogOut || mediPunto) {
                    startActivity(new Intent(getApplicationContext(), LoginPacienteActivity.class));
                    finish();
                }
                if (!autoLogOut) {
                    startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                    finish();
                }
            }
        }catch (NullPointerException e){

            log = InquiryActivity.crearTraza("BUG: " + "Catch NullPointer");
            LogContainer.getlogBugTraceOnInquiryActivity().add(log);

            // Sends the collected traces off the main thread before leaving; unlike the branches
            // above, here only autoLogOut picks the target screen.
            new pushLogAsyncTask().execute();

            if(autoLogOut) {
                startActivity(new Intent(getApplicationContext(), LoginPacienteActivity.class));
                finish();
            } else {
                startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                finish();
            }

        }


    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Each interaction cancels the pending idle callback and posts a fresh one, so the 90
        // seconds count from the last touch.
        if (mediPunto) {
            stopHandler();
            if (!logout)
                startHandler();
        }
    }

    /**
     * Needs the handler created in medipunto mode; it is null otherwise.
     */
    public void stopHandler() {
        handler.removeCallbacks(r);
    }

    public void startHandler() {
        // Posts the idle callback 90000 ms (90 seconds) ahead.
        handler.postDelayed(r, 90000L);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_inquiry, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Outside kiosk mode, back sends the whole task to the background instead of finishing
        // this screen; in kiosk mode the default back handling runs.
        if (!OnScreenOffReceiver.isKioskModeActive(getApplicationContext())) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    private void insertarTrazaSalesForce(String mensajeTraza) {
        // Submits to the ExecutorService from SingleThreadFactory.getInstance() and captures the
        // static patient-row id at the moment of submission.
        java.util.concurrent.ExecutorService singleThreadFactory = SingleThreadFactory.getInstance();
        singleThreadFactory.submit(new InsertarTrazaSalesForce(mensajeTraza, localIdFilaPaciente));
    }

    public static class InsertarTrazaSalesForce implements Callable {

        private String mMensajeTraza;
        private String mlocalIdFilaPaciente;

        public InsertarTrazaSalesForce(String mensajeTraza, String localIdFilaPaciente) {
            mMensajeTraza = mensajeTraza;
            mlocalIdFilaPaciente = localIdFilaPaciente;
        }

        @Override
        public ResultData call() {
            // Any exception from logVideoConferencia is caught and dropped, and the result is
            // always null.
            try {
                VCHISuite.LogCore.logVideoConferencia(mlocalIdFilaPaciente, mMensajeTraza);
            } catch (Exception e) {

            }
            return null;
        }
    }

    public class pushLogAsyncTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // Sends only when traces exist, with LogContainer.createLogBugTrace combining them
            // into one message.
            if (LogContainer.getlogBugTraceOnInquiryActivity().size()>0 ){
                insertarTrazaSalesForce(LogContainer.createLogBugTrace());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Model for an answer row; compareTo orders by number ascending, placing 1 before 3, and
     * returns 0 for equal numbers.
     */
    public static class Answer implements Comparable<Answer> {
        private int number;

        private String text;

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int compareTo(Answer that) {
            return this.number == that.number ? 0 : (this.number < that.number ? -1 : 1);
        }
    }

    /**
     * Plain holder of a question text, its Answer list and a scale flag, with no logic of its own.
     */
    public class Question {
        private String question;

        private ArrayList<Answer> Answers;
        private boolean hasScale;

        public boolean isHasScale() {
            return hasScale;
        }

        public void setHasScale(boolean hasScale) {
            this.hasScale = hasScale;
        }

        public String getQuestion() {
            return question;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public ArrayList<Answer> getAnswers() {
            return Answers;
        }

        public void setAnswers(ArrayList<Answer> answers) {
            Answers = answers;
        }
    }

    /**
     * Lets other code stop onUserInteraction from re-arming the idle timer.
     */
    public void setLogout(boolean logout) {
        this.logout = logout;
    }

    @Override
    protected void onDestroy() {
        // The static references are cleared only while they still point at this instance's list
        // view, so a newer instance that already replaced them keeps its own views.
        if (listViewAnswers != null && listViewAnswers == findViewById(R.id.listAnswers)) {
            listViewAnswers = null;
            adapterAnwswer = null;
            questionTextView = null;
            questionIndicatorLinearLayout = null;
        }
        super.onDestroy();
    }
}
