/*
 * Handles compute-specification change events by calling the owning panel's clearBasin, so the
 * basin model is released and the panel's next getBasin call acquires it again. Null actions and
 * types other than run or forecast always release it. A NullPointerException is logged at SEVERE.
 */
package hms.gui.results;

import hms.model.data.DataChangeListener;
import hms.model.data.DataUtil;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

import java.util.logging.Level;

/**
 * Compute Specs Listener.
 * Releases the panel's basin unless the changed specification is the panel's own run or forecast.
 */
class ComputeSpecChangeHandler extends DataChangeListener {
	
	final CalibrationSummaryPanel owner;
	
	ComputeSpecChangeHandler(final CalibrationSummaryPanel owner) {
		super();
		
		this.owner = owner;
	}
	
	/** {@inheritDoc} */
	@Override
	public void unregister() { super.unregister(); }
	
	@Override
	public void onComputeSpecification(final ComputeSpecification action, final Class<?> tag) {
		try {
			if (
					   action != null && action.getType().equals(ComputeType.RUN)
					|| action != null && action.getType().equals(ComputeType.FORECAST)
			) {
				// The names are compared with the shared collator, so names that the collator
				// counts as equal keep the panel's basin.
				if (!DataUtil.getCollator().equals(action.getName(), owner.getProjectName())) { owner.clearBasin(); }
			} else {
				owner.clearBasin();
			}
		} catch (final NullPointerException e) {
			CalibrationSummaryPanel.LOG.log(Level.SEVERE, e, e::getMessage);
		}
	}
	
}
