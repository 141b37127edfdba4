/*
 * Shows the closing thank-you screen after a survey and decides where its single button leads.
 * onCreate reads orientation, autoLogOut and esMedipunto from the shared preference file, the call
 * timestamps and rating flag from the intent extras, and the current login info, then starts an
 * asynchronous Play review request only when the call qualifies for a rating. When both autoLogOut
 * and esMedipunto are true the button returns to LoginPacienteActivity; otherwise it calls
 * showRating, which offers the Play review flow if a ReviewInfo has arrived and otherwise goes
 * straight to HomeActivity.
 */
package com.beldero.beldero1.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.beldero.beldero1.R;
import com.beldero.beldero1.kiosk.receivers.OnScreenOffReceiver;
import com.beldero.beldero1.kiosk.ui.KioskModeBaseActivity;
import com.galviren.controls.DialogInformation;
import com.galviren.controls.FontsUtils;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.store.setting.SettingApp;
import com.galviren.library.utilities.KeyTranslateManager;

import java.util.Date;

import materialdesign.views.ButtonRectangle;

public class InquiryThankActivity extends KioskModeBaseActivity {

    private SharedPreferences sharedPref;
    /**
     * Name of the preference file; onCreate opens it into both SharedPreferences fields, so they
     * read the same stored values.
     */
    public static final String MY_PREFERENCES = "preferencesMedipunto";

    // Mensaje final de Encuesta //
    private Typeface lightFont;
    private Typeface boldFont;
    private Typeface regularFont;
    TextView title;
    TextView text;
    ButtonRectangle endInquiryButton;
    SettingApp settings;
    private SharedPreferences sharedMedipunto;
    private Boolean mediPunto;
    private String idioma;
    private String orientacion;
    /**
     * Stays false unless the preference file actually holds an autoLogOut key.
     */
    private Boolean autologout = false;
    /**
     * Set asynchronously by prepareShowRating; it stays null until that request succeeds, and
     * showRating treats null as no rating available.
     */
    private ReviewInfo reviewInfo = null;
    private ReviewManager reviewManager;
    private LoginInfo loginInfo;
    private Date dateLlegadaDoctor;
    private Date dateSalidaLlamada;
    /**
     * Left null when the intent has no pedirRatingFinal extra, which withOutCallRatings treats the
     * same as false.
     */
    private Boolean pedirRatingFinal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = new SettingApp();
        FirebaseCrashlytics.getInstance().setUserId(settings.getLastUser());

        setContentView(R.layout.agradecimiento_encuesta);

        sharedMedipunto = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        sharedPref = getSharedPreferences(MY_PREFERENCES,Context.MODE_PRIVATE);
        mediPunto = sharedPref.getBoolean("esMedipunto", false);
        idioma = sharedPref.getString("idioma", "");
        orientacion = sharedPref.getString("orientacion", "");
        lightFont = FontsUtils.getMonserratLight(this);
        boldFont = FontsUtils.getMonserratBold(this);
        regularFont = FontsUtils.getMonserratRegular(this);

        // Any other stored value, including the empty default, gives portrait.
        if (orientacion.equals("Horizontal")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }

        endInquiryButton = (ButtonRectangle) findViewById(R.id.endInquiryButton);

        if (sharedMedipunto.contains("autoLogOut")) {
            autologout = sharedMedipunto.getBoolean("autoLogOut", false);

        }

        // Both flags must be true for the login shortcut; otherwise the button goes through the
        // rating path.
        if (autologout && mediPunto) {
            endInquiryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent myintent = new Intent(getApplicationContext(), LoginPacienteActivity.class);
                    startActivity(myintent);
                    finish();
                }
            });
        }
        else {

            endInquiryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showRating();
                }
            });
        }

        // The extras must be read before prepareShowRating runs, because withOutCallRatings checks
        // these dates and the rating flag.
        Bundle extras = getIntent().getExtras();
        if(extras.containsKey("dateLlegadaDoctor"))
            dateLlegadaDoctor = (Date)extras.getSerializable("dateLlegadaDoctor");
        if(extras.containsKey("dateSalidaLlamada"))
            dateSalidaLlamada = (Date)extras.getSerializable("dateSalidaLlamada");
        if(extras.containsKey("pedirRatingFinal"))
            pedirRatingFinal = extras.getBoolean("pedirRatingFinal");

        // Also needed before prepareShowRating, since a null loginInfo disables rating.
        loginInfo = LoginInfoApp.getInstance().getLoginInfo();

        prepareShowRating();
        replaceTerminoEspecialidad();
    }

    public void showRating()
    {
        // If the review request has not finished or failed, reviewInfo is still null and the user
        // goes home without any dialog.
        if(withOutCallRatings() || reviewInfo == null) {
            goToHome();
            return;
        }
        String title, message;
        title = this.getString(R.string.labelRatingTitle);
        message = String.format(this.getString(R.string.labelRatingContent), this.getString(R.string.app_name));
        DialogInformation dialogInformation = new DialogInformation().newInstance();
        dialogInformation.setTitulo(title);
        dialogInformation.setContent(message);
        dialogInformation.setCancelOkButtons();
        // Cancel returns here and leaves the user on this screen; OK launches the review flow and
        // goes home once it completes, whatever the outcome.
        dialogInformation.setDialogInformationListener(isOkCancel -> {
            if(!isOkCancel)
                return;
            Task<Void> flow = reviewManager.launchReviewFlow(InquiryThankActivity.this, reviewInfo);
            flow.addOnCompleteListener(task -> {
                goToHome();
            });
        });
        dialogInformation.show(getFragmentManager(), "infoRating");
    }

    private boolean withOutCallRatings() {
        // Returns true when any rating condition fails; loginInfo is tested first so reading
        // PedirRatingApp cannot hit a null, and Boolean.TRUE.equals lets a missing extra count as
        // false.
        return loginInfo == null || !loginInfo.PedirRatingApp || !Boolean.TRUE.equals(pedirRatingFinal) || dateLlegadaDoctor == null || dateSalidaLlamada == null || !minimumCallTime();
    }

    private void goToHome() {
        Intent mainIntent = new Intent(getApplicationContext(), HomeActivity.class);
        startActivity(mainIntent);
        finish();    //kills the current activity, so that if the user returns to it by pressing the back button, it will not be registed in the activities stack
    }

    public void replaceTerminoEspecialidad() {
        if (KeyTranslateManager.isEspecialidadTermino()) {
            TextView text = findViewById(R.id.text);
            KeyTranslateManager.replaceTerminoTextView(text, "mensaje_encuesta_termino");
        }
    }


    private void cerrarMedipuntoApp() {
        finishAffinity();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_inquiry_thank, menu);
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
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Outside kiosk mode Back sends the whole task to the background instead of leaving this
        // screen; in kiosk mode the base class decides.
        if (!OnScreenOffReceiver.isKioskModeActive(getApplicationContext())) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }

    }

    private void prepareShowRating() {
        // Skips the review request entirely for calls that do not qualify, so reviewManager stays
        // null; showRating never reaches it in that case because it re-runs the same check first.
        if(withOutCallRatings())
            return;
        reviewManager = ReviewManagerFactory.create(getApplicationContext());
        // The request completes later on its own; until then reviewInfo is null.
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                reviewInfo = task.getResult();
            } else {
                reviewInfo = null;
            }
        });
    }

    private Boolean minimumCallTime() {
        if(dateLlegadaDoctor == null || dateSalidaLlamada == null)
            return false;
        // Must be strictly more than five minutes: a difference of exactly 5 returns false.
        return minutesDiff(dateLlegadaDoctor, dateSalidaLlamada) > 5;
    }

    private int minutesDiff(Date earlierDate, Date laterDate)
    {
        if( earlierDate == null || laterDate == null ) return 0;

        // Each timestamp is truncated to whole minutes before subtracting, so 10:00:59 to 10:06:00
        // gives 6 minutes although only 5:01 elapsed, while 10:00:00 to 10:05:59 gives 5.
        return (int)((laterDate.getTime()/60000) - (earlierDate.getTime()/60000));
    }
}
