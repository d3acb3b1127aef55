/*
 * Static helpers that hand a Runnable to one of four executor kinds; only the fixed and scheduled
 * pools are shared across calls.
 */
package com.brivivex.mass.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理类
 * 
 */
public class ThreadManage {
	private static final ExecutorService fixedPool = Executors.newFixedThreadPool(3);
	private static final ScheduledExecutorService scheduledPool = Executors.newScheduledThreadPool(5);
	/**
	 * 缓存线程池。他会根据需要创建新线程，如果有可用构建的线程则重用他们。这些池通常会提高程序的性能。执行很多短期异步任务的程序
	 * ，调用execute将重用
	 */
	public static void ThreadCachedPool(Runnable run) {
		// A new cached pool is built on every call, so tasks from separate calls never share
		// threads.
		ExecutorService cachePool = Executors.newCachedThreadPool();
		cachePool.execute(run);
	}

	/**
	 * 固定数量线程池。他可以重复使用固定数量的线程，这些线程共享共享一个无界的队列，如果此时所有的线程都处于活动状态，那么将处于等待状态
	 * ，知道线程可用。只有核心线程并且这些都不会被回收。他会更快的响应外界请求
	 */
	public static void ThreadFixedPool(Runnable run) {
		fixedPool.execute(run);
	}

	/**
	 * Executors.newScheduledThreadPool(int i)
	 * 周期性线程池。可控制线程最大并发数，超出的线程会在队列中等待。他可以安排给定延迟的或周期性的任务
	 */
	public static void ThreadScheduledPool(Runnable run) {
		// Runs the task once, three seconds later; nothing repeats.
		scheduledPool.schedule(run, 3, TimeUnit.SECONDS);// 相当于Timer
	}

	/**
	 * Executors.newSingleThreadExecutor()
	 * 单线程池，他会使用唯一的线程去执行任务，原理和FixedThreadPool一样，只不过这里的线程数量为1。
	 */
	public static void SingleThreadExecutor(Runnable run) {
		// Each call gets its own single-thread executor, so tasks from different calls are not run
		// one after another.
		ExecutorService singlePool = Executors.newSingleThreadExecutor();
		singlePool.execute(run);
	}
}
