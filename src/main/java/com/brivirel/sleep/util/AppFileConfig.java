/*
 * Resolves and creates the app's storage folders from a statically stored context: a root folder
 * on external storage when it is mounted, otherwise an app-private folder, with named subfolders
 * under it. getCacheFile and the private fallback both dereference the stored context, so init
 * must run before them.
 */
package com.brivirel.sleep.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AppFileConfig {

    private static Context appContext;

    private static String rootName = "brivirel";

    private AppFileConfig() {
        super();
    }

    // 初始化ApplicationContext
    public static void init(Context context) {
        appContext = context;
    }

    // 初始化ApplicationContext和rootName为根目录
    public static void init(Context context, String rootName) {
        appContext = context;
        AppFileConfig.rootName = rootName;
    }

    public static File getCacheFile() {
        return appContext.getCacheDir();
    }

    // 下载缓存文件目录
    public static File getDownloadFile() {
        return getDir("download");
    }

    // 多媒体缓存文件目录
    public static File getMediaFile() {
        return getDir("media");
    }

    public static File getDir(String dir) {
        File file = getBaseDir();
        if (file == null) {
            return null;
        }
        file = new File(file.getPath() + File.separator + dir);
        // Returns null when the subfolder neither exists nor can be created, so callers must check
        // the result.
        return file.exists() || file.mkdirs() ? file : null;
    }

    private static File getBaseDir() {
        File file;
        // 优先使用外部存储（如 SD 卡）
        if (!existsSdcard()) {
            // Context.getDir creates the private folder itself, so the mkdirs below is only needed
            // on the external path.
            file = appContext.getDir(rootName, Context.MODE_PRIVATE);
        } else {
            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + rootName);
        }
        return (file.exists() || file.mkdirs()) ? file : null;
    }

    private static Boolean existsSdcard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
