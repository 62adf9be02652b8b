/*
 * Shares a ShareModel's link to QQ or WeChat. shareFromBottom and shareFromCenter each show a
 * dialog whose buttons all dismiss it first. The QQ button calls shareToQQ with flag 2, and the
 * two WeChat buttons call shareTOweixin with the chat or the timeline scene. Every entry point
 * shows a toast and stops when the model lacks its URL or icon. shareTOweixin loads the icon with
 * Glide and puts that bitmap, or the launcher icon when the load fails, into the WeChat request.
 * One lazily created instance is shared, together with its bitmap field.
 */
package com.brivirel.sleep.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brivirel.sleep.R;
import com.brivirel.sleep.bean.ShareModel;
import com.brivirel.sleep.custom.CustomDialogHelper;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.thl.tencentutils.TencentHelper;
import com.thl.tencentutils.TencentListener;
import com.thl.wechatutils.WXchatListener;
import com.thl.wechatutils.WechatHelper;

public class ShareSdkUtil {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ShareSdkUtil shareSdkUtil;

    public static ShareSdkUtil getInstance() {
        if (shareSdkUtil == null) {
            shareSdkUtil = new ShareSdkUtil();
        }
        return shareSdkUtil;
    }

    //底部分享对话框
    public void shareFromBottom(Activity activity, ShareModel shareModel) {
        // Both the URL and the icon are required; without them no dialog is shown.
        if (TextUtils.isEmpty(shareModel.getUrl()) || TextUtils.isEmpty(shareModel.getIcon())) {
            ToastUtil.showToastShort("暂无分享内容");
            return;
        }
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity, R.style.dialog_from_bottom);
        View view = LayoutInflater.from(activity).inflate(R.layout.view_share_bottom, null);
        bottomSheetDialog.setContentView(view);
        view.findViewById(R.id.iv_cancel).setOnClickListener((v) -> {
            bottomSheetDialog.dismiss();
        });
        view.findViewById(R.id.ll_share_qq).setOnClickListener((v) -> {
            bottomSheetDialog.dismiss();
            shareToQQ(activity, 2, shareModel);

        });
        view.findViewById(R.id.ll_share_wx).setOnClickListener((v) -> {
            bottomSheetDialog.dismiss();
            shareTOweixin(activity, SendMessageToWX.Req.WXSceneSession, shareModel);
        });
        view.findViewById(R.id.ll_share_fri).setOnClickListener((v) -> {
            bottomSheetDialog.dismiss();
            shareTOweixin(activity, SendMessageToWX.Req.WXSceneTimeline, shareModel);
        });
        bottomSheetDialog.show();
    }

    //中部分享对话框
    public void shareFromCenter(Activity activity, ShareModel shareModel) {
        if (TextUtils.isEmpty(shareModel.getUrl()) || TextUtils.isEmpty(shareModel.getIcon())) {
            ToastUtil.showToastShort("暂无分享内容");
            return;
        }
        Dialog dialog = new Dialog(activity, R.style.dialog_from_center_bg_transparent);
        View view = LayoutInflater.from(activity).inflate(R.layout.view_share_center, null);
        dialog.setContentView(view);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // COMPLEX_UNIT_PX returns its value unchanged, so the width is the x524 dimension as
        // getDimension resolves it in pixels.
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.x524), activity.getResources().getDisplayMetrics());
        dialog.getWindow().setAttributes(layoutParams);
        // This button only closes the dialog.
        view.findViewById(R.id.bt_confirm).setOnClickListener((v) -> {
            dialog.dismiss();
        });
        view.findViewById(R.id.ll_share_qq).setOnClickListener((v) -> {
            dialog.dismiss();
            shareToQQ(activity, 2, shareModel);
        });
        view.findViewById(R.id.ll_share_wx).setOnClickListener((v) -> {
            dialog.dismiss();
            shareTOweixin(activity, SendMessageToWX.Req.WXSceneSession, shareModel);
        });
        view.findViewById(R.id.ll_share_fri).setOnClickListener((v) -> {
            dialog.dismiss();
            shareTOweixin(activity, SendMessageToWX.Req.WXSceneTimeline, shareModel);
        });
        dialog.show();
    }

    public void shareToQQ(Activity activity, int cflag, ShareModel shareModel) {
        // The same check guards direct calls that do not go through either dialog.
        if (TextUtils.isEmpty(shareModel.getUrl()) || TextUtils.isEmpty(shareModel.getIcon())) {
            ToastUtil.showToastShort("暂无分享内容");
            return;
        }
        Bundle bundle = new Bundle();
        // The Bundle's keys and values go unchanged to TencentHelper.toTencentShare. cflag comes
        // from the caller, and both dialogs pass 2. The result is shown as a short toast; on
        // failure it shows the exception's message.
        bundle.putInt("req_type", 1);
        bundle.putString("title", shareModel.getTitle());
        bundle.putString("summary", shareModel.getDescription());
        bundle.putString("targetUrl", shareModel.getUrl());
        bundle.putString("imageUrl", shareModel.getIcon());
        bundle.putString("appName", activity.getString(R.string.app_name));
        bundle.putInt("cflag", cflag);
        TencentHelper.toTencentShare(activity, bundle, new TencentListener() {
            @Override
            public void onSuccess(String s) {
                ToastUtil.showToastShort("分享成功");
            }

            @Override
            public void onFailed(Exception e) {
                ToastUtil.showToastShort(e.getMessage());
            }
        });
    }

    /**
     * Set in onResourceReady and read in toShare; each load overwrites it, so a share does not
     * reuse the previous icon.
     */
    Bitmap bitmap = null;

    public void shareTOweixin(Activity activity, int flag, ShareModel shareModel) {
        if (TextUtils.isEmpty(shareModel.getUrl()) || TextUtils.isEmpty(shareModel.getIcon())) {
            ToastUtil.showToastShort("暂无分享内容");
            return;
        }

        // Shown before the icon download; it is hidden in onResourceReady, which a failed download
        // also reaches, without a bitmap.
        CustomDialogHelper.showDialog(activity, "正在分享", true);
        Glide.with(activity).asBitmap().load(shareModel.getIcon()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                onResourceReady(null, null);
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                CustomDialogHelper.hideDialog();
                bitmap = resource;
                // WechatHelper gets the activity's fragment manager and a listener; its toShare
                // callback builds and sends the request with the IWXAPI it is handed.
                WechatHelper.toWechatShare(activity.getFragmentManager(), new WXchatListener() {
                    @Override
                    public void onFailed(Exception e) {
                        // Result toasts appear 800 ms later, posted through a Handler on the
                        // calling thread's Looper.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToastLong(e.getMessage());
                            }
                        }, 800);
                    }

                    @Override
                    public void onSuccess(String str) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToastLong("分享成功");
                            }
                        }, 800);
                    }

                    @Override
                    public void toShare(IWXAPI iwxapi) {
                        WXWebpageObject webpage = new WXWebpageObject();
                        webpage.webpageUrl = shareModel.getUrl();
                        WXMediaMessage msg = new WXMediaMessage(webpage);
                        msg.title = shareModel.getTitle();
                        msg.description = shareModel.getDescription();
                        // A failed load leaves the bitmap null, so the launcher icon is used as
                        // the thumbnail.
                        if (bitmap == null) {
                            Resources r = activity.getResources();
                            bitmap = BitmapFactory.decodeResource(r, R.mipmap.ic_launcher);
                        }
                        msg.setThumbImage(bitmap);
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = "supplier";
                        req.message = msg;
                        // flag picks the destination: WXSceneSession for a chat or WXSceneTimeline
                        // for the timeline, as the dialogs pass it.
                        req.scene = flag;
                        iwxapi.sendReq(req);
                    }
                });

            }
        });


    }

}
