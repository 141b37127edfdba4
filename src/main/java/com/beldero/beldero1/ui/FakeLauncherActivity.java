/*
 * Activity that inherits all of its behavior from KioskModeBaseActivity and adds none.
 */
package com.beldero.beldero1.ui;

import com.beldero.beldero1.kiosk.ui.KioskModeBaseActivity;

public class FakeLauncherActivity extends KioskModeBaseActivity {
}
