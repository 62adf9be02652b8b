/*
 * Installs a process-wide handler for uncaught exceptions that writes a crash report (app version,
 * Build fields and stack trace) to a timestamped file on external storage, then, for any non-null
 * exception, kills the process. init must be called once with a context: it records the previously
 * installed default handler and registers this singleton in its place. When an exception arrives,
 * handleException gathers the report with collectDeviceInfo and saves it with saveCrashInfo2File,
 * and uncaughtException then ends the process.
 */
package com.brivirel.sleep.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 异常捕捉类
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;
    private Context context;
    /**
     * The default handler that was installed before init; it is used only when handleException
     * returns false.
     */
    private Thread.UncaughtExceptionHandler defalutHandler;
    private static final String TAG = CrashHandler.class.getSimpleName();


    /**
     * Lazily creates the single instance, locking on the class only while it is still null.
     */
    public static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Formats the timestamp used in each crash file name, down to milliseconds.
     */
    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss.SSS", Locale.CHINA);

    private CrashHandler() {
    }

    public void init(Context context) {
        this.context = context;
        defalutHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }


    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        // handleException returns false only for a null throwable, so a non-null one always takes
        // the else branch; a null one with no previous handler also lands there.
        if (!handleException(ex) && defalutHandler != null) {
            defalutHandler.uncaughtException(thread, ex);
        } else {
            try {
                // The 3-second pause runs before the kill, giving the helper thread started in
                // handleException time to print the stack trace.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Log.e(TAG, "error : ", e);
            }

            // killProcess normally ends the process here; System.exit(1) follows for the case
            // where it returns.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private boolean handleException(final Throwable ex) {
        if (ex == null) {
            return false;
        }
        new Thread() {
            @Override
            public void run() {
                // Looper.prepare lets this thread run a message loop; Looper.loop then blocks it
                // until the process is killed.
                Looper.prepare();
                ex.printStackTrace();
                ex.getMessage();
                Looper.loop();
            }
        }.start();

        // 收集一些系统信息和异常信息
        String info = collectDeviceInfo(context, ex);
        // 把这个信息保存到本地
        saveCrashInfo2File(info);
        return true;
    }

    private String collectDeviceInfo(Context context, Throwable e) {
        StringBuffer sb = new StringBuffer();
        try {
            PackageManager pm = context.getPackageManager();
            // Any failure here, including a null context when init was never called, is caught
            // below, and the stack trace is still appended.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            String versionName = pi.versionName == null ? "null"
                    : pi.versionName;
            int versionCode = pi.versionCode;
            sb.append("versionName=" + versionName + "\n");
            sb.append("versionCode=" + versionCode + "\n");

            // Reflects over every Build field; a null static value is written as null and a field
            // that can't be read as a static value is skipped.
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    sb.append(field.getName() + "=" + field.get(null) + "\n");
                } catch (Exception e1) {
                    Log.e(TAG, "skipped Build field " + field.getName());
                }
            }
        } catch (Exception e2) {
            Log.e(TAG, "exception wihle collectDeviceInfo " + e2);
        }

        // 使用打印流把输出内容转换为字符串
        Writer writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        e.printStackTrace(pw);
        pw.close();

        String result = writer.toString();
        sb.append(result);
        return sb.toString();
    }

    private void saveCrashInfo2File(String crashInfo) {
        try {
            String time = formatter.format(new Date());
            String fileName = "crash-" + time + ".log";
            // When external storage isn't mounted, nothing is written and the crash leaves no
            // file.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/Android/data/" + context.getPackageName() + "/crash";

                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The stream is closed even if write throws. The outer catch only logs the failure.
                try (FileOutputStream fos = new FileOutputStream(dir + "/" + fileName)) {
                    // getBytes uses the platform default charset.
                    fos.write(crashInfo.getBytes());
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "exception while saveCrashInfo2File " + e);
        }
    }
}
