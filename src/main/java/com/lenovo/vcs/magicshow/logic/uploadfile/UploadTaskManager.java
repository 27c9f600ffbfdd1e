/*
 * Lazily created singleton that runs each upload or form post as a task on one shared thread pool.
 * Each task builds its own HttpPostFile, so the per-upload progress totals of different tasks
 * never mix, and the listener is called on a pool thread rather than on the caller's thread.
 */
package com.lenovo.vcs.magicshow.logic.uploadfile;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UploadTaskManager {
    private static volatile UploadTaskManager sInstance;

    /**
     * A fair bounded queue holding up to 128 waiting tasks in arrival order.
     */
    private final BlockingQueue<Runnable> WORK_QUEUE = new ArrayBlockingQueue<Runnable>(
            128, true);

    /**
     * Drops rejected tasks silently. It neither evicts the oldest task nor notifies the listener.
     */
    private final RejectedExecutionHandler REJECT_HANDLER = new ThreadPoolExecutor.DiscardPolicy();

    /**
     * ThreadPoolExecutor adds threads beyond the single core thread only when the queue is full,
     * up to 5; then the discard policy drops new tasks. Extra threads end after 3000 microseconds
     * idle.
     */
    private ThreadPoolExecutor mThreadPool = new ThreadPoolExecutor(1, 5,
            3000, TimeUnit.MICROSECONDS, WORK_QUEUE, REJECT_HANDLER);

    private UploadTaskManager() {

    }

    public static UploadTaskManager getInstance() {
        // Double-checked locking relies on sInstance being volatile so other threads see a fully
        // built instance.
        if (sInstance == null) {
            synchronized (UploadTaskManager.class) {
                if (sInstance == null) {
                    sInstance = new UploadTaskManager();
                }
            }
        }
        return sInstance;
    }

    public void uploadFile(final String netUrl, final List<FileInfo> infos,
            final HashMap<String, String> stringParams,
            final ITaskListener listenr, final boolean isNeedProgress) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                HttpPostFile httpPost = new HttpPostFile();
                httpPost.doFile(netUrl, infos, stringParams, listenr, isNeedProgress);
            }

        };
        // execute returns at once; a task dropped by the discard policy never runs, so its
        // listener is never called.
        mThreadPool.execute(task);
    }
    
    public void changeURL(final String netUrl,
            final HashMap<String, String> stringParams,
            final ITaskListener listenr) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                HttpPostFile httpPost = new HttpPostFile();
                httpPost.changeURL(netUrl, stringParams, listenr);
            }

        };
        mThreadPool.execute(task);
    }

}
