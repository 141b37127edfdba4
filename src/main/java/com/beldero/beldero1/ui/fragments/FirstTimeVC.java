/*
 * Shows a full-screen, non-cancelable dialog that holds a two-page swipeable intro, with a circle
 * indicator bound to the pager. The inner PageAdapterVC inflates one slide layout per page, fills
 * in its header, texts and image, and shows the OK button only on the second page. Tapping OK goes
 * through the dialog's own onClick, which hands the view to the static FirstTimeVCListener and
 * then dismisses. The back image instead sets the especialidad from the login info and dismisses.
 * A listener must be registered with setFirstTimeVCListener before OK is tapped, and onStop clears
 * it.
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

public class FirstTimeVC extends Dialog implements android.view.View.OnClickListener {
    public FirstTimeVC(Activity act) {
        // Uses the platform's translucent, full-screen, no-title theme and keeps the activity,
        // which the adapter later uses to read string resources.
        super(act, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.act = act;
        // Centers the owning activity's window attributes and clears its title; these calls change
        // the activity's window, not the dialog's.
        WindowManager.LayoutParams lp = act.getWindow().getAttributes();
        int posicion = Gravity.CENTER;
        lp.gravity = posicion;        // Asignar posicion
        act.getWindow().setAttributes(lp);
        act.setTitle(null);

        // Back presses and outside taps can't close the dialog, and setOnCancelListener(null)
        // drops any cancel callback; within this class it closes only through the back image or
        // the OK button.
        setCancelable(false);
        setOnCancelListener(null);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, then wrapped in a vertical LinearLayout that is MATCH_PARENT on
        // both axes and added as extra content.
        View convertView = (View) inflater.inflate(R.layout.firsttimevc, null);

        LinearLayout layout = new LinearLayout(act);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.addView(convertView, params);
        addContentView(layout, params);
    }

    /**
     * Static, so every instance shares one listener; it is cleared when a dialog stops. The last
     * call to setFirstTimeVCListener wins.
     */
    static FirstTimeVCListener listenerVC;
    public Activity act;

    /**
     * Walks the view tree depth-first: each ViewGroup recurses into its children, and each leaf
     * TextView gets Montserrat regular from the owner activity. Buttons and edit fields are
     * included because they extend TextView. Other leaves are left alone, and any exception
     * silently ends the walk.
     */
    protected void overrideFonts(final View v) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideFonts(child);
                }
            } else if (v instanceof TextView) {
                ((TextView) v).setTypeface(FontsUtils.getMonserratRegular(getOwnerActivity()));
            }
        } catch (Exception e) {
        }
    }
    private Typeface mFontExtraBold;

    /**
     * Leaves a Crashlytics breadcrumb, then passes Utils.spannabletext an extra-bold range from
     * the first occurrence of from_any_place to its end. When "Bienvenido" is passed as both
     * arguments, indexOf gives 0 and the range is 0 to 10, the whole text.
     */
    private Spannable spannabletext(String intro_message, String from_any_place) {
        FirebaseCrashlytics.getInstance().log("First Time VC");
        return Utils.spannabletext(intro_message,intro_message.indexOf(from_any_place),
                intro_message.indexOf(from_any_place)+from_any_place.length(),
                "monserrat-extra-bold",mFontExtraBold, FirstTimeVC.class);
    }

    /**
     * This method will be invoked when the dialog is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before any page is instantiated, because setView builds the header span with
        // mFontExtraBold.
        mFontExtraBold = FontsUtils.getMonserratExtraBold(getContext());
        setContentView(R.layout.firsttimevc);
        ViewPager mViewPager = (ViewPager)findViewById(R.id.pager_video);
        // With only two pages, a limit of one keeps both pages alive while either is shown, so
        // swiping never destroys and rebuilds them.
        mViewPager.setOffscreenPageLimit(1);
        // The dialog itself is the adapter's click listener, so each page's OK button ends up in
        // this class's onClick.
        mViewPager.setAdapter(new PageAdapterVC(act,this));
        CirclePageIndicator mIndicator = (CirclePageIndicator) this.findViewById(R.id.indicator_video);
        mIndicator.setViewPager(mViewPager);
        ImageView btnBack = (ImageView)findViewById(R.id.img_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies getEspecialidadIzquierda from the current login info into the
                // EspecialidadApp singleton before closing; this path doesn't notify listenerVC.
                EspecialidadApp.getInstance().setEspecialidad(LoginInfoApp.getInstance().getLoginInfo().getEspecialidadIzquierda());
                FirstTimeVC.this.dismiss();
            }
        });;

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the shared static on stop releases the registered listener, so a later dialog
        // needs setFirstTimeVCListener called again before its OK button is tapped.
        FirstTimeVC.listenerVC = null;
    }

    @Override
    public void onClick(View v) {
        // Forwards the clicked OK button view to the registered listener first and then closes, so
        // listenerVC must be non-null at this point.
        FirstTimeVC.listenerVC.setFirstTimeVCListener(v);
        dismiss();
    }

    // Interface para asignarle al click listener interno
    public void setFirstTimeVCListener(FirstTimeVCListener listen) {
        FirstTimeVC.listenerVC = listen;
    }

    // clase donde se reciben los Click de los controles internos
    public interface FirstTimeVCListener {
        public void setFirstTimeVCListener(View v);
    }

    /**
     * Keeps the views of the page instantiated last. Each instantiateItem call overwrites icon,
     * the texts and btnOk, and setView writes through those fields, so setView must run after the
     * lookups in the same call.
     */
    private class PageAdapterVC extends PagerAdapter {

        ButtonRectangle btnOk;
        //TextView
        TextView textHeader;
        TextView text1;
        TextView text2;
        TextView text3;

        LinearLayout textContent3;

        ImageView icon;
        Context context;
        LayoutInflater inflater;
        protected View.OnClickListener mainClickListener;
        public PageAdapterVC(Context contexto, View.OnClickListener listener) {
            this.context=contexto;
            this.mainClickListener=listener;
            inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // Each page's key object is its root view, so a page matches only the exact view that
            // instantiateItem returned.
            return v == ((View)o);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View itemViews=new View(context);
            // attachToRoot is false, so the view is added to the container explicitly below, after
            // its content is filled in.
            View itemView = inflater.inflate(R.layout.sliderfirsttimevideo, container, false);

            icon = (ImageView) itemView.findViewById(R.id.icon_vc);
            textHeader = (TextView) itemView.findViewById(R.id.texto_vc_header);
            text1 = (TextView) itemView.findViewById(R.id.text_content_vc1);
            text2 = (TextView) itemView.findViewById(R.id.text_content_vc2);
            btnOk= (ButtonRectangle)itemView.findViewById(R.id.entendido_btn_vc);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mainClickListener.onClick(view);
                }
            });

            // Page 0 combines a resource header and second text with KeyTranslateManager terms,
            // uses drawable explicative1 and hides the button. Page 1 takes every text from
            // KeyTranslateManager and shows the button. getCount limits positions to 0 and 1, so
            // no other branch is needed.
            if (position == 0){
                String header = act.getResources().getString(R.string.texto_video_header);
                String contenido1 = KeyTranslateManager.getMessageWithTermino("texto_content_video1");
                String contenido2 = act.getResources().getString(R.string.texto_content_video2);
                String contenido3 = KeyTranslateManager.getMessageWithTermino("texto_content_video3");
                setView(header, contenido1, contenido2, contenido3, "explicative1",false, false);

            } else if (position == 1){
                String header = KeyTranslateManager.getMessageWithTermino("texto_video_header2");
                String contenido1 = KeyTranslateManager.getMessageWithTermino("texto_content_video4");
                String contenido2 = KeyTranslateManager.getMessageWithTermino("texto_content_video5");
                String contenido3 = "";
                setView(header, contenido1, contenido2, contenido3, "explicative2",true, true);
            }
            container.addView(itemView);
            // Looks up base_layout in the dialog's hierarchy, not in the new page, and re-applies
            // fonts there after the page is attached.
            overrideFonts(findViewById(R.id.base_layout));
            return itemView;
        }

        private void setView(String header, String texto1, String texto2, String texto3, String image, Boolean hideText3, boolean hideBtn){
            textHeader.setText(spannabletext(header, header));
            text1.setText(texto1);
            text2.setText(texto2);
            // Resolves the drawable by name at run time; getIdentifier returns 0 when no drawable
            // has that name.
            int imageId = context.getResources().getIdentifier(image, "drawable", context.getPackageName());
            icon.setImageResource(imageId);
            if(hideText3){
                btnOk.setVisibility(View.VISIBLE);
            }
            // This check runs after the hideText3 check, so hideBtn alone decides the final state:
            // true shows the button, and false makes it INVISIBLE, which keeps its layout space.
            if(hideBtn){
                btnOk.setVisibility(View.VISIBLE);
            }else{
                btnOk.setVisibility(View.INVISIBLE);
            }
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same root view that instantiateItem added and returned.
            container.removeView((View) object);
        }
    }
}
