package materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The flat button of the login form; drawn as a plain button.
 */
public class ButtonFlat extends Button {

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
