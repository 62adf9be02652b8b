/*
 * Runs an update download: a fluent builder collects the URL, save file, md5, update mode and
 * dialog text, then start either shows a choice dialog or downloads at once. DownloadHelper does
 * the transfer and reports through the listener built in the constructor, which drives the
 * progress bar, checks the md5, and on failure restores the dialog buttons. A finished file is
 * handed to the result listener and, when its name ends in .apk, opened with the package
 * installer. setUrl must run before start, because it fixes mSaveFile; without it downFile only
 * shows a toast.
 */
package com.brivirel.sleep.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brivirel.sleep.R;
import com.brivirel.sleep.retrofit.http.download.DownloadListener;
import com.brivirel.sleep.util.AppFileConfig;
import com.brivirel.sleep.util.DeviceUtil;
import com.brivirel.sleep.util.FileUtils;
import com.brivirel.sleep.util.PackageUtil;

import java.io.File;

public class DownloadManager {

    private DownloadHelper downloadHelper;

    private String downloadUrl;
    private int IsUpdate;//0：可升级，1：强制升级 ,2:无法升级，但是应用市场会有更好的版本
    private String MarketPackages;//应用市场的包名
    private String descStr;
    private String titleStr;
    private boolean isNeedShowView;//是否需要显示更新信息界面
    /**
     * Progress views stay null until showChooseView runs, so without a dialog progress updates are
     * dropped.
     */
    private ProgressBar mProgressBar;
    private TextView tv_process;
    private Dialog mDialog;
    private Activity mActivity;
    /**
     * Set only by setUrl with a non-empty URL; also the file that the md5 check and install use.
     */
    private File mSaveFile;//下载后的文件
    /**
     * When empty, onFinishDownload skips its md5 comparison.
     */
    private String fileMd5;


    public DownloadManager() {
        downloadHelper = new DownloadHelper(new DownloadListener() {
            @Override
            public void onStartDownload() {

            }

            @Override
            public void onProgress(int currentLength) {
                // The value is written to the bar and shown as percent text, e.g. 42 gives "42%".
                if (mProgressBar != null) {
                    mProgressBar.setProgress(currentLength);
                    tv_process.setText(currentLength + "%");
                }
            }

            @Override
            public void onFinishDownload(File saveFile) {
                // The check reads mSaveFile, not the saveFile argument. A mismatched file is
                // deleted so a later downFile cannot reuse it, and the failure goes through onFail
                // like any other error.
                if (!TextUtils.isEmpty(fileMd5) && mSaveFile != null
                        && !FileUtils.checkFileMd5(mSaveFile.getAbsolutePath(), fileMd5)) {
                    mSaveFile.delete();
                    onFail(new IllegalStateException("file md5 mismatch"));
                    return;
                }
                onDownLoadFinish();
            }

            @Override
            public void onFail(Throwable errorInfo) {
                // mDialog is null when start ran without the dialog, so there is nothing to
                // restore.
                if (mDialog != null) {
                    // 下载失败后恢复按下开始前的按钮，可重试或关闭
                    mDialog.findViewById(R.id.ll_progress).setVisibility(View.GONE);
                    mDialog.findViewById(R.id.ll_button).setVisibility(View.VISIBLE);
                }
                // A result listener, when set, takes the place of the failure toast.
                if (listener != null) {
                    listener.onError();
                } else {
                    Toast.makeText(mActivity.getApplicationContext(), "下载失败", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void start() {
        if (isNeedShowView) {
            showChooseView();
        } else {
            downFile();
        }
    }

    //下载更新弹窗功能
    private void showChooseView() {
        // Without an activity neither the dialog nor the download happens.
        if (mActivity == null) {
            return;
        }
        View inflate = LayoutInflater.from(mActivity).inflate(R.layout.download_view, null);
        mProgressBar = inflate.findViewById(R.id.download_pb);
        tv_process = inflate.findViewById(R.id.tv_process);
        LinearLayout ll_progress = inflate.findViewById(R.id.ll_progress);
        // The progress row stays hidden until the start button swaps it in for the button row.
        ll_progress.setVisibility(View.GONE);
        TextView download_label = inflate.findViewById(R.id.download_label);
        TextView tv_title = inflate.findViewById(R.id.tv_title);
        ImageView btn_cancel = inflate.findViewById(R.id.btn_cancel);
        Button btn_update_no = inflate.findViewById(R.id.btn_update_no);
        mDialog = new Dialog(mActivity, R.style.dialog_from_center_bg_transparent);
        mDialog.setContentView(inflate);
        if (!TextUtils.isEmpty(descStr)) {
            download_label.setText(descStr);
        } else {
            download_label.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(titleStr)) {
            tv_title.setText(titleStr);
        }

        // Forced update: the close icon is hidden and the decline button disabled; with
        // setCancelable(false) below, back cannot close the dialog either.
        if (IsUpdate == 1) {
            btn_cancel.setVisibility(View.GONE);
            btn_update_no.setEnabled(false);
        }

        btn_update_no.setOnClickListener(v -> mDialog.dismiss());
        btn_cancel.setOnClickListener(v -> mDialog.dismiss());

        // Swaps the button row for the progress row; onFail swaps them back so the user can retry.
        inflate.findViewById(R.id.btn_start).setOnClickListener(v -> {
            ll_progress.setVisibility(View.VISIBLE);
            inflate.findViewById(R.id.ll_button).setVisibility(View.GONE);
            // Mode 2 does not download; it opens an app market and closes the dialog at once.
            if (IsUpdate == 2) {
                downloadFromMarket(MarketPackages);
                mDialog.dismiss();
            } else {
                downFile();
            }
        });
        mDialog.setCancelable(false);
        mDialog.show();
        // Window attributes are read after show(); with COMPLEX_UNIT_PX applyDimension returns the
        // pixel value from getDimension unchanged.
        WindowManager.LayoutParams attributes = mDialog.getWindow().getAttributes();
        attributes.width = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX,
                mActivity.getResources().getDimension(R.dimen.x600),
                mActivity.getResources().getDisplayMetrics());
        attributes.height = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PX,
                mActivity.getResources().getDimension(R.dimen.y600),
                mActivity.getResources().getDisplayMetrics());
        mDialog.getWindow().setAttributes(attributes);//设置弹窗大小
    }

    /**
     * Optional; when null, success only leads to install and failure to a toast.
     */
    private DownloadResultListener listener;

    public interface DownloadResultListener {

        void onSuccess(String filePath);

        void onError();
    }

    public DownloadManager setDownloadResultListener(DownloadResultListener listener) {
        this.listener = listener;
        return this;
    }

    public DownloadManager setIsUpdate(int update) {
        IsUpdate = update;
        return this;
    }

    public DownloadManager setMarketPackages(String marketPackages) {
        MarketPackages = marketPackages;
        return this;
    }

    public DownloadManager setLabel(String label) {
        descStr = label;
        return this;
    }

    public DownloadManager setTitleStr(String title) {
        titleStr = title;
        return this;
    }

    public DownloadManager setIsNeedShowView(boolean isNeedShowView) {
        this.isNeedShowView = isNeedShowView;
        return this;
    }

    public DownloadManager setActivity(Activity activity) {
        this.mActivity = activity;
        return this;
    }

    public DownloadManager setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
        return this;
    }

    /**
     * Delegates with no save directory and no file name, so the defaults from the three-argument
     * form apply.
     */
    public DownloadManager setUrl(String downloadUrl) {
        this.setUrl(downloadUrl, null);
        return this;
    }

    public DownloadManager setUrl(String downloadUrl, File saveDir) {
        this.setUrl(downloadUrl, saveDir, null);
        return this;
    }

    /**
     * E.g. "/files/app-1.2.apk?sig=x" gives path "/files/app-1.2.apk", name "app-1.2.apk", dot 7,
     * saved as "app-1.2.apk"; with fileName "update" it becomes "update.apk", keeping the URL's
     * suffix. An empty URL leaves any earlier mSaveFile in place.
     */
    public DownloadManager setUrl(String downloadUrl, File saveDir, String fileName) {
        this.downloadUrl = downloadUrl;
        if (!TextUtils.isEmpty(this.downloadUrl)) {
            // 文件名取自地址的路径部分（不含 ? 与 # 之后），最后一段可以没有后缀
            String path = this.downloadUrl.split("[?#]", 2)[0];
            String name = path.substring(path.lastIndexOf("/") + 1);
            int dot = name.lastIndexOf(".");
            String saveFileName;
            if (TextUtils.isEmpty(fileName)) {
                saveFileName = dot < 0 ? name : name.substring(0, dot);
            } else {
                saveFileName = fileName;
            }
            String suffixName = dot < 0 ? "" : name.substring(dot);
            saveFileName += suffixName;
            String parentPath;
            // Without a directory the file goes to AppFileConfig.getDownloadFile().
            if (saveDir == null) {
                saveDir = AppFileConfig.getDownloadFile();
                parentPath = saveDir.getAbsolutePath() + File.separator;
            } else {
                parentPath = saveDir.getAbsolutePath() + File.separator;
            }
            String savePath = parentPath + saveFileName;
            this.mSaveFile = new File(savePath);
        }
        return this;
    }

    /**
     * An existing file whose md5 matches is reused and finished at once at 100%; a non-matching
     * one is deleted and fetched again.
     */
    private void downFile() {
        if (!TextUtils.isEmpty(this.downloadUrl) && this.mSaveFile != null) {
            if (this.mSaveFile.exists()) {
                if (FileUtils.checkFileMd5(this.mSaveFile.getAbsolutePath(), fileMd5)) {
                    if (this.mProgressBar != null) {
                        this.mProgressBar.setProgress(100);
                        this.tv_process.setText("100%");
                    }
                    Toast.makeText(mActivity.getApplicationContext(), "下载完成", Toast.LENGTH_LONG).show();
                    onDownLoadFinish();
                    return;
                } else {
                    this.mSaveFile.delete();
                }
            }
            // Completion or failure arrives through the listener set up in the constructor.
            this.downloadHelper.downloadFile(this.downloadUrl, this.mSaveFile.getPath());
        } else {
            Toast.makeText(this.mActivity.getApplicationContext(), "download url is null", Toast.LENGTH_LONG).show();
        }

    }

    //拉起应用商店进行下载
    private void downloadFromMarket(String marketPackages) {
        // The list is comma-separated and tried in order; only the first installed market is
        // opened, and if none is installed nothing happens after the dialog closes.
        String[] split = marketPackages.split(",");
        if (split != null) {
            for (String s : split) {
                if (DeviceUtil.isAppInstalled(s)) {
                    // 跳转到应用市场
                    DeviceUtil.goToMarket(mActivity, PackageUtil.getInstance().getPackageName(), s);
                    return;
                }
            }
        }

    }

    private void onDownLoadFinish() {
        // In forced mode the dialog stays open after the download, so the app cannot be used past
        // it.
        if (IsUpdate != 1 && mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (mSaveFile.exists()) {
            if (listener != null) {
                listener.onSuccess(mSaveFile.getAbsolutePath());
            }
            String name = mSaveFile.getName();
            // Only .apk files are installed; any other file is just reported to the listener.
            if (name.endsWith(".apk")) {
                this.install(mActivity.getApplicationContext());
            }
        }
    }

    /**
     * From Android N on, the file is shared as a content URI from DownloadProvider with a read
     * grant; older versions use a plain file URI. NEW_TASK is set because the caller passes the
     * application context.
     */
    private void install(Context ctx) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = DownloadProvider.getAuthority(ctx);
            fileUri = DownloadProvider.getUriForFile(ctx, authority, mSaveFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            fileUri = Uri.fromFile(mSaveFile);
        }
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        ctx.startActivity(intent);
    }
}
