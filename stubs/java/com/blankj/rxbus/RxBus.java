/*
 * Stand-in for the outside library com.blankj:rxbus (RxBus), which no registry here serves:
 * a tag-keyed event bus that delivers on the main thread.
 */
package com.blankj.rxbus;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 按标签投递事件的总线：post 的事件交给每个标签相同的回调，回调总在主线程执行。
 */
public class RxBus {
    private static final RxBus INSTANCE = new RxBus();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Subscription> mSubscriptions = new CopyOnWriteArrayList<>();

    public static RxBus getDefault() {
        return INSTANCE;
    }

    /**
     * Registers callback for events posted with tag. The subscriber is only the key that
     * unregister removes by.
     */
    public <T> void subscribe(Object subscriber, String tag, Callback<T> callback) {
        mSubscriptions.add(new Subscription(subscriber, tag, callback));
    }

    /**
     * Hands event to every callback whose tag equals tag: at once when called on the main thread,
     * otherwise posted to it.
     */
    public void post(Object event, String tag) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event, tag);
        } else {
            mMainHandler.post(() -> deliver(event, tag));
        }
    }

    /**
     * Drops every callback registered with this subscriber.
     */
    public void unregister(Object subscriber) {
        for (Subscription subscription : mSubscriptions) {
            if (subscription.mSubscriber == subscriber) {
                mSubscriptions.remove(subscription);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(Object event, String tag) {
        for (Subscription subscription : mSubscriptions) {
            // Matches on tag alone and casts the event to the callback's type; the library's RxBus
            // also matches the event's class against the callback's type.
            if (subscription.mTag.equals(tag)) {
                ((Callback<Object>) subscription.mCallback).onEvent(event);
            }
        }
    }

    public abstract static class Callback<T> {
        public abstract void onEvent(T t);
    }

    private static class Subscription {
        private final Object mSubscriber;
        private final String mTag;
        private final Callback<?> mCallback;

        Subscription(Object subscriber, String tag, Callback<?> callback) {
            mSubscriber = subscriber;
            mTag = tag;
            mCallback = callback;
        }
    }
}
