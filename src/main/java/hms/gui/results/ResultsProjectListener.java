/*
 * Turns change events from the panel's compute into panel actions. Modification events, input
 * events and unposted compute-flag events refresh the execution-time label. A posted compute-flag
 * event rebuilds the whole layout, and a last-execution change to a null or undefined time closes
 * the panel and its host. Each handler logs a NullPointerException at SEVERE instead of passing it
 * back to the caller.
 */
package hms.gui.results;

import hec.heclib.util.HecTime;

import hms.model.project.ComputeBase;
import hms.model.project.ComputeListener;
import hms.model.project.Project2;

import java.util.logging.Level;

class ResultsProjectListener extends ComputeListener {
	
	final CalibrationSummaryPanel owner;
	
	ResultsProjectListener(final CalibrationSummaryPanel owner, final ComputeBase project) {
		super(project);
		this.owner = owner;
	}
	
	@Override
	public void detach() { super.detach(); }
	
	@Override
	public void onLastModifiedChanged(final HecTime modified) {
		try {
			owner.updateExecutionTime();
		} catch (final NullPointerException e) {
			CalibrationSummaryPanel.LOG.log(Level.SEVERE, e, e::getMessage);
		}
	}

	@Override
	public void onInputChanged() {
		try {
			owner.updateExecutionTime();
		} catch (final NullPointerException exception) {
			CalibrationSummaryPanel.LOG.log(Level.SEVERE, exception, exception::getMessage);
		}
	}

	@Override
	public void onLastExecutionChanged(final HecTime executed) {
		try {
			// A defined execution time needs no action in this handler.
			if (executed == null || !executed.isDefined()) { owner.close(); }
		} catch (final NullPointerException exception) {
			CalibrationSummaryPanel.LOG.log(Level.SEVERE, exception, exception::getMessage);
		}
	}
	
	@Override
	public void onComputeEventFlag(final Project2 action, final boolean isPosted) {
		try {
			if (isPosted) {
				owner.rebuild();
			} else {
				owner.updateExecutionTime();
			}
		} catch (final NullPointerException exception) {
			CalibrationSummaryPanel.LOG.log(Level.SEVERE, exception, exception::getMessage);
		}
	}
	
}
