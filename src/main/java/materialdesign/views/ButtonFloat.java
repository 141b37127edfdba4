package materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round action button of the home screen; drawn as a plain button.
 */
public class ButtonFloat extends Button {

    public ButtonFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
