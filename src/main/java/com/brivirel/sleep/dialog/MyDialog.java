/*
 * Builds a common dialog with a title image, an optional title, content text, a confirm button and
 * an optional cancel button. The static factories store title, image id and content in the
 * argument bundle and set bottom gravity; onCreate reads these back into fields. convertView then
 * fills the views through the given ViewHolder and wires both buttons. setCancel and setConfirm
 * only store text and listeners, so they must be called before convertView runs to have any
 * effect.
 */
package com.brivirel.sleep.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brivirel.sleep.R;
import com.brivirel.sleep.util.Utils;

public class MyDialog extends BaseNiceDialog {
    private static final int SINGLE_BUTTON_TYPE = 0;
    private static final int DOUBLE_BUTTON_TYPE = 1;
    TextView titleView;
    private int imageId;
    private String content;
    private String title;
    private OnDialogClickListener sureListener;
    private OnDialogClickListener cancelListener;
    private String sureText;
    private String cancelText;
    private int type = SINGLE_BUTTON_TYPE;

    public static MyDialog newInstance(int imageId, String content) {
        MyDialog myDialog = new MyDialog();
        // A null title means the title view is hidden later in initialContentAndTitleImage.
        initialDialog(null, imageId, content, myDialog);
        return myDialog;
    }

    public static MyDialog newInstance(String title, int imageId, String content) {
        MyDialog myDialog = new MyDialog();
        initialDialog(title, imageId, content, myDialog);
        return myDialog;
    }

    private static void initialDialog(String title, int imageId, String content, MyDialog myDialog) {
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putInt("imageId", imageId);
        bundle.putString("title", title);
        myDialog.setArguments(bundle);
        myDialog.setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArgumentsFromBundle();
    }

    /**
     * Without a bundle the fields keep their defaults: null content and title, and image id 0.
     */
    private void getArgumentsFromBundle() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        content = bundle.getString("content");
        imageId = bundle.getInt("imageId");
        title = bundle.getString("title");
    }

    @Override
    public int intLayoutId() {
        return R.layout.dialog_my_common;
    }

    @Override
    public void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
        titleView = holder.getView(R.id.dialog_title);
        // Must run before the button setup, because it assigns viewHolder, which both button
        // methods read.
        initialContentAndTitleImage(holder);
        initialCancelButton(dialog);
        initialSureButton(dialog);
    }

    private void initialSureButton(final BaseNiceDialog dialog) {
        Button sureBtn = viewHolder.getView(R.id.btn_my_sure);
        // An empty or unset sureText leaves the button's text from the layout.
        if (!TextUtils.isEmpty(sureText)) {
            sureBtn.setText(sureText);
        }
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sureListener != null) {
                    sureListener.onClick(view);
                }
                // The dialog is dismissed after the listener runs, and even when no listener was
                // set.
                dialog.dismiss();
            }
        });
    }

    private void initialCancelButton(final BaseNiceDialog dialog) {
        Button cancelBtn = viewHolder.getView(R.id.btn_my_cancel);
        // The cancel button shows if either text or a listener is set. With only a listener,
        // cancelText is null and the button shows empty text.
        if (!TextUtils.isEmpty(cancelText) || cancelListener != null) {
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setText(cancelText);
        } else {
            // Hides the whole left button container rather than just the button, and leaves no
            // click handler on it.
            viewHolder.getView(R.id.ll_left_btn).setVisibility(View.GONE);
            return;
        }
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelListener != null) {
                    cancelListener.onClick(view);
                }
                dialog.dismiss();
            }
        });
    }


    private void adjustMaginTopHightOfContentLayout() {
        ImageView imageView = viewHolder.getView(R.id.imageview_title_image);
        LinearLayout contentLayout = viewHolder.getView(R.id.ll_my_dialog_content);
        RelativeLayout.LayoutParams contentLParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        // Measures the image with UNSPECIFIED specs to get its natural height before any layout
        // pass.
        imageView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The content box starts half the image height down, so the image overlaps its top edge.
        // For example, a 120px image gives a 60px top margin and 30dp side margins.
        contentLParams.setMargins(Utils.dp2px(30), imageView.getMeasuredHeight() / 2, Utils.dp2px(30), 0);
        contentLayout.setLayoutParams(contentLParams);
        adjustMaingTopOfContent(imageView);
    }

    private void adjustMaingTopOfContent(ImageView imageView) {
        TextView contentTv = viewHolder.getView(R.id.dialog_content);
        LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) contentTv.getLayoutParams();
        // The text clears the lower half of the image plus 40dp. With the same 120px image, that
        // is 60px plus 40dp.
        llParams.topMargin = imageView.getMeasuredHeight() / 2 + Utils.dp2px(40);
        contentTv.setLayoutParams(llParams);
        showDiffWithLineNumWhenViewDrawDone(contentTv);
    }

    private void showDiffWithLineNumWhenViewDrawDone(final TextView contentTv) {
        // The listener is never removed, so the gravity is recomputed on every layout pass of the
        // view tree.
        contentTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Line count is only known after layout, which is why this check waits for the
                // global layout callback. One line is centered; wrapped text is aligned to the
                // start.
                if (contentTv.getLineCount() == 1) {
                    contentTv.setGravity(Gravity.CENTER);
                } else {
                    contentTv.setGravity(Gravity.START);
                }
            }
        });
    }

    private void initialContentAndTitleImage(ViewHolder holder) {
        this.viewHolder = holder;
        this.viewHolder.setText(R.id.dialog_content, content);
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.VISIBLE);
            this.viewHolder.setText(R.id.dialog_title, title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        this.viewHolder.setImage(R.id.imageview_title_image, imageId);
    }

    /**
     * Stores the text and listener and returns this so calls can be chained. Any earlier cancel
     * text is replaced.
     */
    @Override
    public BaseNiceDialog setCancel(String cancelText, OnDialogClickListener onDialogClickListener) {
        this.cancelText = cancelText;
        cancelListener = onDialogClickListener;
        return this;
    }

    @Override
    public BaseNiceDialog setCancel(OnDialogClickListener onDialogClickListener) {
        // Keeps any text set earlier, and makes the cancel button visible even without text.
        cancelListener = onDialogClickListener;
        return this;
    }

    @Override
    public BaseNiceDialog setConfirm(OnDialogClickListener onDialogClickListener) {
        sureListener = onDialogClickListener;
        return this;
    }

    @Override
    public BaseNiceDialog setConfirm(String confirmText, OnDialogClickListener onDialogClickListener) {
        // A null or empty confirmText keeps the layout's default label.
        sureText = confirmText;
        sureListener = onDialogClickListener;
        return this;
    }
}
