// Stand-in for angads25's LabeledSwitch (com.github.angads25:toggle is not served): a plain view
// that is on (green) or off (grey), turns over when clicked and then tells its listener.
package com.github.angads25.toggle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.angads25.toggle.interfaces.OnToggledListener;

public class LabeledSwitch extends View {

    private boolean on;
    private OnToggledListener onToggledListener;

    public LabeledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOn(false);
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
        setBackgroundColor(on ? 0xFF43A047 : 0xFFBDBDBD);
    }

    public void setOnToggledListener(OnToggledListener listener) {
        onToggledListener = listener;
    }

    @Override
    public boolean performClick() {
        setOn(!on);
        if (onToggledListener != null) onToggledListener.onSwitched(this, on);
        return super.performClick();
    }
}
