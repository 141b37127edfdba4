/*
 * Shows a full-screen, non-cancelable dialog with a single explanatory page about scheduling an
 * appointment, hosted in a ViewPager with a circle indicator. onCreate loads the bold font, sets
 * the layout and attaches PageAdapterVC with the dialog as click listener. The page's button calls
 * the dialog's onClick, which tells the registered FirstTimeProgramarCitaListener and dismisses.
 * The back image resets the especialidad from the login info and dismisses without calling the
 * listener. The last secondary text comes from KeyTranslateManager by key, and is passed through
 * it again when isEspecialidadTermino is true.
 */
package com.beldero.beldero1.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.beldero.beldero1.R;
import com.galviren.controls.FontsUtils;
import com.galviren.controls.Utils;
import com.galviren.library.domain.EspecialidadApp;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.utilities.KeyTranslateManager;
import com.viewpagerindicator.CirclePageIndicator;

import materialdesign.views.ButtonRectangle;

public class FirstTimeProgramarCita extends Dialog implements View.OnClickListener {

    public Activity act;
    private Typeface mFontExtraBold;

    public interface FirstTimeProgramarCitaListener {
        public void setFirstTimeProgramarCitaListener(View v);
    }

    private FirstTimeProgramarCitaListener firstTimeProgramarCitaListener;

    public FirstTimeProgramarCita(Activity a) {

        // The translucent full-screen theme shows the host activity behind. The lines below also
        // change the host activity's window gravity and clear its title.
        super(a, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.act = a;

        WindowManager.LayoutParams lp = a.getWindow().getAttributes();

        lp.gravity = Gravity.CENTER;

        a.getWindow().setAttributes(lp);
        act.setTitle(null);
        // Because the dialog is not cancelable, back presses and outside taps do not close it;
        // only the button and the back image dismiss it.
        this.setCancelable(false);
        this.setOnCancelListener(null);

        View view = getLayoutInflater().inflate(R.layout.firstimechat, null);

        LinearLayout webLayout = new LinearLayout(a);
        webLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lpView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webLayout.addView(view, lpView);
        this.addContentView(webLayout, lpView);


    }

    /**
     * The view fields are shared state filled by instantiateItem and read by setView in the same
     * call, so they always refer to the page built last.
     */
    private class PageAdapterVC extends PagerAdapter {
        LayoutInflater inflater;
        ImageView icon;
        TextView textHeader;
        TextView text1, text2, text3, text4;
        ButtonRectangle btnOk;
        LinearLayout textContent3;
        Context context;
        protected View.OnClickListener mainClickListener;

        public PageAdapterVC(Context c, View.OnClickListener mainClickListener) {
            context = c;
            this.mainClickListener = mainClickListener;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // There is a single page, so only position 0 is ever built and the indicator shows one
            // dot.
            return 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // The key returned by instantiateItem is the page view itself, so a reference
            // comparison identifies it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = inflater.inflate(R.layout.mc_slider_first_time_programar_cita, container, false);
            textHeader = (TextView) itemView.findViewById(R.id.texto_vc_header);
            text1 = (TextView) itemView.findViewById(R.id.text_content_vc1);
            text2 = (TextView) itemView.findViewById(R.id.text_content_vc2);

            text3 = itemView.findViewById(R.id.text_content_vc3);
            text4 = itemView.findViewById(R.id.text_content_vc4);

            btnOk = (ButtonRectangle) itemView.findViewById(R.id.entendido_btn_vc);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainClickListener.onClick(v);
                }
            });
            // The button is hidden here, but setView always makes it visible, so on this single
            // page it ends up shown.
            btnOk.setVisibility(View.INVISIBLE);

            String texto_header = act.getResources().getString(R.string.first_time_programar_cita_title);
            String texto_main_text = act.getResources().getString(R.string.first_time_programar_cita_main_text);
            String texto_content1 = act.getResources().getString(R.string.first_time_programar_cita_secondary_text_1);
            String texto_content2 = act.getResources().getString(R.string.first_time_programar_cita_secondary_text_2);
            // Unlike the other texts, this one is fetched through KeyTranslateManager by key
            // rather than read from resources.
            String texto_content3 = KeyTranslateManager.getMessageWithTermino("first_time_programar_cita_secondary_text_3");

            if (position == 0) {
                setView(
                        texto_header,
                        texto_main_text,
                        texto_content1,
                        texto_content2,
                        texto_content3,
                        "explicative1chat",
                        false
                );
            }

            container.addView(itemView);


            // This runs after setView has filled text4, so when isEspecialidadTermino is true this
            // call with the same key has the last word on that view.
            if (KeyTranslateManager.isEspecialidadTermino()) {
                KeyTranslateManager.replaceTerminoTextView(text4, "first_time_programar_cita_secondary_text_3");
            }

            return itemView;
        }

        /**
         * Each argument shifts one view down: main text to text1, content1 to text2, content2 to
         * text3, and the parameter named text3 to the field text4. "this." is needed because that
         * parameter hides the field text3.
         */
        private void setView(String header, String texto_main_text, String textContent1, String textContent2, String text3, String imgRS, Boolean hideText) {
            // The header is passed as both text and words to style, so the whole header is bold.
            textHeader.setText(spannabletext(header, header));
            text1.setText(texto_main_text);
            text2.setText(textContent1);
            this.text3.setText(textContent2);
            this.text4.setText(text3);
            context.getResources().getIdentifier(imgRS, "drawable", context.getPackageName());
            btnOk.setVisibility(View.VISIBLE);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);

        }
    }

    private Spannable spannabletext(String header, String span_words) {

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // A Crashlytics breadcrumb is logged each time the header is styled.
        crashlytics.log("First Time Programar Cita");


        // The span covers the first occurrence of span_words; for example "Cita" styled with
        // "Cita" gives start 0 and end 4.
        return Utils.spannabletext(header, header.indexOf(span_words), header.indexOf(span_words) + span_words.length(), "monserrat-extra-bold", mFontExtraBold, FirstTimeProgramarCita.class);

    }


    public void setFirstTimeProgramarCitaListener(FirstTimeProgramarCitaListener firstTimeProgramarCitaListener) {

        this.firstTimeProgramarCitaListener = firstTimeProgramarCitaListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mc_first_time_programar_cita);
        // The font is loaded before the adapter is attached, because the page header is styled
        // with mFontExtraBold.
        mFontExtraBold = FontsUtils.getMonserratExtraBold(getContext());
        ViewPager pager = (ViewPager) findViewById(R.id.pager_programar_cita);
        // With only one page, this limit keeps no extra pages alive.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(new PageAdapterVC(act, this));

        CirclePageIndicator circle_indicator = (CirclePageIndicator) findViewById(R.id.indicator_video);
        circle_indicator.setViewPager(pager);

        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back image restores the especialidad from getEspecialidadIzquierda and
                // closes without notifying the listener.
                EspecialidadApp.getInstance().setEspecialidad(LoginInfoApp.getInstance().getLoginInfo().getEspecialidadIzquierda());
                dismiss();
            }
        });

    }

    @Override
    public void onClick(View v) {

        // There is no null check, so setFirstTimeProgramarCitaListener must be called before the
        // page's button can be tapped.
        firstTimeProgramarCitaListener.setFirstTimeProgramarCitaListener(v);
        dismiss();
    }
}
