// Stand-in for angads25's OnToggledListener (see LabeledSwitch).
package com.github.angads25.toggle.interfaces;

import com.github.angads25.toggle.LabeledSwitch;

public interface OnToggledListener {
    void onSwitched(LabeledSwitch toggleableView, boolean isOn);
}
