/*
 * Shows the results of one vitals exam, or lets the user page through a list of past exams.
 * onCreate checks the login, reads either a single VitalsExamResult or a history list plus index
 * from the intent extras, binds the views, and then fills them. Each measure type is looked up in
 * resultExam and handed to a fragment placed in the layout, the date is formatted and the quality
 * banner is set. In history mode the arrows replace resultExam with another list entry and refill
 * the same views, and the main button opens the graphs screen instead of the call to action.
 */
package com.beldero.beldero1.vitals;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.beldero.beldero1.R;
import com.beldero.beldero1.kiosk.ui.KioskModeBaseActivity;
import com.beldero.beldero1.ui.HomeActivity;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.VitalsExamResult;
import com.galviren.library.domain.VitalsMeasure;
import com.galviren.library.domain.VitalsMeasureType;
import com.galviren.library.service.source.VitalsHistory;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.List;

public class VitalsResultadosActivity extends KioskModeBaseActivity {


    @BindView(R.id.linearResultadosResumen)
    LinearLayout linearResultadosResumen;
    @BindView(R.id.linearBack)
    LinearLayout linearBack;
    @BindView(R.id.txtDate)
    TextView txtDate;
    @BindView(R.id.textCalidadMedicion)
    TextView textCalidadMedicion;
    @BindView(R.id.btnCallToAction)
    Button btnCallToAction;
    @BindView(R.id.imgLeft)
    ImageView imgLeft;
    @BindView(R.id.imgRight)
    ImageView imgRight;

    /**
     * True only when the intent carries isHistory set to true; it decides whether paging is shown
     * and what the main button does.
     */
    private Boolean isHistory = false;
    private List<VitalsHistory> listHistory;
    /**
     * Position in listHistory of the exam on screen; stays 0 when indexExam is absent and is kept
     * inside the list by the arrow visibility rules.
     */
    private int examResultIndex = 0;
    private LoginInfo loginInfo;
    private VitalsExamResult resultExam;
    /**
     * Quality text, colours and banner background as the layout first shows them, captured once so
     * setCalidadMedicion can restore them after paging from a BAJA or MEDIA exam to one of another
     * quality.
     */
    private CharSequence defaultCalidadText;
    private ColorStateList defaultCalidadTextColors;
    private Drawable defaultResumenBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vitals_resultados);
        // With no login the activity finishes and returns before binding, so the extras and views
        // below are never touched.
        if (validateLoginInfo()) return;
        // Extras are read before the views are filled because initControls needs resultExam; the
        // intent must supply either resultExam or isHistory together with listVitalsHistory.
        getExtraDataInfo();
        ButterKnife.bind(this);
        initControls();
    }

    private void getExtraDataInfo() {
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("isHistory")) {
                isHistory = getIntent().getExtras().getBoolean("isHistory");
                // The list arrives as a Serializable extra cast without a check; the chosen entry
                // is converted to a VitalsExamResult so both modes feed the same display code.
                listHistory = (List<VitalsHistory>) getIntent().getExtras().getSerializable("listVitalsHistory");
                if (getIntent().getExtras().containsKey("indexExam")) {
                    examResultIndex = getIntent().getExtras().getInt("indexExam");
                }
                resultExam = listHistory.get(examResultIndex).toVitalsExamResult();
            } else {
                resultExam = (VitalsExamResult) getIntent().getExtras().get("resultExam");
            }
        }
    }

    private boolean validateLoginInfo() {
        loginInfo = super.validarLoginInfo();
        if (loginInfo == null) {
            finish();
            return true;
        }
        return false;
    }

    private void initControls() {

        linearBack.setOnClickListener(view -> goToHome());

        setupResultExamControls();
        // The defaults are read after the first fill but before the first setCalidadMedicion call,
        // the only step that changes these views, so they hold the layout's own values.
        defaultCalidadText = textCalidadMedicion.getText();
        defaultCalidadTextColors = textCalidadMedicion.getTextColors();
        defaultResumenBackground = linearResultadosResumen.getBackground();
        setCalidadMedicion();

        if(isHistory)
            setHistoryControls();
    }

    private void setupResultExamControls() {
        // PRESION_SISTOLICA and PRESION_DIASTOLICA get a title in the layout's colour, since the
        // colour rule in setFragmentMeasureMixInfo only applies to INDICE_STRESS_MENTAL;
        // FRECUENCIA_CARDIACA and RESPIRACION pass text id 0 and hide the title, and EDAD_PIEL
        // goes to the simple fragment with its graph hidden.
        setFragmentMeasureMixInfo(R.id.measureSistolica, getMeasureType(VitalsMeasureType.PRESION_SISTOLICA), R.string.vitals_resultados_presion_sistolica, true);
        setFragmentMeasureMixInfo(R.id.measureDiastolica, getMeasureType(VitalsMeasureType.PRESION_DIASTOLICA), R.string.vitals_resultados_presion_diastolica, true);
        setFragmentMeasureMixInfo(R.id.measureFrecuencia, getMeasureType(VitalsMeasureType.FRECUENCIA_CARDIACA), 0, false);
        setFragmentMeasureMixInfo(R.id.measureRespiracion, getMeasureType(VitalsMeasureType.RESPIRACION), 0, false);
        setFragmentMeasureMixGradientInfo(R.id.measureStress, getMeasureType(VitalsMeasureType.INDICE_STRESS_MENTAL), getStressTextId(getMeasureType(VitalsMeasureType.INDICE_STRESS_MENTAL)), true);
        setFragmentMeasureSimpleInfo(R.id.measurePiel, getMeasureType(VitalsMeasureType.EDAD_PIEL), true);
        // Day/month/year followed by a 12-hour time and an AM/PM marker.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
        txtDate.setText(format.format(resultExam.getExamDate()));
        // Arrows are refreshed on every fill, including after paging, so their visibility follows
        // examResultIndex.
        if (isHistory) {
            setupHistoryArrows();
        }
    }

    private void setupHistoryArrows() {
        // With three entries, index 0 shows only the right arrow, index 1 shows both and index 2
        // only the left; a single entry hides both. Hiding the arrow at each end is what keeps
        // onClickLeft and onClickRight inside the list.
        if (listHistory.size() == 1) {
            imgLeft.setVisibility(View.GONE);
            imgRight.setVisibility(View.GONE);
        } else if (examResultIndex == 0) {
            imgLeft.setVisibility(View.GONE);
            imgRight.setVisibility(View.VISIBLE);
        } else if (examResultIndex < (listHistory.size() -1)) {
            imgLeft.setVisibility(View.VISIBLE);
            imgRight.setVisibility(View.VISIBLE);
        } else {
            imgLeft.setVisibility(View.VISIBLE);
            imgRight.setVisibility(View.GONE);
        }
    }

    private void setHistoryControls() {
        btnCallToAction.setText(R.string.vitals_history_show_graphics);
    }

    /**
     * Only BAJA and MEDIA change the colors and text. Any other quality restores the ones shown at
     * start.
     */
    private void setCalidadMedicion() {
        switch (resultExam.getQuality()) {
            case BAJA:
                qualityChangeColor();
                textCalidadMedicion.setText(R.string.vitals_quality_baja);
                break;
            case MEDIA:
                qualityChangeColor();
                textCalidadMedicion.setText(R.string.vitals_quality_media);
                break;
            default:
                linearResultadosResumen.setBackground(defaultResumenBackground);
                textCalidadMedicion.setTextColor(defaultCalidadTextColors);
                textCalidadMedicion.setText(defaultCalidadText);
                break;
        }
    }

    private int getStressTextId(VitalsMeasure measure) {
        // Bands are closed on the right: up to 2, above 2 to 3, above 3 to 4, above 4 to 5, and
        // anything above 5 falls through to the last label; for example 3.5 gives
        // vitals_resultados_stress_productivo and 2.0 gives vitals_resultados_stress_muy_relajado.
        if (measure.getData() <= 2) {
            return R.string.vitals_resultados_stress_muy_relajado;
        } else if (measure.getData() > 2 && measure.getData() <= 3) {
            return R.string.vitals_resultados_stress_relajado;
        } else if (measure.getData() > 3 && measure.getData() <= 4) {
            return R.string.vitals_resultados_stress_productivo;
        } else if (measure.getData() > 4 && measure.getData() <= 5) {
            return R.string.vitals_resultados_stress_vigilante;
        }
        return R.string.vitals_resultados_stress_sobrecargado;
    }

    private void qualityChangeColor() {
        linearResultadosResumen.setBackgroundColor(Color.parseColor("#f7a0a0"));
        textCalidadMedicion.setTextColor(Color.parseColor("#ee6868"));
    }

    private void setFragmentMeasureMixInfo(int fragmentId, VitalsMeasure measure, int textId, boolean showTextMeasure) {
        // Each measure is drawn by a fragment declared in the layout under fragmentId; the cast
        // assumes that fragment is a VitalsResultadosGraficoMixFragment.
        VitalsResultadosGraficoMixFragment fragment = (VitalsResultadosGraficoMixFragment) this.getSupportFragmentManager().findFragmentById(fragmentId);
        fragment.setMeasure(measure);
        if (showTextMeasure) {
            String color = "";
            String colorText = "";
            // Only INDICE_STRESS_MENTAL picks a colour; every other type passes an empty string,
            // which setTextMeasureTitle takes as keep the current colours.
            if(measure.getType() == VitalsMeasureType.INDICE_STRESS_MENTAL){
                if(measure.getData() < 2){
                    colorText = "#96ca98";
                }else if(measure.getData() > 2 && measure.getData() <= 3){
                    colorText = "#96ca98";
                }else if (measure.getData() > 3 && measure.getData() <= 4){
                    colorText = "#e2911b";
                }else if (measure.getData() > 4){
                    colorText = "#ee6868";
                }
                color = colorText;
            }
            fragment.setTextMeasureTitle(textId,color);
        } else {
            fragment.setInvisibleTitle();
        }
    }

    private void setFragmentMeasureMixGradientInfo(int fragmentId, VitalsMeasure measure, int textId, boolean showTextMeasure) {
        VitalsResultadosGraficoMixGradientFragment fragment = (VitalsResultadosGraficoMixGradientFragment) this.getSupportFragmentManager().findFragmentById(fragmentId);
        fragment.setMeasure(measure);
        if (showTextMeasure) {
            String colorTextMeasureTitle = "";
            String color = "";
            String colorText = "";
            // For INDICE_STRESS_MENTAL the value picks a circle name and a matching title colour:
            // up to 3 gives GREEN, above 3 to 4 YELLOW, above 4 RED; for example 4.2 gives RED.
            if(measure.getType() == VitalsMeasureType.INDICE_STRESS_MENTAL){
                if(measure.getData() <= 2){
                    color = "GREEN";
                    colorText = "#96ca98";
                }else if(measure.getData() > 2 && measure.getData() <= 3){
                    color = "GREEN";
                    colorText = "#96ca98";
                }else if (measure.getData() > 3 && measure.getData() <= 4){
                    color = "YELLOW";
                    colorText = "#e2911b";
                }else if (measure.getData() > 4){
                    color = "RED";
                    colorText = "#ee6868";
                }
                colorTextMeasureTitle = colorText;
            }
            // The gradient fragment reads colorCircle each time it repositions its circle, so it
            // has to be assigned here before that happens.
            fragment.colorCircle = color;
            fragment.setTextMeasureTitle(textId, colorTextMeasureTitle);

        } else {
            fragment.setInvisibleTitle();
        }
    }

    private void setFragmentMeasureSimpleInfo(int fragmentId, VitalsMeasure measure, Boolean hideGraph) {
        VitalsResultadosGraficoSimpleFragment fragment = (VitalsResultadosGraficoSimpleFragment) this.getSupportFragmentManager().findFragmentById(fragmentId);
        fragment.setMeasure(measure);
        if(hideGraph)
            fragment.hideGraph(resultExam.getValidacionesVitals().localAge);
    }

    private VitalsMeasure getMeasureType(VitalsMeasureType measureType) {
        // Returns the first measure of the requested type, or null when the exam has none of that
        // type.
        return resultExam.getMeasures().stream().filter(vitalsMeasure -> vitalsMeasure.getType() == measureType).findFirst().orElse(null);
    }

    private void goToHome() {
        // This activity is not finished here, only HomeActivity is started.
        Intent intent = new Intent(this, HomeActivity.class);
        this.startActivity(intent);
    }


    // region Events
    @Override
    public void onBackPressed() {
        goToHome();
    }

    @OnClick(R.id.img_back)
    void onClickBack() {
        goToHome();
    }

    @OnClick(R.id.btnCallToAction)
    void onClickCallToAction() {
        // History mode opens the graphs for the current exam; otherwise logins where
        // isMedicinaGeneal is true get the call-to-action sheet and all others go home.
        if (isHistory) {
            showGraphView();
        }else if (loginInfo.isMedicinaGeneal()) {
            goToCallToAction();
        } else {
            goToHome();
        }
    }

    @OnClick(R.id.imgLeft)
    void onClickLeft() {
        // Relies on setupHistoryArrows hiding this arrow at index 0; the refill below reruns it
        // for the new index, and setCalidadMedicion then applies or restores the quality styling
        // for the new exam.
        examResultIndex--;
        resultExam = listHistory.get(examResultIndex).toVitalsExamResult();
        setupResultExamControls();
        setCalidadMedicion();
    }

    @OnClick(R.id.imgRight)
    void onClickRight() {
        // Relies on the right arrow being hidden at the last index, as set by setupHistoryArrows
        // during the previous fill.
        examResultIndex++;
        resultExam = listHistory.get(examResultIndex).toVitalsExamResult();
        setupResultExamControls();
        setCalidadMedicion();
    }

    private void showGraphView(){
        Intent intent = new Intent(this, VitalsWebViewGraphics.class);
        // The graphs screen receives the whole list and the current index, under the same keys
        // this activity reads in history mode.
        intent.putExtra("indexExam", examResultIndex);
        intent.putExtra("listVitalsHistory", (Serializable)listHistory);
        startActivity(intent);
    }
    private void goToCallToAction() {
        VitalsCallToActionFragment callToActionFragment = new VitalsCallToActionFragment();
        // The exam is handed over through a field before show, so the sheet already holds it when
        // it is created.
        callToActionFragment.resultExam = resultExam;
        callToActionFragment.show(getSupportFragmentManager(), "exampleBottomSheet");
    }
    // end region
}
