/*
 * A fragment that draws one vitals value as a circle marker on a two-segment horizontal bar, with
 * the upper limit shown as a label over a limit mark. The host calls setMeasure to store the
 * value, range and limits and to write the texts. showCircleResultForMeasure then runs on every
 * global layout pass, because the marker position depends on view widths that are only known after
 * layout. isGreenToRed comes from the XML attribute read in onInflate and decides which side of
 * the limit counts as good. setMeasure has to run before the first layout pass, because
 * positioning unboxes data and the limits. hideGraph switches to a value-only display and stops
 * later repositioning.
 */
package com.beldero.beldero1.vitals;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.beldero.beldero1.R;
import com.beldero.beldero1.utils.VitalsMeasuresUtil;
import com.galviren.library.domain.VitalsMeasure;
import com.galviren.library.domain.VitalsMeasureType;

import java.text.DecimalFormat;

public class VitalsResultadosGraficoSimpleFragment extends Fragment {

    /**
     * Full range of the measure; min starts at 0 until setMeasure replaces it with the measure's
     * own minimum.
     */
    Float max;
    Float min = 0F;
    Float data;
    Float minLimit;
    Float maxLimit;
    Boolean isGreenToRed;
    /**
     * Set by hideGraph; once true, every later layout callback returns before touching the bar.
     */
    boolean hideGraph;

    TextView textMaxLimit;
    TextView textData;
    TextView textMeasureTitle;
    RelativeLayout circle;
    ImageView linearLimitMark;
    LinearLayout leftLine;
    LinearLayout rightLine;
    FrameLayout principalFrame;
    LinearLayout linearLimit;
    TextView textDesc;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public VitalsResultadosGraficoSimpleFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_vitals_resultados_graphic_simple_fragment, container, false);
        initControls(view);
        // The listener stays registered, so the circle is recomputed on each layout pass; before
        // the first pass the widths are 0 and the position would collapse to the bar start.
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            showCircleResultForMeasure();
        });
        return view;
    }

    private void initControls(View v) {
        textMaxLimit = v.findViewById(R.id.textMaxLimit);
        textData = v.findViewById(R.id.textData);
        textMeasureTitle = v.findViewById(R.id.textMeasureTitle);
        circle = v.findViewById(R.id.circle);
        linearLimitMark = v.findViewById(R.id.linearLimitMark);
        leftLine = v.findViewById(R.id.leftLine);
        rightLine = v.findViewById(R.id.rightLine);
        principalFrame = v.findViewById(R.id.principalFrame);
        linearLimit = v.findViewById(R.id.linearLimit);
        textDesc = v.findViewById(R.id.textDesc);
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        // Reads index 0 of the Vitals styleable as the direction flag, defaulting to false when
        // the attribute is absent.
        TypedArray typedArray = getActivity().obtainStyledAttributes(attrs, R.styleable.Vitals);
        isGreenToRed = typedArray.getBoolean(0, false);
        typedArray.recycle();
    }

    /**
     * Keeps the raw value for later positioning and colour checks, and shows its formatted text.
     */
    private void setData(Float data, Boolean decimal) {
        this.data = data;
        String stData = getParseMeasureValue(data, decimal);
        textData.setText(stData);
    }

    public void setMeasure(VitalsMeasure measure) {
        maxLimit = measure.getMaxLimit();
        minLimit = measure.getMinLimit();
        max = measure.getMax();
        min = measure.getMin();
        setData(measure.getData(), false);
        // The type decides the final format: CARGA_TRABAJO_CARDIACO shows the limit with
        // Float.toString and the value with two decimals, while other types truncate the limit to
        // an int and show the value without decimals.
        if (measure.getType() == VitalsMeasureType.CARGA_TRABAJO_CARDIACO) {
            textMaxLimit.setText(maxLimit.toString());
            setData(measure.getData(), true);
        } else {
            textMaxLimit.setText(Integer.valueOf(maxLimit.intValue()).toString());
            setData(measure.getData(), false);
        }

        // For VARIABILIDAD_FRECUENCIA_CARDIACA the bar is split 3:7 between the left and right
        // segments instead of the layout's own weights.
        if (measure.getType() == VitalsMeasureType.VARIABILIDAD_FRECUENCIA_CARDIACA) {
            LinearLayout.LayoutParams paramsL = (LinearLayout.LayoutParams) leftLine.getLayoutParams();
            paramsL.weight = 3;
            leftLine.setLayoutParams(paramsL);

            LinearLayout.LayoutParams paramsR = (LinearLayout.LayoutParams) rightLine.getLayoutParams();
            paramsR.weight = 7;
            rightLine.setLayoutParams(paramsR);
        }
    }

    public void showCircleResultForMeasure() {
        if(hideGraph) return;
        // setear x y en circle
        boolean measureData = !(isGreenToRed && data > maxLimit || !isGreenToRed && data < maxLimit); // false = red, true = green
        // The green drawable goes on the segment that counts as good: left in green-to-red mode,
        // right otherwise.
        if (isGreenToRed)
            leftLine.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.vitals_shape_linear_left_green));
        else
            rightLine.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.vitals_shape_linear_right_green));


        if (!measureData) {// para pintar en rojo
            circle.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.vitals_circle_red));
            textData.setTextColor(Color.parseColor("#ee6868"));
        }

        Float x = 0F;
        if (isGreenToRed) {
            if (measureData) {
                // Position on the left segment as a share of min..maxLimit; with min 0, maxLimit
                // 100, data 50 and a width of 400, percentage is 50 and x is 200, so the circle's
                // right edge lands 200px into the segment. A value below min gives a negative x
                // and pins the circle to the start.
                double percentage = ((data - min) * 100) / (maxLimit - min);
                x = (float) ((int) (leftLine.getWidth() * percentage) / 100);
                if (x < 0) // fuera de rango: al inicio de la barra
                    x = leftLine.getX();
                else
                    x = leftLine.getX() + x - circle.getWidth();
            } else {
                // Position on the right segment as a share of maxLimit..max; with maxLimit 100,
                // max 200, data 150 and a width of 300, percentage is 50 and the circle's left
                // edge sits 150px into the segment.
                double percentage = ((data - maxLimit) * 100) / (max - maxLimit);
                x = (float) ((int) (rightLine.getWidth() * percentage) / 100);
                if (x < 0) // fuera de rango: al final de la barra
                    x = rightLine.getX() + rightLine.getWidth() - circle.getWidth();
                else
                    x = rightLine.getX() + x;
            }
        } else {
            // Single scale over the whole bar width; with data 60, max 120 and widths 200 + 200 +
            // 10, percentage is 50 and x is (int) 205, measured from the left segment's start.
            double percentage = (((data * 100) / max));
            x = (float) (int) (percentage * (leftLine.getWidth() + rightLine.getWidth() + linearLimitMark.getWidth()) / 100.0);
            x = leftLine.getX() + x;
        }
        circle.setX(x);
        // Places the limit label one mark-width to the left of the mark.
        textMaxLimit.setX(linearLimitMark.getX() - linearLimitMark.getWidth());
    }

    /**
     * A negative value shows "?". In decimal mode 3.14159 becomes "3.14". Otherwise values under
     * 10 get a leading "0" before Float.toString (7.5 gives "07.5"), and larger values are rounded
     * (72.6 gives "73").
     */
    private String getParseMeasureValue(Float data, Boolean decimal) {
        if (data < 0) {
            return "?";
        }
        if (decimal) {
            return String.valueOf(new DecimalFormat("0.00").format(data));
        } else {
            return data < 10F ? "0" + data : String.valueOf(Math.round(data));
        }
    }


    /*Oculta toda la grafica y muestra solo el valor*/
    public void hideGraph(int edad) {

        // Hides both the bar frame and the limit row and shows the description in their place.
        principalFrame.setVisibility(View.GONE);
        linearLimit.setVisibility(View.GONE);
        textDesc.setVisibility(View.VISIBLE);
        // Raised here so that pending and later layout callbacks stop repositioning the hidden
        // circle.
        hideGraph = true;

        // Colours the value by VitalsMeasuresUtil.isAgeWarning for this age and the stored data,
        // so setMeasure must have run first.
        if(VitalsMeasuresUtil.isAgeWarning(edad, data)){
            textData.setTextColor(Color.parseColor("#ee6868"));
        } else {
            textData.setTextColor(Color.parseColor("#96ca98"));
        }
    }
}
