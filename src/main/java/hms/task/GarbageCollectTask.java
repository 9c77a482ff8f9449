/*
 * Requests a JVM garbage collection with System.gc and returns 1. If anything throws, it is
 * reported and null is returned instead.
 */
package hms.task;

import hms.ErrorProcessor;

import java.util.concurrent.Callable;

public class GarbageCollectTask implements Callable {
	
	public GarbageCollectTask() {
	}
	
	public Integer execute() throws Exception {
		
		try {
			System.gc();

			return new Integer(1);
			
		} catch (Throwable e) {
			
			ErrorProcessor.notifyError(e);
			
		}
		// Unlike the other tasks, a failure yields null, so callers must handle it.
		return null;
		
	}

	public Object call() throws Exception {
		return execute();
	}
	
}
