/*
 * Shows a full-screen, non-cancelable dialog that walks the user through two explanatory pages
 * about chat, in a ViewPager with a circle indicator. onCreate loads the bold font, sets the
 * layout and attaches PageAdapterVC with the dialog itself as click listener. The button on the
 * last page therefore runs the dialog's onClick, which notifies the registered
 * FirstTimeChatListener and dismisses. The back image instead resets the especialidad from the
 * login info and dismisses without notifying the listener. Page texts switch to alternate strings
 * when the login info's Nutricontigo flag is set.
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
import com.viewpagerindicator.CirclePageIndicator;

import materialdesign.views.ButtonRectangle;

public class FirstTimeChat extends Dialog implements View.OnClickListener {

    public Activity act;
    private Typeface mFontExtraBold;

    public interface FirstTimeChatListener {
        public void setFirstTimeOnClikListener(View v);
    }

    private FirstTimeChatListener firstTimeChatListener;

    public FirstTimeChat(Activity a) {

        // The translucent full-screen theme lets the host activity show behind the dialog. The
        // lines below change the host activity's window gravity and clear its title, not only this
        // dialog's.
        super(a, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.act = a;

        WindowManager.LayoutParams lp = a.getWindow().getAttributes();

        lp.gravity = Gravity.CENTER;

        a.getWindow().setAttributes(lp);
        act.setTitle(null);
        // Because the dialog is not cancelable, back presses and outside taps do not close it;
        // only the two click handlers in this class dismiss it.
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
     * One set of view fields is shared by every page. Each instantiateItem overwrites them, so
     * setView must run inside that same call, before another page is inflated.
     */
    private class PageAdapterVC extends PagerAdapter {
        LayoutInflater inflater;
        ImageView icon;
        TextView textHeader;
        TextView text1, text2, text3;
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
            // Fixed at two pages, which are positions 0 and 1 in instantiateItem.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // instantiateItem returns the page view itself as its key, so a reference comparison
            // is enough.
            return view == (View) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = inflater.inflate(R.layout.sliderfirsttimechat, container, false);
            icon = (ImageView) itemView.findViewById(R.id.icon_vc);
            textHeader = (TextView) itemView.findViewById(R.id.texto_vc_header);
            text1 = (TextView) itemView.findViewById(R.id.text_content_vc1);
            text2 = (TextView) itemView.findViewById(R.id.text_content_vc2);

            btnOk = (ButtonRectangle) itemView.findViewById(R.id.entendido_btn_vc);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainClickListener.onClick(v);
                }
            });
            // The button starts hidden, and setView shows it only when hideText is true, which is
            // the second page.
            btnOk.setVisibility(View.INVISIBLE);

            // NC picks an alternate string for each text below. texto_content3, read only for the
            // first page, has a single version.
            boolean NC = LoginInfoApp.getInstance().getLoginInfo().Nutricontigo;
            final String texto_header = act.getResources().getString(NC ? R.string.texto_chat_header_nutricontigo : R.string.texto_chat_header);
            final String texto_content1 = act.getResources().getString(NC ? R.string.texto_content_chat1_nutricontigo : R.string.texto_content_chat1);
            final String texto_content2 = act.getResources().getString(NC ? R.string.texto_content_chat2_nutricontigo : R.string.texto_content_chat2);

            final String texto_header2 = act.getResources().getString(NC ? R.string.texto_video_header2_nutricontigo : R.string.texto_video_header2);

            final String texto_content4 = act.getResources().getString(NC ? R.string.texto_content_video4_nutricontigo : R.string.texto_content_video4);
            final String texto_content5 = act.getResources().getString(NC ? R.string.texto_content_video5_nutricontigo : R.string.texto_content_video5);

            switch (position) {


                // The first page uses the chat header and texts with image "explicative1chat", and
                // keeps the button hidden.
                case 0:
                    final String texto_content3 = act.getResources().getString(R.string.texto_content_video3);
                    setView(texto_header, texto_content1, texto_content2, texto_content3, "explicative1chat", false);
                    break;

                case 1:
                    // The second page uses the video texts with image "explicative2", and passes
                    // true so the button appears.
                    setView(texto_header2, texto_content4, texto_content5, "", "explicative2", true);
                    break;

            }

            container.addView(itemView);
            return itemView;
        }

        private void setView(String header, String textContent1, String textContent2, String text3, String imgRS, Boolean hideText) {
            // The header is passed both as the text and as the words to style, so the whole header
            // gets the bold font.
            textHeader.setText(spannabletext(header, header));
            text1.setText(textContent1);
            text2.setText(textContent2);
            // The drawable is found by name at runtime; getIdentifier returns 0 when no drawable
            // has that name.
            int imageResource = context.getResources().getIdentifier(imgRS, "drawable", context.getPackageName());
            icon.setImageResource(imageResource);
            if (hideText)
                btnOk.setVisibility(View.VISIBLE);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);

        }
    }

    private Spannable spannabletext(String header, String span_words) {

        // A Crashlytics breadcrumb is logged each time a header is styled, so once per page built.
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log("First time Chat");

        // The span runs from the first occurrence of span_words to its end. For example, header
        // "Chat" styled with "Chat" gives start 0 and end 0 + 4 = 4.
        return Utils.spannabletext(header, header.indexOf(span_words), header.indexOf(span_words) + span_words.length(), "monserrat-extra-bold", mFontExtraBold, FirstTimeChat.class);

    }


    public void setFirsTimeChatListener(FirstTimeChatListener firsTimeChatListener) {

        this.firstTimeChatListener = firsTimeChatListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.firstimechat);
        // The font is loaded before the adapter is attached, because page headers are styled with
        // mFontExtraBold.
        mFontExtraBold = FontsUtils.getMonserratExtraBold(getContext());
        ViewPager pager = (ViewPager) findViewById(R.id.pager_video);
        // A limit of 1 keeps the neighbouring page alive, so with two pages both stay built.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(new PageAdapterVC(act, this));

        CirclePageIndicator circle_indicator = (CirclePageIndicator) findViewById(R.id.indicator_video);
        circle_indicator.setViewPager(pager);

        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing through the back image sets the especialidad from
                // getEspecialidadIzquierda and skips the listener.
                EspecialidadApp.getInstance().setEspecialidad(LoginInfoApp.getInstance().getLoginInfo().getEspecialidadIzquierda());
                dismiss();
            }
        });

    }

    @Override
    public void onClick(View v) {

        // There is no null check, so setFirsTimeChatListener must be called before the last page's
        // button can be tapped.
        firstTimeChatListener.setFirstTimeOnClikListener(v);
        dismiss();
    }
}
