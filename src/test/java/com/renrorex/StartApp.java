/*
 * Launches the app as a phone would and records where it lands. The manifest's launch intent opens
 * an activity, and each activity's next started intent opens the one after it, for up to five
 * hops. The last activity reached is drawn to a PNG and walked for its shown texts. The servers
 * are started before the first screen can ask for anything, and the log stream is redirected
 * before that, so the whole run reaches log.txt.
 */
package com.renrorex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * The README's start, not a test (Surefire's default names leave it out): with both stand-in
 * servers on loopback, launches the manifest's launcher activity in Robolectric, follows the
 * screens it starts, and leaves target/start/screen.png, screen.txt (the visible texts) and log.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        File dir = new File("target/start");
        dir.mkdirs();
        // Autoflush is on, so log.txt holds every line written up to a crash.
        ShadowLog.stream = new PrintStream(new FileOutputStream(new File(dir, "log.txt")), true);
        StandIns.start();

        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        // Stops after five activities or when one starts nothing. For example, a launcher that
        // starts a sign-up screen, which starts nothing, ends after two hops with activity set to
        // the sign-up screen.
        for (int hop = 0; intent != null && hop < 5; hop++) {
            Class<? extends Activity> screen =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Only the oldest unconsumed intent this activity started is followed; the earlier
            // activities are left open.
            intent = shadowOf(activity).getNextStartedActivity();
        }

        // setup() has already run create, start and resume, so the decor view is laid out and has
        // the size the bitmap takes.
        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream png = new FileOutputStream(new File(dir, "screen.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        StringBuilder texts = new StringBuilder(activity.getClass().getName()).append('\n');
        collectTexts(root, texts);
        try (FileOutputStream txt = new FileOutputStream(new File(dir, "screen.txt"))) {
            txt.write(texts.toString().getBytes("UTF-8"));
        }
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText reports its hint instead, so an empty form still lists what its
            // fields ask for. Other empty TextViews are dropped by the length check below.
            CharSequence shown = text.getText().length() > 0 || !(view instanceof EditText)
                    ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append(view.getClass().getSimpleName()).append(": ").append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
