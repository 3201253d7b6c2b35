/*
 * Self-rescheduling runnable: every run does the task and, while running is true, posts itself
 * again after interval, giving a run about every 500 ms.
 */
package com.zenbetro.rodziahabdulrahman;

import android.os.Handler;

/**
 * Runs a task again and again at a fixed interval while it is running. The screens start it by
 * posting {@link #runnable} to {@link #handler} and setting {@link #running}, and stop it by
 * removing the runnable and clearing the flag.
 */
public class PeriodicUpdater implements Runnable {
	final Handler handler = new Handler();
	final Runnable runnable = this;
	/** Milliseconds between two runs of the task */
	final long interval = 500L;
	boolean running;
	private final Runnable task;

	public PeriodicUpdater(Runnable task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.run();
		// The flag is read after the task, so clearing it alone still lets an already queued post
		// run the task once more.
		if (running) {
			handler.postDelayed(runnable, interval);
		}
	}
}
