/*
 * Hands out one shared, lazily created thread pool; the synchronized factory keeps concurrent
 * first calls from each building their own.
 */
package cn.ixlenia.app.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 获取线程池
 */
public class MyThreadPool {
	private static ThreadPoolExecutor myThreadPool;	
	private MyThreadPool(){}
	public synchronized static ThreadPoolExecutor createThreadPool(){
		if(myThreadPool == null){
			// Five core threads, up to ten, idle extras ending after one second, and a ten-slot
			// queue. With tasks that never finish, the 21st submission finds ten threads busy and
			// the queue full, so DiscardOldestPolicy drops the oldest queued task to admit it.
			myThreadPool = new ThreadPoolExecutor(5	, 10, 1, TimeUnit.SECONDS,
					new ArrayBlockingQueue<Runnable>(10), new ThreadPoolExecutor.DiscardOldestPolicy());
		}
		return myThreadPool;
	}

}
