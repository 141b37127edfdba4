/*
 * Lists every key of the bundle under "DFX_BUNDLE_KEY" in the host intent as a label plus an
 * editable text field. Each edit is written back into that same bundle as a string. The bundle
 * changes in place, and its values stay text, matching the strings BundleUtils puts in and reads
 * back.
 */
package com.beldero.beldero1.vitals;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.TreeSet;

/**
 * Edits the DFX pipe's runtime parameters that the measurement screen sent under
 * "DFX_BUNDLE_KEY" (see BundleUtils): one text field per parameter.
 */
public class DfxPipeConfigurationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the intent has no such bundle, the keySet call below throws on null.
        final Bundle runtimeBundle = requireActivity().getIntent().getBundleExtra("DFX_BUNDLE_KEY");
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // The TreeSet sorts the keys alphabetically, so the fields keep a stable order whatever
        // order the bundle yields.
        for (final String key : new TreeSet<>(runtimeBundle.keySet())) {
            TextView label = new TextView(getContext());
            label.setText(key);
            list.addView(label);
            EditText value = new EditText(getContext());
            // The text is set before the watcher is added, so filling the field does not write the
            // bundle.
            value.setText(runtimeBundle.getString(key));
            value.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every keystroke stores the field's full current text. Clearing the field
                    // stores an empty string rather than removing the key.
                    runtimeBundle.putString(key, s.toString());
                }
            });
            list.addView(value);
        }
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(list);
        return scrollView;
    }
}
