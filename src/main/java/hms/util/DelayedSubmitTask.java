package hms.util;

import java.util.TimerTask;
import java.util.concurrent.Callable;

/**
 * invokes the specified task on an available pooled thread.
 */
class DelayedSubmitTask extends TimerTask {
 	final Callable task;

	DelayedSubmitTask(Callable c) {
		task = c;
	}

	@Override
	public void run() {
		// This runs on the shared Timer thread and only hands the task to the pool, so that thread
		// is not held by the task.
		EventBus.poolExecutor.submit(task);
	}
}
