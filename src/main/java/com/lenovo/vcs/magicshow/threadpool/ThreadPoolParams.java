package com.lenovo.vcs.magicshow.threadpool;

import java.util.concurrent.TimeUnit;

/**线程池参数*/
public class ThreadPoolParams {
    /**最大任务数量*/
    public static final  int MAXIMUM_TASK_SIZE = 6;
    /**核心线程池大小*/
    public static final  int CORE_POOL_SIZE = 4;
    /**最大的线程池大小*/
    public static final  int MAXIMUM_POOL_SIZE = 10;
    /**空闲线程的存活时间*/
    public static final long KEEP_ALIVE_TIME = 3;
    
    /**keepAliveTime的时间单位*/
    public static final TimeUnit TIME_UNIT = TimeUnit.SECONDS;
}
