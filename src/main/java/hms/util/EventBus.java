package hms.util;

import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Provides a means of executing a short running task in a threadsafe manner.
 */
public class EventBus {
	/**
	 * A non-daemon Timer is started at class load. shutdown cancels it.
	 */
	private static Timer timer = new Timer();
	
	private static EngineThreadFactory threadFactory = new EngineThreadFactory();
	
	/**
	 * A single thread runs serial tasks one at a time, in submission order.
	 */
	private static ExecutorService serialExecutor = 
		Executors.newSingleThreadExecutor(threadFactory);
	
	static ExecutorService poolExecutor;

	private static ServiceThreadFactory rejectedHandler = 
	    new ServiceThreadFactory();

	/**
	 * For example, 8 processors give 7 spare CPUs.
	 */
	private static int spareCpus =
	    Runtime.getRuntime().availableProcessors() - 1;

	static {
		// The core size is clamped to 1..4: 8 processors give 4, and 1 processor gives 1. With an
		// unbounded queue, extra tasks wait in the queue rather than starting threads up to the
		// maximum.
		int cores = Math.min(Math.max(spareCpus, 1), 4);
		poolExecutor = new ThreadPoolExecutor(cores,
				Runtime.getRuntime().availableProcessors() * 2,
		    120L,
				TimeUnit.SECONDS,
		    new LinkedBlockingQueue<>(), rejectedHandler);
	}

  /**
	 * Cancels the scheduled tasks and shuts down the pooled and serial
	 * executors, waiting up to 10 seconds for each of them to terminate.
	 */
	public static void shutdown() {
		// Cancelling the timer first drops pending delayed submissions before the pool stops
		// taking tasks.
		timer.cancel();
		poolExecutor.shutdown();
		try {
			// Waits at most 10 seconds per executor, so shutdown can take up to 20 seconds. Tasks
			// still running afterwards are not interrupted.
			poolExecutor.awaitTermination(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			;
		}
		serialExecutor.shutdown();
		try {
			serialExecutor.awaitTermination(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			;
		}
	}

	/**
	 * Submits a runnable as a task to the serial background queue. 
   * The calling thread returns immediately and the runnable is executed 
   * in a serial manner with ordered execution in the background.
	 * 
	 * @param r Runnable as a task to submit.
	 * @return future future object for this submit.
	 */
	public static Future<?> submitSerial(Runnable r) {
		// An exception thrown by the task is kept in the Future and surfaces only through get.
		return serialExecutor.submit(r);
	}

	/**
	 * Submits a callable as a task to the serial background queue. 
   * The calling thread returns immediately and the callable is executed 
   * in a serial manner with ordered execution in the background.
	 * 
	 * @param c Callable as a task to submit.
	 * @return future future object for this submit.
	 */
	public static Future<?> submitSerial(Callable<?> c) {
		return serialExecutor.submit(c);
	}
	
	/**
	 * returns the underlying serial executor.
	 * 
	 * @return ExecutorService for serial execution.
	 */
	public static ExecutorService getSerialExecutor() {
		return serialExecutor;
	}

	/**
	 * Submits a runnable as a task to the pooled background threads.
   * The runnable may be executed immediately, depending on the demand 
	 * on the pool.
	 * 
	 * @param r Runnable as a task to submit.
	 * @return future object to track this execution.
	 */
	public static Future<?> submitPooled(Runnable r) {
		return poolExecutor.submit(r);
	}

	/**
	 * Submits a callable as a task to the pooled background threads.
   * The callable may be executed immediately, depending on the demand
	 * on the pool.
	 * 
	 * @param c Callable as a task to submit.
	 * @return future object to track this execution.
	 */
	public static Future<?> submitPooled(Callable<?> c) {
		return poolExecutor.submit(c);
	}

	/**
	 * Submits a task to a pool of workers at a later time.
	 *
	 * @param c The task to submit.
	 */
	public static void scheduleDelayed(Callable<?> c) {
		// submit the task to the pool after 5 seconds.
		timer.schedule(new DelayedSubmitTask(c), 5000);
	}

	/** The names other callers use for submitSerial: the task runs on the serial queue. */
	public static Future<?> post(Runnable r) { return submitSerial(r); }
	public static Future<?> post(Callable<?> c) { return submitSerial(c); }
	public static Future<?> submit(Runnable r) { return submitSerial(r); }
	public static <T> Future<T> submit(Callable<T> c) { return serialExecutor.submit(c); }
	public static Future<?> execute(Callable<?> c) { return submitSerial(c); }
	/** The names other callers use for submitPooled and its executor. */
	public static Future<?> publishEvent(Runnable r) { return submitPooled(r); }
	public static Future<?> publishEvent(Callable<?> c) { return submitPooled(c); }
	public static Future<?> submitTask(Callable<?> c) { return submitPooled(c); }
	public static Future<?> submitCompute(Callable<?> c) { return submitPooled(c); }
	public static ExecutorService getExecutor() { return poolExecutor; }
}
