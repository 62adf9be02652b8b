/*
 * Tells the media scanner about changed or deleted files and reports back once through
 * OnFileHelperListener. On KitKat and later, each path is scanned separately with
 * MediaScannerConnection; completions are counted in a per-call list, and the listener is posted
 * to the UI thread after the last one. Older devices send ACTION_MEDIA_SCANNER_SCAN_FILE
 * broadcasts and call the listener synchronously after the last path. deleteMultiFile deletes each
 * file before scanning it, while the update methods only scan.
 */
package com.brivirel.sleep.dialog;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileHelper {
    public interface OnFileHelperListener {
        void onSuccess();
    }

    /**
     * On KitKat and later the listener runs later on the activity's UI thread; on older versions
     * it runs on the caller's thread before this method returns.
     */
    public static void updateSingleFile(Activity context, String path, OnFileHelperListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // With null MIME types, the scanner derives each file's type from its extension.
            MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    // Scan completion arrives off the main thread, so onSuccess is posted to the
                    // UI thread, where listeners may touch views.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess();
                        }
                    });
                }
            });
        } else {
            // The URI is built by prefixing the raw path with the file scheme.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
            listener.onSuccess();
        }
    }

    /**
     * With an empty list the loop never runs, so onSuccess is never called. DeleteDialog calls
     * this only with a non-empty list.
     */
    public static void deleteMultiFile(Activity context, List<String> pathList, OnFileHelperListener listener) {
        // A new list per call, so two calls running at the same time never count each other's
        // completions.
        List<String> successList = new ArrayList<>();
        for (String path : pathList) {
            File file = new File(path);
            // The boolean result of delete is not checked, so a path that could not be deleted is
            // still scanned and still counts toward onSuccess.
            file.delete();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // One counter list is shared by all callbacks, which may arrive at once on
                        // binder threads, so each adds and compares under its lock. Only the
                        // callback that brings its size equal to the input size fires, e.g. 3 paths
                        // fire on the third callback. Duplicate paths are counted separately.
                        synchronized (successList) {
                            successList.add(path);
                            if (pathList.size() == successList.size()) {
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onSuccess();
                                    }
                                });
                            }
                        }
                    }
                });
            } else {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
                if (!pathList.isEmpty()) {
                    successList.add(path);
                }
                // On this branch the count reaches the list size on the last iteration. For
                // example, with 2 paths the sizes are 1 then 2, and the listener fires once after
                // the second broadcast.
                if (pathList.size() == successList.size()) {
                    listener.onSuccess();
                }
            }
        }
    }

    /**
     * Same counting and threading as deleteMultiFile, but without deleting. An empty list likewise
     * never calls onSuccess.
     */
    public static void updateMultiFile(Activity context, List<String> pathList, OnFileHelperListener listener) {
        List<String> successList = new ArrayList<>();
        for (String path : pathList) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // Locks the shared counter for the same reason as in deleteMultiFile, so
                        // only the final completion posts onSuccess.
                        synchronized (successList) {
                            successList.add(path);
                            if (pathList.size() == successList.size()) {
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onSuccess();
                                    }
                                });

                            }
                        }
                    }
                });
            } else {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
                if (!pathList.isEmpty()) {
                    successList.add(path);
                }
                if (pathList.size() == successList.size()) {
                    listener.onSuccess();
                }
            }
        }
    }

    /**
     * Wraps the two paths in a two-element list and fires after both scans complete. If path1
     * equals path2, it still waits for two callbacks.
     */
    public static void updateTwoFile(Activity context, String path1, String path2, OnFileHelperListener listener) {
        List<String> pathList = new ArrayList<>();
        pathList.add(path1);
        pathList.add(path2);
        List<String> successList = new ArrayList<>();
        for (String path : pathList) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        synchronized (successList) {
                            successList.add(path);
                            if (pathList.size() == successList.size()) {
                                context.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onSuccess();
                                    }
                                });
                            }
                        }
                    }
                });
            } else {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
                if (!pathList.isEmpty()) {
                    successList.add(path);
                }
                if (pathList.size() == successList.size()) {
                    listener.onSuccess();
                }
            }
        }
    }
}
