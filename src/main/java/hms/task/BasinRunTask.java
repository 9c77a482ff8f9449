package hms.task;

import hms.ErrorProcessor;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;

/**
 * Runs a basin model.
 * 
 */
public class BasinRunTask implements java.util.concurrent.Callable {

	// PRIVATE MEMBERS.
	private BasinModel3 basin;

	/**
	 * Constructor.
	 */
	public BasinRunTask(BasinModel3 basin) {

		this.basin = basin;

	}

	/**
	 * Computes a BasinModel3 run.
	 * 
	 * @return <code>0</code> on success or <code>-1</code> on failure.
	 * @throws java.lang.Exception
	 */
	public Integer compute() throws Exception {

		/*
		 * Execute the model run.
		 */
		try {

			// The model is acquired before the inner try, so release runs only when acquisition
			// succeeded.
			BasinModel2 model = this.basin.acquireModel();

			try {

				model.getComputeEngine().compute();

			} finally {

				model = null;
				// Release sits in finally so the basin is returned even when the compute throws.
				this.basin.release();

			}

			return new Integer(0);

		} catch(Throwable t) {

			// Any Throwable, including errors, is reported here and turned into the -1 status
			// rather than propagated to the caller of call().
			ErrorProcessor.notifyError(t);

			return new Integer(-1);

		}

	}

	/**
	 * Calls the task.
	 *
	 * @return an Integer value.
	 * @throws java.lang.Exception.
	 */
	public Object call() throws Exception {

		return this.compute();

	}

}
