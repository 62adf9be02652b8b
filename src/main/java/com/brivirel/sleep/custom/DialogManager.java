/*
 * Builds and shows the app's modal dialogs from layouts, sizes and places each window after show,
 * and reports button taps through OnDialogListener. Each show method overwrites the single static
 * mCommonDialog, and each button handler dismisses whatever that field points to at click time, so
 * only the most recently shown dialog is tracked. Every dialog is cancelable, and cancelling with
 * back dismisses it without calling either listener method.
 */
package com.brivirel.sleep.custom;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.contrarywind.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;
import com.brivirel.sleep.R;

import java.util.ArrayList;
import java.util.List;

public class DialogManager {

    /**
     * Minutes picked on the time wheel. It is reset to 30 on each showChoseTimeDialog call and
     * updated as the wheel moves, so it holds the live pick even before confirm.
     */
    public static int choseTime = 30;
    /**
     * Stays set after dismissal; nothing here clears it.
     */
    private static Dialog mCommonDialog;

    /**
     * 弹窗
     */
    public static void showCommonDialog(Activity activity) {
        final LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent, so the root layout params from the XML are not applied before
        // setContentView.
        final View inflate = inflater.inflate(R.layout.dialog_common, null);
        mCommonDialog = new Dialog(activity, R.style.dialog_from_center_bg_transparent);
        mCommonDialog.setContentView(inflate);
        mCommonDialog.setCancelable(true);
        mCommonDialog.show();
        final WindowManager.LayoutParams attributes = mCommonDialog.getWindow().getAttributes();
        activity.getWindowManager().getDefaultDisplay();
        // getDimension already returns pixels, so COMPLEX_UNIT_PX leaves the value unchanged; the
        // width is the x516 dimension in pixels.
        attributes.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.x516), activity.getResources().getDisplayMetrics());
        mCommonDialog.getWindow().setAttributes(attributes);
        // The confirm button only dismisses; this dialog takes no listener.
        final TextView tvConfirm = inflate.findViewById(R.id.dph_tv_ok);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommonDialog.dismiss();
            }
        });
    }

    /**
     * 弹窗
     */
    public static void showNeedBuyVipDialog(Activity activity, final OnDialogListener dialogListener) {
        final LayoutInflater inflater = LayoutInflater.from(activity);
        final View inflate = inflater.inflate(R.layout.dialog_need_buy_vip, null);
        mCommonDialog = new Dialog(activity, R.style.dialog_from_bottom);
        mCommonDialog.setContentView(inflate);
        mCommonDialog.setCancelable(true);
        mCommonDialog.show();
        Window window = mCommonDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();

        //设置位置
        window.setGravity(Gravity.BOTTOM);
        // Matches the display width; with the bottom gravity above, the dialog spans the screen
        // along its lower edge.
        attributes.width = activity.getWindowManager().getDefaultDisplay().getWidth();

        // The attributes are edited after show(), so setAttributes is needed to push the new width
        // to the live window.
        mCommonDialog.getWindow().setAttributes(attributes);
        final TextView tvBuy = inflate.findViewById(R.id.tv_buy);
        final ImageView ivClose = inflate.findViewById(R.id.iv_close);
        tvBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling back, so the listener runs while the dialog is closing;
                // both buttons pass an empty string.
                mCommonDialog.dismiss();
                if (dialogListener != null) {
                    dialogListener.clickFirm("");
                }
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommonDialog.dismiss();
                if (dialogListener != null) {
                    dialogListener.clickCancel("");
                }
            }
        });
    }

    /**
     * 弹窗
     */
    public static void showNeedLoginDialog(Activity activity, final OnDialogListener dialogListener) {
        final LayoutInflater inflater = LayoutInflater.from(activity);
        // Same bottom placement and callbacks as showNeedBuyVipDialog, only with the
        // dialog_need_login layout, whose buttons reuse the tv_buy and iv_close ids.
        final View inflate = inflater.inflate(R.layout.dialog_need_login, null);
        mCommonDialog = new Dialog(activity, R.style.dialog_from_bottom);
        mCommonDialog.setContentView(inflate);
        mCommonDialog.setCancelable(true);
        mCommonDialog.show();
        Window window = mCommonDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();

        //设置位置
        window.setGravity(Gravity.BOTTOM);
        attributes.width = activity.getWindowManager().getDefaultDisplay().getWidth();

        mCommonDialog.getWindow().setAttributes(attributes);
        final TextView tvBuy = inflate.findViewById(R.id.tv_buy);
        final ImageView ivClose = inflate.findViewById(R.id.iv_close);
        tvBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommonDialog.dismiss();
                if (dialogListener != null) {
                    dialogListener.clickFirm("");
                }
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommonDialog.dismiss();
                if (dialogListener != null) {
                    dialogListener.clickCancel("");
                }
            }
        });
    }

    public static void showChoseTimeDialog(Activity activity, final OnDialogListener dialogListener) {
        final LayoutInflater inflater = LayoutInflater.from(activity);
        final View inflate = inflater.inflate(R.layout.dialog_chose_time, null);
        mCommonDialog = new Dialog(activity, R.style.dialog_from_bottom);
        mCommonDialog.setContentView(inflate);
        mCommonDialog.setCancelable(true);
        mCommonDialog.show();
        Window window = mCommonDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // A zero dim amount leaves the screen behind the picker undarkened.
        attributes.dimAmount = 0f;

        //设置位置
        window.setGravity(Gravity.BOTTOM);
        attributes.width = activity.getWindowManager().getDefaultDisplay().getWidth();

        mCommonDialog.getWindow().setAttributes(attributes);

        final TextView confirmView = inflate.findViewById(R.id.act_tv_confirm);
        final TextView cancelView = inflate.findViewById(R.id.act_tv_cancel);
        final WheelView wheelView = inflate.findViewById(R.id.wheelview);
        wheelView.setTextSize(40);
        wheelView.setLineSpacingMultiplier(1.5f);
        wheelView.setDividerType(WheelView.DividerType.CIRCLE);
        final List<Integer> mOptionsItems = new ArrayList<>();
        // The options are minutes 1 to 60, so index i holds i + 1.
        for (int i = 1; i < 61; i++) {
            mOptionsItems.add(i);
        }
        // Every opening starts at 30, whatever was picked last time.
        choseTime = 30;
        wheelView.setAdapter(new ArrayWheelAdapter(mOptionsItems));
        // Index 29 holds 30, so the wheel opens on the default.
        wheelView.setCurrentItem(choseTime - 1);
        wheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {

                // Maps the index back to minutes, e.g. index 14 stores 15.
                choseTime = mOptionsItems.get(index);
            }

        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommonDialog.dismiss();
                if (null != dialogListener) {
                    // Passes the minutes as an Integer; cancel passes an empty string instead.
                    dialogListener.clickFirm(choseTime);
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommonDialog.dismiss();
                if (null != dialogListener) {
                    dialogListener.clickCancel("");
                }
            }
        });
    }

    public static void showAdviceSuccessDialog(Activity activity, final OnDialogListener dialogListener) {
        final LayoutInflater inflater = LayoutInflater.from(activity);
        // Only a close icon is wired up, and it dismisses the dialog without a callback.
        final View inflate = inflater.inflate(R.layout.dialog_advice_success, null);
        mCommonDialog = new Dialog(activity, R.style.dialog_from_bottom);
        mCommonDialog.setContentView(inflate);
        mCommonDialog.setCancelable(true);
        mCommonDialog.show();
        Window window = mCommonDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();

        //设置位置
        window.setGravity(Gravity.BOTTOM);
        attributes.width = activity.getWindowManager().getDefaultDisplay().getWidth();

        mCommonDialog.getWindow().setAttributes(attributes);
        final ImageView ivClose = inflate.findViewById(R.id.iv_close);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommonDialog.dismiss();
            }
        });
    }

    /**
     * clickFirm receives an empty string from the buy and login dialogs and an Integer minute
     * count from the time picker; every clickCancel call here passes an empty string.
     */
    public interface OnDialogListener {
        void clickFirm(Object object);

        void clickCancel(Object object);
    }
}
