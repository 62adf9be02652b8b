/*
 * Partial RxJava Observer: subclasses implement onNext, while errors hide the loading dialog and
 * are logged. Subscription and completion do nothing.
 */
package com.brivirel.sleep.retrofit.base;

import android.util.Log;

import com.brivirel.sleep.custom.CustomDialogHelper;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 接口回调：onNext 由调用处处理，失败时关闭加载框
 */
public abstract class BaseObserver<T> implements Observer<T> {

    private static final String TAG = "BaseObserver";

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
        // 请求失败时关闭可能仍在显示的加载框
        CustomDialogHelper.hideDialog();
        Log.e(TAG, "请求失败", e);
    }

    @Override
    public void onComplete() {
    }
}
