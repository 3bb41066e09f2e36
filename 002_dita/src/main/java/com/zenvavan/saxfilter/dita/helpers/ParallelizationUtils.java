package com.zenvavan.saxfilter.dita.helpers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Chooses the executor that a filter submits its tasks to.
 */
public class ParallelizationUtils {

	/**
	 * Returns the given executor if there is one; else a pool of the given number of threads, made
	 * by the factory if one is given (else named after the id); else, with no threads, an executor
	 * that runs each task on the calling thread.
	 */
	public static ExecutorService getExecutor(ExecutorService given, int threads, ThreadFactory factory, String id) {
		if (given != null)
			return given;
		if (threads <= 0)
			return new CallingThreadExecutor();
		if (factory == null) {
			AtomicInteger count = new AtomicInteger();
			factory = r -> new Thread(r, id + "-" + count.incrementAndGet());
		}
		return Executors.newFixedThreadPool(threads, factory);
	}

	/**
	 * Runs each task when it is submitted, on the thread that submits it.
	 */
	private static class CallingThreadExecutor extends AbstractExecutorService {
		private volatile boolean shutdown = false;

		@Override
		public void execute(Runnable command) {
			command.run();
		}

		@Override
		public void shutdown() {
			shutdown = true;
		}

		@Override
		public List<Runnable> shutdownNow() {
			shutdown = true;
			return Collections.emptyList();
		}

		@Override
		public boolean isShutdown() {
			return shutdown;
		}

		@Override
		public boolean isTerminated() {
			return shutdown;
		}

		@Override
		public boolean awaitTermination(long timeout, TimeUnit unit) {
			return shutdown;
		}
	}
}
