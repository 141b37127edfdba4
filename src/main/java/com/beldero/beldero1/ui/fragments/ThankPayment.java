/*
 * Shows a themed dialog that thanks the user for a payment, with a title in an extra-bold font and
 * an OK button. onCreate inflates the layout, loads the font before styling the title, and
 * registers the dialog itself as the button's click handler. A click passes the clicked view to
 * the listener set through setThankPaymentListener and then dismisses the dialog, so the listener
 * must be set before the button is pressed.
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

public class ThankPayment extends Dialog implements View.OnClickListener {

    private TextView title;
    private ThankPaymentListener thankPaymentListener;
    private Typeface mFontExtraBold;

    private Activity activity;

    public interface ThankPaymentListener {
        void setThankPaymentListener(View view);
    }

    public ThankPayment(Activity activity) {
        super(activity, R.style.DialogTheme);
        this.activity = activity;
    }

    /**
     * This method add new fonts
     *
     * @param intro_message Text to add the new font style
     * @return Spannable text
     */
    private Spannable spannabletext(String intro_message) {
        FirebaseCrashlytics.getInstance().log("Thank Payment");
        // The font spans the whole text, from index 0 to its length; mFontExtraBold must already
        // be loaded, which onCreate does before calling this method.
        return Utils.spannabletext(intro_message, 0, intro_message.length(),"monserrat-extra-bold",this.mFontExtraBold,ThankPayment.class);
    }

    public void setThankPaymentListener(ThankPaymentListener thankPaymentListener) {
        this.thankPaymentListener = thankPaymentListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.thank_payment);

        mFontExtraBold = FontsUtils.getMonserratExtraBold(getContext());

        title = (TextView) findViewById(R.id.titulo);
        title.setText(spannabletext(getContext().getResources().getString(R.string.payment_thank_title)));

        Button ok = (Button) findViewById(R.id.btn_ok);
        ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener runs before dismiss, so it is called while the dialog is still showing.
        thankPaymentListener.setThankPaymentListener(v);
        this.dismiss();
    }
}
