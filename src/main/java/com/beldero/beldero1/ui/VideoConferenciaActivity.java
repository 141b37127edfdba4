package com.beldero.beldero1.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.beldero.beldero1.R;
import com.beldero.beldero1.kiosk.ui.KioskModeBaseActivity;
import com.beldero.beldero1.ui.fragments.VideoConferenceFragment;
import com.galviren.library.log.LogContainer;
import com.galviren.library.store.setting.SettingApp;

/**
 * Video call screen. It hosts VideoConferenceFragment, which holds the whole call (session, chat,
 * wait video, hang-up, leaving the queue, survey) and reads the caller's extras as its arguments.
 */
public class VideoConferenciaActivity extends KioskModeBaseActivity {

    /** Read by DialogInformationCustomPromo: after the consultation, go to the survey. */
    public static boolean irEncuesta = false;
    /** Read by DialogInformationCustomPromo: a kiosk device goes back to login. */
    public static boolean mediPunto = false;
    /** Set by the fragment while its chat or wait video is shown; back closes them. */
    public Boolean vcChat = false;
    public Boolean layoutVideoWait = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_conferencia_activity);
        ButterKnife.bind(this);
        mediPunto = sharePref.getBoolean("esMedipunto", false);
        new SettingApp().storeStatusVCActive(true);
        // The fragment is retained, so it is added only once.
        if (savedInstanceState == null) {
            VideoConferenceFragment fragment = new VideoConferenceFragment();
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().replace(R.id.framecontenido, fragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        new SettingApp().storeStatusVCActive(false);
    }

    @OnClick(R.id.btn_support)
    public void CallSupportWindow() {
        startActivity(new Intent(getApplicationContext(), SoporteActivity.class));
    }

    public void hideActionBar() {
        if (getSupportActionBar() != null) getSupportActionBar().hide();
    }

    public void showActionBar() {
        if (getSupportActionBar() != null) getSupportActionBar().show();
    }

    /**
     * The fragment's way back to the main screen (MainFragment inside PlantillaActivity): here it
     * is HomeActivity.
     */
    public void replaceFragment(Fragment fragment) {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    /**
     * Back closes the chat, then the wait video; otherwise the call goes on in the background.
     */
    @Override
    public void onBackPressed() {
        VideoConferenceFragment vcFragment = (VideoConferenceFragment) getFragmentManager().findFragmentById(R.id.framecontenido);
        if (vcFragment != null && vcChat) {
            vcFragment.closeChatVC();
        } else if (vcFragment != null && layoutVideoWait) {
            LogContainer.getLogContainer().add(VideoConferenceFragment.crearTraza("Se cierra el video de espera."));
            vcFragment.closeVideoWait();
            vcFragment.mostrarMensajeMientrasEsperas();
        } else
            moveTaskToBack(true);
    }
}
