package hms.task;

import hms.Hms;
import hms.gui.DepthAreaDialog;
import hms.util.EventBus;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/**
 * Runs a batch of DepthAreaModels.
 * 
 */
public class MultiRunTask implements java.util.concurrent.Callable {

	// PRIVATE MEMBERS.
	private List<String> names;
	private boolean verbose;

	/**
	 * Constructor.
	 */
	public MultiRunTask(List<String> names) {

		// The names are copied so later changes to the caller's list do not affect the batch.
		this.names = new ArrayList<String>();

		this.names.addAll(names);

		this.verbose = false;

	}

	/**
	 * Sets the verbose flag.
	 */
	public void setVerbose(boolean state) {

		this.verbose = state;

	}

	/**
	 * Computes a batch operation.
	 * 
	 * @return <code>0</code> on success or error code.
	 */
	public Integer compute() throws Exception {

	/**
	 * Location is the location of the Main Window with slight offset for each
	 * new dialog.
	 */
		Point location = null;

		if(Hms.hmsFrame() != null) {

			location = ((Hms.hmsFrame()).getLocation());

		} else {

			// Fallback origin used when no main window exists.
			location = new Point(250, 250);

		}

		/*
		 * Disable screen input.
		 */
		Hms.hmsDialogManager().setBusy(true);

		try {

			// Each name is handled strictly in turn: remove, open dialog, then run, each waiting
			// on the previous step.
			for(int i = 0; i < this.names.size(); i++) {

				String name = (String)this.names.get(i);

				Future f = (Future)EventBus.submitPooled(new DepthAreaRemoveTask(name) );

				try {

					// Waits for the removal so the run below starts after it; its failure or
					// interruption is ignored.
					f.get();

				} catch(InterruptedException e) {


				} catch(ExecutionException e) {


				}

				// Horizontal step cycles every ten dialogs: i=0 gives 25, i=9 gives 250, i=10
				// gives 25 again.
				double d = (double)(i + 1) / 10.0;

				while(d > 1.0) {

					d -= 1.0;

				}

				int dshift = (int)(250.0 * d);

				// Each group of ten dialogs is moved 25 pixels further: i=0..9 gives 0, i=10..19
				// gives 25.
				int tshift = 25 * (i / 10);

				boolean showBanner = false;

				if(i == (this.names.size() - 1) ) {

					showBanner = true;

				}

				AtomicReference r = new AtomicReference();

				// The dialog must be built on the Swing event thread; invokeAndWait blocks so the
				// reference is filled before use.
				SwingUtilities.invokeAndWait(new DepthAreaDialogTask(this, name, location, tshift, dshift,
					showBanner, r));

				DepthAreaDialog dd = (DepthAreaDialog)r.get();

				f = (Future) EventBus.submitPooled(new DepthAreaFlagTask(name, this.verbose) );

				try {

					Integer result = (Integer)f.get();

					// A negative result closes the dialog; a failed or interrupted run leaves it
					// open.
					if(result.intValue() < 0) {

						dd.close();

					}

				} catch(InterruptedException e) {

					Thread.currentThread().interrupt();
					throw e;

				} catch(ExecutionException e) {

					throw e;

				}

			}

		} finally {

			/*
			 * Enable user input.
			 */
			Hms.hmsDialogManager().setBusy(false);

		}

		return new Integer(0);

	}

	/**
	 * Calls a compute of this task.
	 *
	 * @return an Integer value.
	 */
	public Object call() throws Exception {

		return this.compute();

	}

}
