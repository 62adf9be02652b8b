/*
 * Runs a first-launch walkthrough that can be started as a program: main hands the class to JUnit
 * so the runner, graphics mode and screen qualifiers apply. walk resolves the launcher intent,
 * captures the agreement dialog over the splash, and agrees. It then opens the activity the splash
 * started and clicks four tabs in turn, capturing each. After every step, settle alternates real
 * sleeps with advancing the main looper so background replies can post back. show renders the
 * window, and any dialog over it, into a PNG and prints the visible texts that collect gathers.
 */
package com.brivirel.sleep.launch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivirel.sleep.R;
import com.brivirel.sleep.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start command (not a test): launches the manifest's launcher as Android would, against the stub
 * server on 127.0.0.1, and walks a first-time user's screens, printing their texts and saving PNGs
 * under target/screens/.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FirstRunWalk {

    public static void main(String[] args) {
        // Running through JUnit rather than calling walk directly is what applies AppTestRunner
        // and the annotations.
        Result result = JUnitCore.runClasses(FirstRunWalk.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The exit code is 0 on success and 1 otherwise, so a shell script can check the result.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void walk() throws Exception {
        System.out.println("server: " + System.getProperty("sleep.server"));
        // getLaunchIntentForPackage resolves the MAIN/LAUNCHER entry from the manifest.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = start(launch);
        // The dialog the splash showed during setup; it is captured together with the activity
        // beneath it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        show("agreement", splash, dialog);

        dialog.findViewById(R.id.bt_agree).performClick();
        settle();
        // getNextStartedActivity returns the intent the splash started after agreement, so that
        // screen opens as the system would open it.
        Activity main = start(shadowOf(splash).getNextStartedActivity());
        // Tab ids and screenshot names are paired by index, so both arrays must keep the same
        // length and order.
        int[] tabs = {R.id.am_ll_home, R.id.am_ll_help_sleep, R.id.am_ll_analyse, R.id.am_ll_h5};
        String[] names = {"main-home", "main-help-sleep", "main-analyse", "main-mine"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            settle();
            show(names[i], main, null);
        }
    }

    /** Opens the activity an intent names, as the system resolves it from the manifest. */
    private Activity start(Intent intent) throws Exception {
        // Requires an explicit component; the class name is loaded and checked to be an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Lets network answers arrive (real time) and runs what they post, with two seconds of the app's clock. */
    private void settle() throws InterruptedException {
        // 40 rounds of 50 ms give 2000 ms of looper time and about 2 s of real time; the sleeps
        // let work on other threads finish before its posts run.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private void show(String name, Activity activity, Dialog dialog) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap matches the decor view; at w360dp-h640dp and xxhdpi (3x) that is 1080 by 1920
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        List<String> texts = new ArrayList<>();
        if (dialog == null) {
            collect(root, texts);
        } else {
            View box = dialog.getWindow().getDecorView();
            // ARGB 0x99000000 is black at alpha 153/255 (about 60%), dimming the activity behind
            // the dialog.
            canvas.drawColor(0x99000000);
            // Centres the dialog box, e.g. a 900 px wide box on a 1080 px root is shifted (1080 -
            // 900) / 2 = 90 px.
            canvas.translate((root.getWidth() - box.getWidth()) / 2f, (root.getHeight() - box.getHeight()) / 2f);
            box.draw(canvas);
            collect(box, texts);
        }
        // Relative to the working directory; mkdirs creates target/screens if it is missing.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (" + file + ")");
        texts.forEach(t -> System.out.println("  " + t));
    }

    private void collect(View view, List<String> texts) {
        // Views that are hidden, or have an invisible ancestor, or lie wholly off screen are
        // skipped together with their subtrees.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces, so each text prints on one line.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
