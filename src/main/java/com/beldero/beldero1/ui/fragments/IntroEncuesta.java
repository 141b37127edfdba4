/*
 * Shows a themed dialog whose title comes from a string resource with an extra-bold span, plus an
 * OK button whose only action is to dismiss it.
 */
package com.beldero.beldero1.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.beldero.beldero1.R;
import com.galviren.controls.FontsUtils;
import com.galviren.controls.Utils;

public class IntroEncuesta extends Dialog implements
        android.view.View.OnClickListener {

    public IntroEncuesta(Activity a) {
        super(a, R.style.DialogTheme);
        encuestaActivity = a;
    }
    /**
     * Bolds from index 0 up to length minus 2, leaving the last two characters plain; a
     * 20-character title gets the span 0 to 18. It also leaves a Crashlytics breadcrumb.
     */
    private Spannable spannabletext(String intro_message) {
        FirebaseCrashlytics.getInstance().log("Intro Encuesta");
        return Utils.spannabletext(intro_message,0,intro_message.length()-2,"monserrat-extra-bold",mFontExtraBold, IntroEncuesta.class);

    }
    private TextView title;
    private Activity encuestaActivity;

    private Typeface mFontExtraBold;

    /**
     * This method will be invoked when the dialog is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.intro_inquiry);
        // Must load before spannabletext runs, because the span uses mFontExtraBold;
        // setContentView comes first so the findViewById calls below can find the views.
        mFontExtraBold = FontsUtils.getMonserratExtraBold(getContext());
        title = (TextView) findViewById(R.id.titulo_intro_inquiry);
        String intro_message = getContext().getResources().getString(R.string.intro_inquiry_header);
        title.setText(spannabletext(intro_message));
        Button ok = (Button) findViewById(R.id.btn_ok);
        ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
