/*
 * Process-wide thread pool reached through one static instance; callers submit work to the
 * ExecutorService it hands out.
 */
package com.startapp.networkTest.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The library's background threads: daemon threads, so they never keep a program alive.
 */
public class ExecutorProvider {

	private static final ExecutorProvider instance = new ExecutorProvider();
	/**
	 * A cached pool makes threads on demand and reuses idle ones; every thread is named
	 * networkTest.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, "networkTest");
		thread.setDaemon(true);
		return thread;
	});

	public static ExecutorProvider getInstance() {
		return instance;
	}

	public ExecutorService getExecutor() {
		return executor;
	}
}
