package materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The project's on/off switch, named by class in layouts: a platform Switch.
 */
public class Switch extends android.widget.Switch {

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
