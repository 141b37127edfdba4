package materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Base of the project's material buttons, named by class in layouts: a platform button.
 */
public class Button extends android.widget.Button {

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
