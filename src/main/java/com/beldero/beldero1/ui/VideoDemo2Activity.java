/*
 * Makes a YouTube player the activity's only view, loads the stored demo id once the player is
 * ready, and leaves for the home or login screen. It leaves on the first user interaction or when
 * the player can't start. volver is the single way out and starts the next screen at most once.
 */
package com.beldero.beldero1.ui;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.beldero.beldero1.kiosk.ui.KioskModeBaseYoutubeActivity;

/**
 * The kiosk's idle demo video: plays the YouTube video whose id the login stored as
 * "urlVideoDemo". A touch returns to the screen named by the "ir" extra ("login" or "home").
 */
public class VideoDemo2Activity extends KioskModeBaseYoutubeActivity {

    private static final String YOUTUBE_API_KEY = "YOUTUBE_API_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String videoId = getSharedPreferences("preferencesMedipunto", MODE_PRIVATE).getString("urlVideoDemo", "");
        YouTubePlayerView playerView = new YouTubePlayerView(this);
        setContentView(playerView);
        playerView.initialize(YOUTUBE_API_KEY, new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                // A restored player keeps its own state, so the video is loaded only on a fresh
                // start.
                if (!wasRestored)
                    player.loadVideo(videoId);
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
                // With no player there is nothing to show, so the screen leaves at once.
                volver();
            }
        });
    }

    @Override
    public void onUserInteraction() {
        // Any key, touch or trackball event sent to the activity counts as an interaction.
        super.onUserInteraction();
        volver();
    }

    private void volver() {
        // A failure and repeated interactions can all call this; once finishing, later calls start
        // no second screen.
        if (isFinishing())
            return;
        // Any "ir" other than "home", including a missing one, leads to LoginPacienteActivity.
        startActivity(new Intent(getApplicationContext(), "home".equals(getIntent().getStringExtra("ir")) ? HomeActivity.class : LoginPacienteActivity.class));
        finish();
    }
}
