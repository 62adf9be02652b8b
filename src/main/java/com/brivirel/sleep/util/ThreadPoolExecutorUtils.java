package com.brivirel.sleep.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolExecutorUtils {
    public static ThreadPoolExecutorUtils threadPoolExecutorUtils;
    private static BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    public static ThreadPoolExecutor pool = null;

    public static ThreadPoolExecutor getInstance() {
        synchronized (ThreadPoolExecutorUtils.class) {
            if (pool == null) {
                // Four core threads with an unbounded queue, so extra tasks wait in the queue
                // rather than growing the pool toward eight. Idle time is 60 days.
                pool = new ThreadPoolExecutor(
                    4, //核心线程数
                    8, //最大线程数
                    60, //设置闲置线程时间
                    TimeUnit.DAYS, //时间单位
                    queue//线程等待队列
                );
            }
        }
        return pool;
    }

    /**
     * Each construction shuts the previous static pool down and replaces it; the new pool keeps
     * the same shared queue.
     */
    public ThreadPoolExecutorUtils(){
        if (pool != null) {
            pool.shutdown();
        }
        pool=new ThreadPoolExecutor(
            4,
            8,
            1,
            TimeUnit.DAYS,
            queue
        );
    }
}
