/*
 * A ThreadPoolExecutor subclass that adds no behaviour. Its constructor passes the pool sizes,
 * idle keep-alive time and work queue straight to the superclass.
 */
package com.lenovo.vcs.magicshow.threadpool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's shared thread pool, built only by MsExecutor.
 */
public class MsInternalExecutor extends ThreadPoolExecutor {

    public MsInternalExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
            TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }
}
