package materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The raised button of forms and intro pages; drawn as a plain button.
 */
public class ButtonRectangle extends Button {

    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
