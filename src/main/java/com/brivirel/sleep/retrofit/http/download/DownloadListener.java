/*
 * Callbacks for one download: its start, percent progress, the saved file, or the error that ended
 * it.
 */
package com.brivirel.sleep.retrofit.http.download;

import java.io.File;

/**
 * 下载进度回调
 */
public interface DownloadListener {

    void onStartDownload();

    /**
     * @param progress 已下载的百分比（0-100）
     */
    void onProgress(int progress);

    void onFinishDownload(File file);

    void onFail(Throwable errorInfo);
}
