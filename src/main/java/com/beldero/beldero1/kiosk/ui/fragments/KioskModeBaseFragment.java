/*
 * Empty subclass of the framework Fragment that adds no behavior of its own.
 */
package com.beldero.beldero1.kiosk.ui.fragments;

import android.app.Fragment;

public class KioskModeBaseFragment extends Fragment {
}
