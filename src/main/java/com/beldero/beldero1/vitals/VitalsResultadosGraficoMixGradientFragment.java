package com.beldero.beldero1.vitals;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.core.content.ContextCompat;

import com.beldero.beldero1.R;

/**
 * Same scale as the parent with its own layout. After placement, the circle's background is
 * replaced according to colorCircle.
 */
public class VitalsResultadosGraficoMixGradientFragment extends VitalsResultadosGraficoMixFragment {

    public String colorCircle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_vitals_resultados_graphic_mix_gradient_fragment, container, false);
        initControls(view);

        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(() -> {
            showCircleResultForMeasure();
        });

        return view;
    }

    /**
     * Placement repeats the parent's. The colorCircle step runs last, so it overrides the
     * out-of-range red. For example, data below minLimit in the GREEN band shows a green circle at
     * the left end.
     */
    @Override
    public void showCircleResultForMeasure() {
        float x;
        boolean inRangeLimit = data >= minLimit && data <= maxLimit;
        //If inRangeLimit
        if (inRangeLimit) {
            //Calculate porcentage of range limit that is the result and show the circle in the position
            int result_progress;
            double progress = 0;
            if(data - minLimit == 0){
                progress = 0;
            }else{
                progress = ((float)(data - minLimit)*100)/(maxLimit - minLimit);
            }
            //Set the position of the circle in the line depending of the position of the result
            if(progress == 0){
                x = (linearLimitMark.getX() + linearLimitMark.getWidth());
            }else{
                result_progress = (int) progress;
                x = (greenLine.getX() + (greenLine.getMeasuredWidth() * result_progress / 100)-(circle.getWidth()/2));
            }
        }else{
            //If its not inRangeLimit, change color and move the circle to the exceeded limit
            circle.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.vitals_circle_red));
            textData.setTextColor(Color.parseColor("#ee6868"));
            boolean checkLeftLimit = data < minLimit;
            //Move the circle to the left limit
            if(checkLeftLimit){
                x = (leftLine.getX());
            }else{

                //Move the circle to the right limit
                x = (rightLine.getX() + rightLine.getWidth() - circle.getWidth());
            }
        }
        circle.setX(x);
        //Change color of the circle
        if(!this.colorCircle.isEmpty()) {
            switch (this.colorCircle){
                case "GREEN":
                    circle.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.vitals_circle_green));
                    break;
                case "YELLOW":
                    circle.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.vitals_circle_yellow));
                    break;
                case "RED":
                    circle.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.vitals_circle_red));
                    break;

            }
        }
    }
}
