/*
 * Hosts the settings fragments. createIntent records which fragment class to show and which
 * activity class asked, and onCreate instantiates that fragment by name. On back the caller is
 * started again with this intent's extras. The fragments write into bundles taken from this
 * intent, and putExtras(getIntent()) carries those bundles back to the caller.
 */
package com.beldero.beldero1.vitals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.beldero.beldero1.kiosk.ui.KioskModeBaseActivity;

/**
 * The sample's settings screen. It shows the named settings fragment, which edits the bundle its
 * caller put in the intent; back hands the intent's extras to the caller's onNewIntent.
 */
public class SettingsActivity extends KioskModeBaseActivity {

    private static final String FRAGMENT_KEY = "fragment";
    private static final String CALLER_KEY = "caller";

    public static Intent createIntent(Context context, String fragmentClassName) {
        // The caller is recorded as the class of the given context, so that context must be the
        // activity to return to.
        return new Intent(context, SettingsActivity.class)
                .putExtra(FRAGMENT_KEY, fragmentClassName)
                .putExtra(CALLER_KEY, context.getClass().getName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first creation. After recreation the FragmentManager restores the fragment
        // itself, and replacing it here would swap in a fresh instance.
        if (savedInstanceState == null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), getIntent().getStringExtra(FRAGMENT_KEY));
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP with SINGLE_TOP brings back the caller instance already in the task and
        // delivers this intent to its onNewIntent, instead of creating a new instance.
        startActivity(new Intent().setClassName(this, getIntent().getStringExtra(CALLER_KEY))
                .putExtras(getIntent())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }
}
