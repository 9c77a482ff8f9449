package hms.task;

import hms.Hms;
import hms.gui.ComponentEntry;
import hms.gui.ForecastDialog;
import hms.util.EventBus;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/**
 * Runs a batch of Forecasts.
 * 
 */
public class ForecastBatchTask implements java.util.concurrent.Callable {

	// PRIVATE MEMBERS.
	private List<ComponentEntry> items;
	private Map<String, String> map;
	private boolean flag;

	/**
	 * Constructor.
	 */
	public ForecastBatchTask(List<ComponentEntry> items) {

		this.items = new ArrayList<ComponentEntry>();

		// The entries are copied so later changes to the caller's list do not affect the batch.
		this.items.addAll(items);

		this.map = new HashMap<String, String>();

		this.flag = false;

	}

	/**
	 * Constructor.
	 */
	public ForecastBatchTask(Map<String, String> map) {

		this.items = new ArrayList<ComponentEntry>();

		this.map = new HashMap<String, String>();

		// The map is copied; it is used only when the item list is empty.
		this.map.putAll(map);

		this.flag = false;

	}

	/**
	 * Sets the flag passed to each run.
	 */
	public void setFlag(boolean flag) {

		this.flag = flag;

	}

	/**
	 * Computes a batch operation.
	 * 
	 * @return <code>0</code> on success or error code.
	 */
	public Integer compute() throws Exception {

		/**
		 * location is the location of the Main Window with slight offset for
		 * each new dialog.
		 */
		Point location = null;

		if(Hms.hmsFrame() != null) {

			location = ((Hms.hmsFrame()).getLocation());

		} else {

			// Fallback origin used when no main window exists.
			location = new Point(250, 250);

		}

		// Input is disabled for the whole batch and re-enabled in finally.
		Hms.hmsDialogManager().setBusy(true);

		try {

			// The list takes precedence; the map is processed only when no list items were given.
			if(this.items.size() > 0) {

				for(int i = 0; i < this.items.size(); i++) {

					ComponentEntry e = (ComponentEntry)this.items.get(i);

					String name = e.getName();

					String label = e.getDescription();

					Future f = EventBus.submitPooled(new ForecastDeleteTask(
						name, label) );

					try {

						// Waits for the delete before opening the dialog and running; failure is
						// ignored, interruption ends the batch.
						f.get();

					} catch(InterruptedException e0) {

						Thread.currentThread().interrupt();

						throw e0;


					} catch(ExecutionException e1) {


					}

					// Horizontal step cycles every ten dialogs: i=0 gives 25, i=9 gives 250, i=10
					// gives 25 again.
					double d = (double)(i + 1) / 10.0;

					while(d > 1.0) {

						d -= 1.0;

					}

					int dshift = (int)(250.0 * d);

					// Each group of ten dialogs is moved 25 pixels further: i=0..9 gives 0,
					// i=10..19 gives 25.
					int tshift = 25 * (i / 10);

					boolean showBanner = false;

					if(i == (this.items.size() - 1) ) {

						showBanner = true;

					}

					AtomicReference r = new AtomicReference();

					// invokeAndWait blocks until the dialog exists on the Swing thread, so r is
					// filled before get.
					SwingUtilities.invokeAndWait(new ListForecastDialogOpener(
						this, name, label,
						location, tshift, dshift,
						showBanner, r) );

					ForecastDialog fd = (ForecastDialog)r.get();

					f = EventBus.submitPooled(new ForecastRunTask(name,
								label, this.flag) );

					try {

						Integer result = (Integer)f.get();

						// A negative run result closes the dialog; an exception from the run
						// also closes it and ends the batch.
						if(result.intValue() < 0) {

							fd.close();

						}

					} catch(InterruptedException e2) {

						Thread.currentThread().interrupt();

						fd.close();

						throw e2;


					} catch(ExecutionException e3) {

						fd.close();

						throw e3;


					}

				}

			} else if(this.map.size() > 0) {

				// Iteration order follows the HashMap, not the order the entries were given in.
				Set keys = this.map.keySet();

				int count = 0;

				for(Iterator i = keys.iterator(); i.hasNext(); ) {

					String name = (String)i.next();

					String label = (String)this.map.get(name);

					// on the pool: this task holds the serial queue
					Future f = EventBus.submitPooled(new ForecastDeleteTask(
						name, label) );

					try {

						f.get();

					} catch(InterruptedException e4) {


					} catch(ExecutionException e5) {


					}

					// Same layout as the list branch, using a separate counter because the map has
					// no index.
					double d = (double)(count + 1) / 10.0;

					while(d > 1.0) {

						d -= 1.0;

					}

					int dshift = (int)(250.0 * d);

					int tshift = 25 * (count / 10);

					boolean showBanner = false;

					// Marks the final key so only its dialog stays editable.
					if(count == (keys.size() - 1) ) {

						showBanner = true;

					}

					AtomicReference r = new AtomicReference();

					SwingUtilities.invokeAndWait(new MapForecastDialogOpener(
						this, name, label,
						location, tshift, dshift,
						showBanner, r) );

					ForecastDialog fd = (ForecastDialog)r.get();

					f = EventBus.submitPooled(new ForecastRunTask(name,
								label, this.flag) );

					try {

						Integer result = (Integer)f.get();

						if(result.intValue() < 0) {

							fd.close();

						}

					} catch(InterruptedException e6) {

						Thread.currentThread().interrupt();

						fd.close();

						throw e6;


					} catch(ExecutionException e7) {

						fd.close();

						throw e7;


					}

					// Incremented at the end of each pass, so layout and banner use the zero-based
					// position.
					count++;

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
