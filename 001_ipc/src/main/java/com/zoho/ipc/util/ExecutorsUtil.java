/*
 * Creates a thread pool capped at a fixed thread count that releases its threads when they sit
 * idle.
 */
package com.zoho.ipc.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorsUtil {


    public static ExecutorService newCachedThreadPoolWithMaxThreadLimit(int maxThreads) {
        
        // Core and max both equal maxThreads and the unbounded queue holds surplus tasks, so they
        // wait rather than being rejected; a maxThreads below one throws IllegalArgumentException.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(maxThreads,maxThreads,
                                                                        60L, TimeUnit.SECONDS,
                                                                        new LinkedBlockingQueue<Runnable>());
        // Let idle core threads expire so the pool behaves like a cached pool
        threadPoolExecutor.allowCoreThreadTimeOut(true);

        return threadPoolExecutor;
    }
    
}
