/*
 * Starts the backend and the DeepAffex server, and stores the server's REST and WebSocket URLs in
 * the app's "nura_sample_config" preferences. It then launches SplashActivity and follows the
 * chain of screens the app opens. For each screen it advances the main looper by up to 15
 * simulated seconds, until that activity starts another one. It then prints the screen's visible
 * texts and saves a PNG of it. The walk stops when a screen starts nothing or when the screens.max
 * count, 8 by default, is reached.
 */
package com.beldero.beldero1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import deepaffex.DeepAffexServer;

/**
 * The start: the backend and DeepAffex stand-ins, then the manifest's launcher activity under Robolectric with
 * the app's own Application class. Prints each screen that opens (activity and visible texts) and
 * saves a PNG of it in target/screens. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Backend.start();
        DeepAffexServer nura = DeepAffexServer.start();
        // commit() writes synchronously, so the URLs are in place before the first activity reads
        // them.
        RuntimeEnvironment.getApplication().getSharedPreferences("nura_sample_config", 0).edit()
                .putString("rest_server_key", nura.restUrl()).putString("ws_server_key", nura.wsUrl()).commit();
        // The screens.dir system property can override the output folder.
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.beldero.beldero1", "com.beldero.beldero1.ui.SplashActivity");
        int screen = 0;
        while (intent != null && screen < Integer.getInteger("screens.max", 8)) {
            // The activity class comes from the intent's component name. setup() creates, starts
            // and resumes it.
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            intent = null;
            // Each round advances the looper clock by 1 s, sleeps 100 ms of real time for
            // background threads, then runs what they posted.
            for (int second = 0; second < 15 && intent == null; second++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                // Only activities started from this activity are seen here.
                intent = shadowOf(activity).getNextStartedActivity();
            }
            // The screenshot is taken after the wait, so it shows the screen as it stood when the
            // next one started or after 15 s, and it is numbered from 1.
            show(activity, dir, ++screen);
        }
        Backend.stop();
        nura.stop();
    }

    private static void show(Activity activity, File dir, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("SCREEN " + screen + ": " + activity.getClass().getSimpleName() + " " + texts);
        // Falls back to 320×470 when layout left the root with no size.
        int width = root.getWidth() > 0 ? root.getWidth() : 320, height = root.getHeight() > 0 ? root.getHeight() : 470;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // File names pad the number to two digits, for example 01-SplashActivity.png.
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", screen, activity.getClass().getSimpleName())))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, List<String> texts) {
        // isShown() is false when the view or any ancestor is hidden, so the whole subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // Only non-empty texts that have some part on screen are recorded.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
