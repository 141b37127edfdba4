/*
 * Shows a bottom sheet after a vitals exam that picks one of three layouts from the exam result,
 * stretches itself to nearly the window size and offers navigation onward. onCreateDialog stores
 * the login info and defers the sizing to the show event. onCreateView picks the layout, and
 * initControls fills in text and click handlers from the same resultExam and the general-medicine
 * price. The caller must assign resultExam before the view is built, and the price checks rely on
 * loginInfo being set in onCreateDialog, which the dialog fragment lifecycle runs before
 * onCreateView.
 */
package com.beldero.beldero1.vitals;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.beldero.beldero1.R;
import com.beldero.beldero1.ui.HomeActivity;
import com.beldero.beldero1.ui.SpecialtyActivity;
import com.beldero.beldero1.utils.VitalsMeasuresUtil;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.domain.VitalsExamResult;

public class VitalsCallToActionFragment extends BottomSheetDialogFragment {

    /**
     * Exam whose measures decide layout, text and extras; it is read with no null check in
     * onCreateView, initControls and goToHome, so it must be set before the sheet is shown.
     */
    public VitalsExamResult resultExam;

    /**
     * Key used both to look up the price and as the specialty extra sent to HomeActivity.
     */
    private final String MEDICINA_GENERAL = "Medicina General";
    private LoginInfo loginInfo;


    /**
     * Inflates the normal layout first and replaces it when a warning applies; the pressure check
     * runs first, so an exam with both pressure and other warnings gets the high-pressure layout.
     * initControls then looks its controls up in whichever root was kept.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_vitals_call_to_action_normal, container, false);

        if(VitalsMeasuresUtil.isPresionWarning(resultExam)) {
            root = inflater.inflate(R.layout.activity_vitals_call_to_action_presion_alta, container, false);
        }
        else if(VitalsMeasuresUtil.isOtherMeasuresWarning(resultExam)) {
            root = inflater.inflate(R.layout.activity_vitals_call_to_action_otros, container, false);
        }

        initControls(root);

        return root;
    }

    /**
     * Fetches the login info here, ahead of onCreateView, so the price checks in initControls have
     * it; the sizing waits for the show listener so it acts on the dialog as shown.
     */
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        loginInfo = LoginInfoApp.getInstance().getLoginInfo();

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setOnShowListener((DialogInterface.OnShowListener) dialog1 ->
                setupFullHeight((BottomSheetDialog) dialog1));
        // Together with the transparent sheet color in setupFullHeight, this leaves only the
        // inflated layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    /**
     * Sizes the sheet container from getWindowHeight and getWindowWidth and expands it so it opens
     * fully; the size is only changed when the container already has layout params.
     */
    private void setupFullHeight(BottomSheetDialog bottomSheetDialog) {
        FrameLayout bottomSheet = (FrameLayout) bottomSheetDialog.findViewById(R.id.design_bottom_sheet);

        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

        int windowHeight = getWindowHeight();
        int windowWidth = getWindowWidth();

        if (layoutParams != null) {
            layoutParams.height = windowHeight;
            layoutParams.width = windowWidth;
        }

        bottomSheet.setBackgroundColor(Color.TRANSPARENT);
        bottomSheet.setLayoutParams(layoutParams);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private int getWindowHeight() {
        // Calculate window height for fullscreen use
        float footerPixels = 400;
        float pixelsPerDp = getContext().getResources().getDisplayMetrics().density;
        // Divides the fixed 400 by the density; at density 2.0 this is 200, so a 1920-pixel-high
        // display gives 1720.
        int footerPixelsDp = (int) (footerPixels / pixelsPerDp);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels - footerPixelsDp;

        return height;
    }

    private int getWindowWidth() {
        // Calculate window width for fullscreen use
        float footerPixels = 120;
        float pixelsPerDp = getContext().getResources().getDisplayMetrics().density;
        // Same reduction with 120: at density 3.0 it is 40, so a 1080-pixel-wide display gives
        // 1040; the cast truncates, so 120 / 2.625 = 45.7 becomes 45.
        int footerPixelsDp = (int) (footerPixels / pixelsPerDp);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels - footerPixelsDp;

        return width;
    }

    /**
     * After wiring the close arrow and main button, only the first matching branch runs, chosen
     * from the two warnings, the free pressure-appointment flag and whether the price is zero.
     */
    private void initControls(View v) {

        ImageView btnClose = (ImageView) v.findViewById(R.id.close_arrow);
        btnClose.setOnClickListener(view -> dismiss());

        Button btnAgendar = (Button) v.findViewById(R.id.btnNext);
        btnAgendar.setOnClickListener(v1 -> goToHome());

        boolean catPresion = VitalsMeasuresUtil.isPresionWarning(resultExam);
        boolean otherMeasures = VitalsMeasuresUtil.isOtherMeasuresWarning(resultExam);

        boolean ofrecerCitaGratisPresion = resultExam.getValidacionesVitals().OfrecerCitaGratisPresion;
        // Read-only here means the general-medicine price is zero.
        boolean soloLectura = !isValidatePrice();

        // A pressure warning with a free offer or a zero price keeps the layout text unchanged.
        if(catPresion && (ofrecerCitaGratisPresion || soloLectura)) {
            //Presion Alta
        }
        else if(catPresion && !ofrecerCitaGratisPresion && !soloLectura) {
            //Costo de Consulta
            TextView textCitaSinCosto = (TextView) v.findViewById(R.id.textCitaSinCosto);
            // Paid pressure case: fills the cost message with the raw price string.
            String mensaje = String.format(getString(R.string.vitals_call_to_action_costo), getPriceAndCurrency());
            textCitaSinCosto.setText(mensaje);
        }
        else if (!catPresion && !otherMeasures) {

            // No warnings, normal layout: this second button opens specialty selection.
            Button btnAgendarCita = (Button) v.findViewById(R.id.btnNextSchedule);
            btnAgendarCita.setOnClickListener(v1 -> goToSchedule());
        }
        else if(!catPresion && otherMeasures && !soloLectura) {
            //benefits
            TextView textPrecioMoneda = (TextView) v.findViewById(R.id.textPrecioMoneda);
            // Uses the layout's own text as the format pattern, so that text must hold a
            // placeholder for the price.
            String priceDesc = String.format(textPrecioMoneda.getText().toString(),
                                             getPriceAndCurrency());

            textPrecioMoneda.setText(priceDesc);
        }
        else if(!catPresion && otherMeasures && soloLectura) {
            //only read
            TextView textPrecioMoneda = (TextView) v.findViewById(R.id.textPrecioMoneda);
            // With a zero price the price text is replaced by a fixed message.
            textPrecioMoneda.setText(R.string.vitals_call_action_desc2_red);
        }
    }

    /**
     * Starts SpecialtyActivity with no extras; the sheet is not dismissed here.
     */
    private void goToSchedule() {
        Intent intent;

        intent = new Intent(getContext(), SpecialtyActivity.class);
        getActivity().startActivity(intent);
    }


    private void goToHome() {
        Intent intent;

        intent = new Intent(getContext(), HomeActivity.class);

        intent.putExtra("fromVitals", true);
        intent.putExtra("paraEspecialidad", MEDICINA_GENERAL);

        // The forced no-charge flag is added only when the exam both offers a free pressure
        // appointment and shows a pressure warning.
        if (resultExam.getValidacionesVitals().OfrecerCitaGratisPresion &&
                VitalsMeasuresUtil.isPresionWarning(resultExam)) {
            intent.putExtra("nocobrar_forzado", true);
        }
        getActivity().startActivity(intent);
    }

    private Boolean isValidatePrice() {
        // Compares the price as text, so only the exact string "0" counts as no price; any other
        // text counts as priced.
        return !loginInfo.getCurrentSpecialty(MEDICINA_GENERAL).precioHub.equals("0");
    }

    private String getPriceAndCurrency() {
        // Returns the price text as stored, with no formatting, for insertion into the messages.
        return loginInfo.getCurrentSpecialty(MEDICINA_GENERAL).precioHub;
    }
}
