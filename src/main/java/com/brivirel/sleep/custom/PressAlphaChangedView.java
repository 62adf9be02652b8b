/*
 * Sets a view's alpha from its state: 1.0 when enabled and 0.4 when disabled. After a 30 ms delay
 * it sets 0.3 while pressed or 1.0 when released. The view is held weakly. setChangeable(false)
 * turns both setters into no-ops until it is turned back on.
 */
package com.brivirel.sleep.custom;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 增加点击触摸效果，点击的时候为浅色，不点击时为深色
 */
public class PressAlphaChangedView  implements PressInterface {

    private WeakReference<View> mView;

    //延迟修改透明度
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The pressed state is read when the runnable runs, not when it is posted, so a quick
            // press and release ends at the state in place after 30 ms.
            View view = mView.get();
            if(view != null) {
                //设置完enable或者pressed后，调用该方法，使其透明度做出相应的变化
                view.setAlpha(view.isPressed()? 0.3f : 1.0f);
            }
        }
    };

    private boolean mChangeable = true;//控制是否需要点击效果

    public PressAlphaChangedView(View view) {
        this.mView = new WeakReference<>(view);
    }

    @Override
    public void setPressed(boolean pressed) {
        if (!mChangeable) return;
        View view = mView.get();
        if(view != null) {
            // A disabled view keeps its 0.4 alpha, because no press update gets posted.
            if(!view.isEnabled()){
                //如果被enable无效之后，设置pressed不起作用
                return;
            }
            view.postDelayed(mRunnable, 30);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (!mChangeable) return;
        View view = mView.get();
        if(view != null) {
            // Removes any pending press update so it cannot overwrite the alpha set on the next
            // line.
            view.removeCallbacks(mRunnable);
            view.setAlpha(enabled? 1.0f : 0.4f);
        }
    }

    @Override
    public void setChangeable(boolean changeable) {
        mChangeable = changeable;
    }
}
