/*
 * Shows a one-time vitals introduction screen inside the kiosk base activity. The continue button
 * stores the first-time flag as false, sets result code 1 and finishes, so a caller that started
 * it for a result receives that code. The back image and system back both open HomeActivity
 * instead.
 */
package com.beldero.beldero1.vitals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import com.beldero.beldero1.R;
import com.beldero.beldero1.kiosk.ui.KioskModeBaseActivity;
import com.beldero.beldero1.ui.HomeActivity;
import com.galviren.library.store.setting.SettingApp;

public class VitalsFirstTimeActivity extends KioskModeBaseActivity {
    ImageView imgBack;
    Button btnContinuar;
    SettingApp settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vitals_first_time);
        settings = new SettingApp();
        initControls();
    }

    private void initControls(){
        imgBack = findViewById(R.id.img_back);
        imgBack.setOnClickListener(view -> goToHome());
        btnContinuar = findViewById(R.id.btnContinuar);
        btnContinuar.setOnClickListener(v -> onClickReady());
    }

    private void goToHome(){
        Intent intent = new Intent(this, HomeActivity.class);
        this.startActivity(intent);
    }

    private void onClickReady(){
        settings.storeVitalsFirstTime(false);

        setResult(1);
        finish();
    }

    /**
     * Back is redirected to HomeActivity rather than finishing, so leaving this way sets no result
     * and leaves the flag untouched.
     */
    @Override
    public void onBackPressed() {
        goToHome();
    }
}
