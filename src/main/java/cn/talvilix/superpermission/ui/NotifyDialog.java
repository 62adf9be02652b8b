/*
 * A modal confirmation dialog built through its Builder. The builder collects the context, text,
 * gravity, button mode and callback, and builder() passes itself to the constructor, which copies
 * those values. onCreate inflates the layout, shows either the single button or the left/right
 * pair, and fills in the text. The show variants then make the window 330 dp wide and place it.
 * Clicks report back through NotifyCallback: the left button means denied, and the right or single
 * button means granted.
 */
package cn.talvilix.superpermission.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.talvilix.superpermission.R;

/**
 * 自定义弹出框
 */
public class NotifyDialog extends AlertDialog implements View.OnClickListener {

    private static final String TAG = "CommonDialog";
    private static final int DEFAULT_WIDTH = 330;
    private static final int DEFAULT_BOTTOM_MARGIN = 72;
    private Context context;
    private String content; //内容
    private TextView tvContent; //内容
    private TextView tvLeft, tvRight, tvSingle;
    /**
     * Window gravity used by show(); showCenter and showBottom ignore it.
     */
    private int gravityType = Gravity.CENTER;
    /**
     * True shows one button; false shows the left/right pair.
     */
    private boolean isSingle = false;
    private LinearLayout itDoubleLyt;
    /**
     * May be null; a click then only dismisses the dialog.
     */
    private NotifyCallback callback;

    /**
     * Every builder value is copied here, so later changes to the builder do not affect this
     * dialog.
     */
    public NotifyDialog(Builder builder) {
        super(builder.context);
        this.context = builder.context;
        this.content = builder.content;
        this.gravityType = builder.gravityType;
        this.isSingle = builder.isSingle;
        this.callback = builder.callback;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views can only be looked up after setContentView, so the layout is set first.
        setContentView(R.layout.layout_pm_dialog);
        tvContent = findViewById(R.id.dialog_content);
        itDoubleLyt = findViewById(R.id.it_double);
        tvLeft = findViewById(R.id.btn_left);
        tvRight = findViewById(R.id.btn_right);
        tvSingle = findViewById(R.id.btn_single);
        // Only the buttons that stay visible get this dialog as their click listener.
        if (isSingle) { //单按钮
            itDoubleLyt.setVisibility(View.GONE);
            tvSingle.setOnClickListener(this);
        } else { //双按钮
            tvSingle.setVisibility(View.GONE);
            tvLeft.setOnClickListener(this);
            tvRight.setOnClickListener(this);
        }
        // Text is parsed as HTML only when it contains "br" anywhere, so "Line one<br>Line two"
        // shows as two lines; any other text, even with other tags, is shown literally, while a
        // word like "brown" also triggers parsing.
        if (content.contains("br")) {
            // FROM_HTML_MODE_COMPACT needs API 24; older versions use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvContent.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT));
            } else {
                tvContent.setText(Html.fromHtml(content));
            }
        } else {
            tvContent.setText(content);
        }
        // Drops the default window background so only the inflated layout is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Neither the back key nor outside touches close it, so a user closes it only through a
        // button.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        // On the first call, super.show() runs onCreate; the window settings below are applied to
        // the window after that.
        super.show();
        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.setWindowAnimations(R.style.DialogsStyle);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        dialogWindow.setGravity(gravityType);
        // Width is 330 dp converted to pixels.
        lp.width = dip2px(DEFAULT_WIDTH);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * 居中显示
     */
    public void showCenter() {
        // Same as show() but always centred, whatever gravityType holds.
        super.show();
        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.setWindowAnimations(R.style.DialogsStyle);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();


        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = dip2px(DEFAULT_WIDTH);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    /**
     * 底部显示
     */
    public void showBottom() {
        // Pins the dialog to the bottom with the same width; unlike the other two variants, it
        // sets no window animation.
        super.show();
        Window dialogWindow = getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            lp.width = dip2px(DEFAULT_WIDTH);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

    }

    @Override
    public void onClick(View v) {
        // Denial dismisses first and then calls back, while the confirm path calls back first and
        // then dismisses; clicks from any other view do nothing.
        if (v.getId() == R.id.btn_left) { //点击了取消
            dismiss();
            if (callback != null) {
                callback.onDenied();
            }
        } else if (v.getId() == R.id.btn_right || v.getId() == R.id.btn_single) { //点击了确定或好的
            if (callback != null) {
                callback.onGranted();
            }
            dismiss();
        }
    }


    /**
     * 根据手机分辨率从dp转成px
     */
    public int dip2px(float dip) {
        // Rounds to the nearest pixel: 330 dp at density 2.0 gives 330*2+0.5 = 660.5, truncated to
        // 660.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    /**
     * 构造器
     */
    public static class Builder {
        /**
         * The context must be set before builder(), since the dialog's super constructor and
         * dip2px use it; content must also be non-null, because onCreate calls contains on it.
         */
        private Context context;
        private String content;
        private int gravityType = Gravity.CENTER;
        private boolean isSingle = false;
        private NotifyCallback callback;

        public Builder setSingle(boolean isSingle) {
            this.isSingle = isSingle;
            return this;
        }

        public Builder setGravityType(int gravity) {
            this.gravityType = gravity;
            return this;
        }

        public Builder setContext(Context mContext) {
            this.context = mContext;
            return this;
        }

        public Builder setContent(String text) {
            this.content = text;
            return this;
        }

        public Builder setCallback(NotifyCallback callback) {
            this.callback = callback;
            return this;
        }


        /**
         * Each call creates a new dialog from the current builder values.
         */
        public NotifyDialog builder() {
            return new NotifyDialog(this);
        }
    }

    public interface NotifyCallback {
        void onGranted();

        void onDenied();
    }
}
