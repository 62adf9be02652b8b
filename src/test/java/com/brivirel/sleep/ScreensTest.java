/*
 * This test loads every activity the manifest lists and inflates every layout in the source
 * resource folder. It starts each activity from an explicit intent built from its manifest name.
 * It then uses the themed context of one started MainActivity to look up and inflate each layout
 * by file name. Any failure is rethrown with the activity or layout name as its message.
 */
package com.brivirel.sleep;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.brivirel.sleep.testing.AppTestRunner;
import com.brivirel.sleep.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class ScreensTest {

    /** Every activity the manifest lists opens through its manifest entry, and every layout inflates. */
    @Test
    public void everyActivityOpensAndEveryLayoutInflates() throws Exception {
        // The package name is used both to build explicit intents and to look up layout ids.
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Without GET_ACTIVITIES the returned PackageInfo carries no activity list.
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities;
        // A floor on the count, so a manifest that failed to load or lists few entries cannot pass
        // the loop below by doing nothing.
        assertTrue(activities.length > 15);
        for (ActivityInfo info : activities) {
            Intent intent = new Intent().setClassName(pkg, info.name);
            // Class.forName throws if the manifest names a class that is not on the classpath, and
            // asSubclass throws if that class is not an Activity.
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            try {
                // setup() drives create, start, resume and visible, so any crash in those
                // lifecycle steps surfaces here; the catch below adds which activity failed.
                assertNotNull(Robolectric.buildActivity(type, intent).setup().get().getWindow());
            } catch (RuntimeException e) {
                throw new AssertionError(info.name, e);
            }
        }

        // Inflating with an activity context applies that activity's theme, so theme attributes
        // referenced in layouts can resolve.
        Activity themed = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The path is relative to the working directory, so the test must run from the module
        // root.
        String[] layouts = new File("src/main/res/layout").list();
        assertTrue(layouts.length > 50);
        for (String file : layouts) {
            // For example, "activity_main.xml" becomes "activity_main", the resource name.
            String name = file.replace(".xml", "");
            int id = themed.getResources().getIdentifier(name, "layout", pkg);
            // getIdentifier returns 0 when no such layout resource exists; the layout name is the
            // failure message.
            assertNotEquals(name, 0, id);
            try {
                // A parent is passed so the root's layout params resolve, and attachToRoot is
                // false so nothing is added to it.
                LayoutInflater.from(themed).inflate(id, new FrameLayout(themed), false);
            } catch (RuntimeException e) {
                throw new AssertionError(name, e);
            }
        }
    }
}
