/*
 * Relays change notifications from a TimeStepPatternData model to its owning Transform. The
 * PatternListener base is built on the model, and each callback here ignores its arguments and
 * calls the owner's refreshBasin.
 */
package hms.model.basin.transform;

import hms.model.data.PatternListener;
import hms.model.data.TimeStepPatternData;

/**
 * Refreshes the owning transform whenever the observed pattern data changes.
 */
public class BasinDataAdapter extends PatternListener {
	private Transform owner;

	public BasinDataAdapter(Transform owner, TimeStepPatternData model) {
		super(model);
		this.owner = owner;
	}

	@Override
	public void release() {
		super.release();
		// Once the owner is dropped after the base release, any later callback has no transform
		// left to refresh.
		this.owner = null;
	}

	@Override
	public void clearAll() {
		owner.refreshBasin();
	}

	@Override
	public void setDescription(String newDesc) {
		owner.refreshBasin();
	}

	public void setDuration(String newDuration) {
		owner.refreshBasin();
	}

	@Override
	public void setNameAndDescription(String newDssFile, String newPath) {
		owner.refreshBasin();
	}

	@Override
	public void intervalSet(int newInterval) {
		owner.refreshBasin();
	}

	@Override
	public void intervalChanged(int newInterval) {
		owner.refreshBasin();
	}

	@Override
	public void setUnitSystem(int newUnitSystem) {
		owner.refreshBasin();
	}
}
