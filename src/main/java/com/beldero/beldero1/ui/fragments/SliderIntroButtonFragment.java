/*
 * Shows one slide of an intro carousel: a background drawable found by name, a message with one
 * marker phrase set in extra-bold, and on flagged slides the login and registration buttons.
 * newInstance puts the image id, message and button flag into the arguments. onCreate loads the
 * marker strings and fonts, and onCreateView binds the views with ButterKnife and fills them. Both
 * buttons forward their clicks to the one listener given to newInstance, and GeneralConfiguration
 * decides which buttons appear and what the registration button says.
 */
package com.beldero.beldero1.ui.fragments;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.beldero.beldero1.R;
import com.galviren.controls.FontsUtils;
import com.galviren.controls.Utils;
import com.galviren.library.resource.GeneralConfiguration;
import com.galviren.library.utilities.KeyTranslateManager;

public class SliderIntroButtonFragment extends Fragment {

    private static final String TAG = "SliderIntro";
    @BindView(R.id.textDescription)
    TextView tv;
    @BindView(R.id.textDescription2)
    TextView tv2;
    @BindView(R.id.loginSlider)
    TextView btnLogin;
    @BindView(R.id.login_slider_desc)
    TextView login_slider_desc;
    @BindView(R.id.registroSlider)
    Button btnRegistro;
    @BindView(R.id.intro_background)
    ConstraintLayout intro_background;
    @BindView(R.id.login_linear)
    LinearLayout login_linear;
    /**
     * Click target for both buttons; set only by newInstance and kept as a field, not in the
     * arguments bundle.
     */
    protected View.OnClickListener mainClickListener;
    private Unbinder unbinder;
    /**
     * Marker phrases from string resources; the first one found in the message decides which span
     * is set in bold.
     */
    private String feel_better;
    private String from_any_place;
    private String free;
    private Typeface mFontLight;
    private Typeface mFontExtraBold;
    private Typeface mFontRegular;


    /**
     * Creates a slide with the given background image, message and button visibility.
     */
    public static SliderIntroButtonFragment newInstance(Context context, String image, String textMessage, Boolean btnVisibility, View.OnClickListener onClickListener) {
        SliderIntroButtonFragment viewPagerFragment = new SliderIntroButtonFragment();
        viewPagerFragment.mainClickListener = onClickListener;
        // getIdentifier turns the drawable name into a resource id, and returns 0 when no drawable
        // has that name.
        int imgId = context.getResources().getIdentifier(image, "drawable", context.getPackageName());
        Bundle args = new Bundle();
        args.putString("textMessage", textMessage);
        args.putInt("imageId", imgId);
        args.putBoolean("buttonVisible", btnVisibility);
        args.putString("imageName", image);
        viewPagerFragment.setArguments(args);
        return viewPagerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        feel_better = getString(R.string.intro2_feel_better);
        from_any_place = getString(R.string.intro1_any_place);
        free = getString(R.string.intro4_free);

        mFontLight = FontsUtils.getMonserratLight (getActivity());
        mFontRegular = FontsUtils.getMonserratRegular (getActivity());
        mFontExtraBold = FontsUtils.getMonserratExtraBold (getActivity());

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sliderintrobuttonfragment, container, false);

        // Binding must happen before any @BindView field is used; the returned unbinder is
        // released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        intro_background.setBackgroundResource(getArguments().getInt("imageId"));

        tv.setTypeface(mFontRegular);
        tv2.setTypeface(mFontRegular);

        String textMessage = getArguments().getString("textMessage");

        boolean buttonVisiblity = getArguments().getBoolean("buttonVisible");

        // Default text is the message rendered from HTML; it is replaced only when a marker phrase
        // is found.
        Spannable spannedText = new SpannableString(Html.fromHtml(textMessage));
        String imageName = getArguments().getString("imageName");
        // Markers are tried in this order and only the first match is styled, on its first
        // occurrence. Example: a marker starting at index 10 with 14 characters gives the span 10
        // to 24 of the raw message.
        if (textMessage.contains(from_any_place)) {
            FirebaseCrashlytics.getInstance().log("Contains " + from_any_place);
            spannedText = Utils.spannabletext(textMessage, textMessage.indexOf(from_any_place), textMessage.indexOf(from_any_place) + from_any_place.length(), "monserrat-extra-bold", mFontExtraBold, SliderIntroButtonFragment.class);
        } else if (textMessage.contains(feel_better)) {
            FirebaseCrashlytics.getInstance().log("Contains " + feel_better);
            spannedText = Utils.spannabletext(textMessage, textMessage.indexOf(feel_better), textMessage.indexOf(feel_better) + feel_better.length(), "monserrat-extra-bold", mFontExtraBold, SliderIntroButtonFragment.class);
        } else if (textMessage.contains(free)) {
            FirebaseCrashlytics.getInstance().log("Contains " + free);
            spannedText = Utils.spannabletext(textMessage, textMessage.indexOf(free), textMessage.indexOf(free) + free.length(), "monserrat-extra-bold", mFontExtraBold, SliderIntroButtonFragment.class);
        }

        if (buttonVisiblity) {
            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons pass the clicked view, so the shared listener can tell them
                    // apart by that view; clicks are dropped if no listener was given.
                    if (SliderIntroButtonFragment.this.mainClickListener != null)
                        if (v != null)
                            mainClickListener.onClick(v);
                }
            });
            login_slider_desc.setTypeface(mFontLight);
            btnLogin.setTypeface(mFontRegular);
            // OR adds the underline while keeping the paint flags already set.
            btnLogin.setPaintFlags(btnLogin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            btnRegistro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SliderIntroButtonFragment.this.mainClickListener != null)
                        if (v != null)
                            mainClickListener.onClick(v);

                }
            });
            btnRegistro.setTypeface(mFontRegular);

            // There are three modes. Web activation relabels registration and shows both buttons.
            // Login-in-registration relabels it as login and hides the separate login link.
            // Otherwise both show unless EsconderRegistro equals "1".
            if (GeneralConfiguration.Data.getIntroWebActivada()) {
                btnRegistro.setText(R.string.activar_usuario);
                btnRegistro.setVisibility(View.VISIBLE);
                btnLogin.setVisibility(View.VISIBLE);
            } else if (GeneralConfiguration.Data.getLoginenBotonRegistro()) {
                btnRegistro.setText(R.string.login);
                btnRegistro.setVisibility(View.VISIBLE);
                btnLogin.setVisibility(View.GONE);
                login_slider_desc.setText(R.string.intro4_2_LoginBotonRegistro);
            } else {
                btnRegistro.setVisibility(View.VISIBLE);
                btnLogin.setVisibility(View.VISIBLE);
                if (GeneralConfiguration.Data.getEsconderRegistro().equals("1")) {
                    btnRegistro.setVisibility(View.GONE);
                }
            }

            // Button slides show the message in tv2 beside the login row.
            login_linear.setVisibility(View.VISIBLE);
            tv2.setVisibility(View.VISIBLE);
            tv.setVisibility(View.GONE);
            tv2.setText(spannedText);
        } else {
            // Non-button slides use tv; the buttons are INVISIBLE rather than GONE, so they still
            // take up layout space.
            login_linear.setVisibility(View.INVISIBLE);
            btnRegistro.setVisibility(View.INVISIBLE);
            tv2.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
            tv.setText(spannedText);
        }

        // Runs after the text is set, so the term replacement applies to the final text of both
        // views.
        replaceTerminoEspecialidad();

        return view;
    }

    private void replaceTerminoEspecialidad() {
        if (KeyTranslateManager.isEspecialidadTermino()) {
            KeyTranslateManager.replaceTerminoTextView(tv, "intro3");
            KeyTranslateManager.replaceTerminoTextView(tv2, "intro3");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView once the view is gone.
        unbinder.unbind();
    }
}
