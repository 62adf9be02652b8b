/*
 * Shows a confirmation dialog for deleting one file, where the delete only happens after a
 * rewarded video plays to completion. Callers chain setFilePath and setListener before showing it.
 * On confirm, the stored path goes to FileHelper.deleteMultiFile, which deletes the file, rescans
 * it and then calls the listener. Cancel opens VipActivity instead. The close icon works in two
 * stages, tracked by the static MainActivity.isClose flag: the first press reveals an ad area, and
 * the second press dismisses the dialog and shows a cached advert dialog.
 */
package com.brivirel.sleep.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ActivityUtils;
import com.brivirel.sleep.R;
import com.brivirel.sleep.ui.MainActivity;
import com.brivirel.sleep.ui.VipActivity;
import com.brivirel.sleep.util.ExecutionTracker;
import com.brivirel.sleep.util.MyUtils;
import com.thl.thl_advertlibrary.dialog.AppActiveAdvertDialog;
import com.thl.thl_advertlibrary.helper.TTAdRewardVideoHelper;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;
import com.thl.thl_advertlibrary.utils.AdvertUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DeleteDialog extends Dialog implements View.OnClickListener {
    LinearLayout ad_view;
    LinearLayout view_line;
    /**
     * Holds at most one path, because setFilePath clears the list before adding. It stays empty if
     * setFilePath is never called.
     */
    List<String> pathList=new ArrayList<>();
    Activity activity;
    public DeleteDialog(@NonNull Activity context) {
        super(context);
        activity = context;
    }

    public DeleteDialog setFilePath(String path){
        pathList.clear();
        pathList.add(path);
        return this;
    }

    /**
     * Receives onSuccess once the video completes, either directly or after FileHelper finishes
     * scanning the deleted path.
     */
    FileHelper.OnFileHelperListener listeners;
    public DeleteDialog setListener(FileHelper.OnFileHelperListener listener){
        listeners=listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        ad_view = findViewById(R.id.ad_view);
        view_line = findViewById(R.id.view_line);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // This call comes last, so it overrides the earlier setCancelable(true) and the back key
        // does not cancel the dialog.
        setCancelable(false);
        // The MATCH_PARENT width only takes effect when these params are written back by
        // setAttributes at the end of onCreate.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        Objects.requireNonNull(getWindow()).setGravity(Gravity.CENTER);
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        Objects.requireNonNull(getWindow()).setWindowAnimations(R.style.BottomDialog_Animation);
        Objects.requireNonNull(getWindow()).setAttributes(params);
    }


    @Override
    public void onClick(View view) {
        // Confirming does not delete anything yet; the delete runs only from the video listener's
        // onPlayComplete.
        if (view.getId() == R.id.tv_confirm) {
            TTAdRewardVideoHelper.TTAdVideoListener listener = new TTAdRewardVideoHelper.TTAdVideoListener() {
                @Override
                public void onPlayComplete() {
                    // With a file path set, the file is deleted and rescanned first, and success
                    // follows the scan; without one, success is reported at once.
                    if (pathList.isEmpty()) {
                        listeners.onSuccess();
                    } else {
                        FileHelper.deleteMultiFile(activity, pathList, listeners);
                    }
                    // The dialog closes right after the delete is started, so the listener's
                    // onSuccess can arrive after the dialog is already gone.
                    dismiss();
                    // Resets the shared close stage, so the next dialog starts at the first-press
                    // stage again.
                    MainActivity.isClose = false;
                    ExecutionTracker.Executed(activity);
                }
                @Override
                public void onSkip() {
                    // A skipped video leaves the dialog open and deletes nothing; users who are
                    // not VIP get the advert dialog on top.
                    if (!MyUtils.isVip()) {
                        showMainadDialog();
                    }
                }
            };
            new TTAdRewardVideoHelper(activity).showWaterModel(listener);
            return;
        }
        if (view.getId() == R.id.tv_cancel) {  //切换会员窗口
            readyGo(VipActivity.class);
            dismiss();
            return;
        }
        if (view.getId() == R.id.iv_close) {
            // The first close shows the ad area; the second one dismisses the dialog
            if (MainActivity.isClose) {
                dismiss();
                // isClose is a static field on MainActivity, so this stage is shared by every
                // dialog instance until it is reset here or after a completed video.
                MainActivity.isClose = false;
                showMainadDialog();
            } else {
                MainActivity.isClose = true;
                ad_view.setVisibility(View.VISIBLE);
                view_line.setBackgroundResource(R.mipmap.sp_im_bg);
            }
            return;
        }
    }


    //打开新的界面
    protected void readyGo(Class<?> clazz) {
        readyGo(clazz, null);
    }

    //跳转下一页
    protected void readyGo(Class<?> clazz, Bundle bundle) {
        // The intent is built from the host activity passed to the constructor, not from the
        // dialog's own context.
        Intent intent = new Intent(activity, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        ActivityUtils.startActivity(intent);
    }

    /**
     * Reuses one AppActiveAdvertDialog per DeleteDialog. If no advert exists for the location,
     * nothing is shown and the next call looks it up again.
     */
    private void showMainadDialog() {
        if (advertDialog != null) {
            advertDialog.show();
            return;
        }
        AdvertModel model = AdvertUtils.searchFirstAdvertByLocation("finishmulti");
        if (model != null) {
            // The host activity must be an AppCompatActivity, otherwise this cast throws.
            advertDialog = new AppActiveAdvertDialog((AppCompatActivity) activity, model);
            advertDialog.show();
        }
    }
    private AppActiveAdvertDialog advertDialog;
}
