/*
 * Draws one measure as a value inside a circle placed along a horizontal scale between its lower
 * and upper limits. setMeasure stores the limits and value and fills the texts; the circle
 * position is computed in showCircleResultForMeasure, which runs on each global layout pass so
 * that view widths are known. A value outside the limits moves the circle to the matching end and
 * switches to the vitals_circle_red drawable and a fixed text colour, saving the normal styling
 * first so it can be restored if a later measure falls back in range.
 */
package com.beldero.beldero1.vitals;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.beldero.beldero1.R;
import com.galviren.library.domain.VitalsMeasure;

public class VitalsResultadosGraficoMixFragment extends Fragment {

    TextView textMaxLimit, textMinLimit, textData, textMeasureTitle;
    LinearLayout greenLine, leftLine, rightLine;
    RelativeLayout circle;
    ImageView linearLimitMark;
    /**
     * maxLimit, minLimit and data stay null until setMeasure runs, and showCircleResultForMeasure
     * unboxes them, so setMeasure must come before the first layout pass.
     */
    Float maxLimit, minLimit, data,max;
    Float min = 0f;
    private Drawable circleNormalBackground;
    private ColorStateList dataNormalColors;
    /**
     * True while the out-of-range styling is applied; it makes the save of the normal styling
     * happen once and the restore happen only after a save.
     */
    private boolean showingOutOfRange = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_vitals_resultados_graphic_mix_fragment, container, false);
        initControls(view);

        ViewTreeObserver vto = view.getViewTreeObserver();
        // The listener fires on each layout of the hierarchy, not just once, so the circle
        // position follows later measures and size changes when the views lay out again.
        vto.addOnGlobalLayoutListener(() -> {
            showCircleResultForMeasure();
        });

        return view;
    }

    public void initControls(View v) {
        this.textMaxLimit = (TextView) v.findViewById(R.id.textMaxLimit);
        this.textMinLimit = (TextView) v.findViewById(R.id.textMinLimit);
        this.textData = (TextView) v.findViewById(R.id.textData);
        this.textMeasureTitle = (TextView)v.findViewById(R.id.textMeasureTitle);
        this.circle = (RelativeLayout) v.findViewById(R.id.circle);
        this.greenLine = (LinearLayout) v.findViewById(R.id.greenLine);
        this.linearLimitMark = (ImageView) v.findViewById(R.id.linearLimitMark);
        this.leftLine = (LinearLayout) v.findViewById(R.id.leftLine);
        this.rightLine = (LinearLayout) v.findViewById(R.id.rightLine);
    }

    @Override
    public void onInflate(@NonNull Context context, @NonNull AttributeSet attrs, @Nullable Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        TypedArray a = this.getActivity().obtainStyledAttributes(attrs, R.styleable.Vitals);
        a.recycle();
    }

    private void setData(Float data) {
        this.data = data;
        // The value is rounded to the nearest whole number before formatting, so 7.6 shows as 08.
        String dataValueText = getParseMeasureValue(Math.round(data));
        this.textData.setText(dataValueText);
    }

    public void setTextMeasureTitle(int idText,String color){
        this.textMeasureTitle.setText(idText);
        // An empty colour keeps the layout's colours; otherwise the title and the value text both
        // take it.
        if(!color.isEmpty()) {
            textMeasureTitle.setTextColor(Color.parseColor(color));
            textData.setTextColor(Color.parseColor(color));
        }
    }

    public void setMeasure(VitalsMeasure measure) {
        maxLimit = measure.getMaxLimit();
        minLimit = measure.getMinLimit();
        max = measure.getMax();
        min = measure.getMin();
        setData(measure.getData());
        // Limits are shown truncated toward zero, so 99.9 shows as 99.
        this.textMaxLimit.setText(maxLimit.intValue() + "");
        this.textMinLimit.setText(minLimit.intValue() + "");
    }

    public void setInvisibleTitle(){
        this.textMeasureTitle.setVisibility(View.GONE);
    }

    public void showCircleResultForMeasure() {
        float x;
        boolean inRangeLimit = data >= minLimit && data <= maxLimit;
        //If inRangeLimit
        if (inRangeLimit) {
            if (showingOutOfRange) {
                circle.setBackground(circleNormalBackground);
                textData.setTextColor(dataNormalColors);
                showingOutOfRange = false;
            }
            //Calculate porcentage of range limit that is the result and show the circle in the position
            int result_progress;
            double progress = 0;
            // Example: limits 60 and 100 with data 80 give progress 50; on a 400 px line the
            // circle's centre lands 200 px from the line's start.
            if(data - minLimit == 0){
                progress = 0;
            }else{
            progress = ((float)(data - minLimit)*100)/(maxLimit - minLimit);
            }
            //Set the position of the circle in the line depending of the position of the result
            if(progress == 0){
                x = (linearLimitMark.getX() + linearLimitMark.getWidth());
            }else{
                // Truncating to int and using integer division snaps the circle to whole percents
                // and pixels, so 33.9 percent is drawn at 33.
                result_progress = (int) progress;
                x = (greenLine.getX() + (greenLine.getMeasuredWidth() * result_progress / 100)-(circle.getWidth()/2));
            }
        }else{
            //If its not inRangeLimit, change color and move the circle to the exceeded limit
            if (!showingOutOfRange) {
                // Saved only on the first switch out of range, so a second out-of-range measure
                // does not overwrite the normal styling with the replacement one.
                circleNormalBackground = circle.getBackground();
                dataNormalColors = textData.getTextColors();
                showingOutOfRange = true;
            }
            circle.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.vitals_circle_red));
            textData.setTextColor(Color.parseColor("#ee6868"));
            boolean checkLeftLimit = data < minLimit;
            //Move the circle to the left limit
            if(checkLeftLimit){
                // Below the range the circle's left edge sits at leftLine's left edge; above it
                // the circle's right edge meets rightLine's right edge.
                x = (leftLine.getX());
            }else{

                //Move the circle to the right limit
                x = (rightLine.getX() + rightLine.getWidth() - circle.getWidth());
            }
        }
        circle.setX(x);

    }
    private String getParseMeasureValue(int value){
        // Negative values show as ?, and 0 to 9 get a leading zero, so 5 becomes 05 while 12 stays
        // 12.
        if (value < 0) {
            return "?";
        } else {
            String finalValue = String.valueOf(value);
            if (value < 10)
                finalValue = "0" + value;
            return finalValue;
        }
    }
}
