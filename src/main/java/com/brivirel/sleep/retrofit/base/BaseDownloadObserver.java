/*
 * Adapts an RxJava Observer for downloads: each onNext goes to onDownloadSuccess and each error to
 * onDownloadError. Subscription and completion are ignored, so nothing can be disposed through it.
 */
package com.brivirel.sleep.retrofit.base;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 下载回调：成功交给 onDownloadSuccess，失败交给 onDownloadError
 */
public abstract class BaseDownloadObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onDownloadSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onDownloadError(e);
    }

    @Override
    public void onComplete() {
    }

    protected abstract void onDownloadSuccess(T t);

    protected abstract void onDownloadError(Throwable e);
}
