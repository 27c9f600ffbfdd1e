/*
 * Lazily builds one shared MsInternalExecutor and hands the same instance to every caller. Its
 * queue is bounded by ThreadPoolParams, and the discard-oldest policy handles rejected
 * submissions.
 */
package com.lenovo.vcs.magicshow.threadpool;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

/**任务执行器，对等待执行的任务数量进行了限制，队列已满时丢弃最早提交的任务
 * 
 *
 */
public class MsExecutor {
    private  static MsInternalExecutor executor = null;
    private  MsExecutor(){
    }
    
    /**
     * The method is synchronized, so concurrent first calls cannot build two executors.
     */
    public static synchronized MsInternalExecutor getInstance(){
        if(executor == null){
            // The capacity is ThreadPoolParams.MAXIMUM_TASK_SIZE, currently 6 waiting tasks.
            BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(ThreadPoolParams.MAXIMUM_TASK_SIZE); 
            executor = new MsInternalExecutor(ThreadPoolParams.CORE_POOL_SIZE, 
                    ThreadPoolParams.MAXIMUM_POOL_SIZE, 
                    ThreadPoolParams.KEEP_ALIVE_TIME, 
                    ThreadPoolParams.TIME_UNIT, 
                    workQueue);
            executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        return executor;
    }
    
}
