/*
 * Lazily creates one shared cached thread pool. synchronized makes concurrent first calls receive
 * the same pool.
 */
package com.zenvitor.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池：任务可能等待数分钟，所以不限线程数
 */
public class ThreadPoolProxyFactory {

	private static ExecutorService normalThreadPoolProxy;

	public static synchronized ExecutorService getNormalThreadPoolProxy() {
		if (normalThreadPoolProxy == null) {
			// A cached pool starts threads as tasks arrive and removes threads that have been idle
			// for 60 seconds.
			normalThreadPoolProxy = Executors.newCachedThreadPool();
		}
		return normalThreadPoolProxy;
	}
}
