/*
 * Builds a form with one text field per entry of KEYS, each prefilled from the
 * "nura_sample_config" preferences. On Save every field is written back in one editor commit and
 * the screen closes.
 */
package com.beldero.beldero1.vitals;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.beldero.beldero1.kiosk.ui.KioskModeBaseActivity;

/**
 * The sample's server settings: the "nura_sample_config" keys the measurement screen reads. An
 * empty field removes its key, so the built-in value applies.
 */
public class ConfigActivity extends KioskModeBaseActivity {

    /**
     * This order sets the order of the fields on screen. It also sets the order of the fields
     * array, which the save loop indexes in step with KEYS.
     */
    private static final String[] KEYS = {"rest_server_key", "ws_server_key", "partner_id_key", "license_key", "study_id_key"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences preferences = getSharedPreferences("nura_sample_config", MODE_PRIVATE);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText[] fields = new EditText[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            fields[i] = new EditText(this);
            fields[i].setHint(KEYS[i]);
            // A missing key shows as an empty field. Saving turns that field into a removal, not
            // an empty string.
            fields[i].setText(preferences.getString(KEYS[i], ""));
            form.addView(fields[i]);
        }
        Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = preferences.edit();
                for (int i = 0; i < KEYS.length; i++) {
                    // Trimmed, so a field holding only spaces counts as empty and removes its key.
                    String value = fields[i].getText().toString().trim();
                    if (value.isEmpty())
                        editor.remove(KEYS[i]);
                    else
                        editor.putString(KEYS[i], value);
                }
                // commit writes synchronously before finish, so the next screen that reads these
                // preferences sees the new values.
                editor.commit();
                finish();
            }
        });
        form.addView(save);
        setContentView(form);
    }
}
