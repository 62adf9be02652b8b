/*
 * Checks that the crash handler singleton is the thread's default uncaught-exception handler. It
 * also checks that its private handleException step writes one log under the external crash
 * folder, with version lines, Build fields and the stack trace. When storage is not mounted, or
 * the exception is null, that step writes nothing. Both tests reach the step through reflection
 * and set the storage state before each call.
 */
package com.brivirel.sleep.util;

import android.os.Build;
import android.os.Environment;

import com.brivirel.sleep.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class CrashHandlerTest {

    /**
     * uncaughtException ends with System.exit after logging, so the test runs the logging step
     * it calls (handleException) on its own.
     */
    private static boolean handle(Throwable ex) throws Exception {
        Method method = CrashHandler.class.getDeclaredMethod("handleException", Throwable.class);
        // getDeclaredMethod finds the private method, but invoke would still throw
        // IllegalAccessException without lifting the access check.
        method.setAccessible(true);
        return (boolean) method.invoke(CrashHandler.getInstance(), ex);
    }

    private static File crashDir() {
        // This is the folder the handler is expected to write to, under the shadowed external
        // storage root.
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.brivirel.sleep/crash");
    }

    @Test
    public void installedByAppAndLogsCrashOnExternalStorage() throws Exception {
        // This is checked before the test installs anything, so the handler must already be in
        // place from application startup.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(handle(new IllegalStateException("boom")));
        File[] logs = crashDir().listFiles();
        // One handled exception gives exactly one log file.
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log.startsWith("versionName=1.0.0\nversionCode=1\n"));
        // Robolectric's own instance field in Build is skipped; the later fields and the trace follow
        assertTrue(log.contains("\nMODEL=" + Build.MODEL + "\n"));
        assertTrue(log.contains("\nTIME=" + Build.TIME + "\n"));
        // The exception is created inside this test method, so the first frame of the written
        // trace names it.
        assertTrue(log.contains("java.lang.IllegalStateException: boom\n\tat "
                + CrashHandlerTest.class.getName() + ".installedByAppAndLogsCrashOnExternalStorage("));
    }

    @Test
    public void noExternalStorageOrNullWritesNothing() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Removed storage still counts as handled and returns true, but no file is written.
        assertTrue(handle(new RuntimeException("x")));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A null exception returns false. The folder check below shows that neither call created
        // the crash directory.
        assertFalse(handle(null));
        assertFalse(crashDir().exists());
    }
}
