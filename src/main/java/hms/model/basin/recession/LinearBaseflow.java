/*
 * Implements every baseflow module hook as a no-op: steps change nothing, and getInflow and
 * getOutflow both return 0.0, so the inherited getDepth also reports zero.
 */
package hms.model.basin.recession;

import hms.model.TimeStep;
import hms.model.basin.Basin2;

/**
 * Module for linear baseflow.
 */
public class LinearBaseflow extends BaseflowModule {

	public LinearBaseflow(Basin2 owner) {
		super(owner);
	}

	@Override
	public void copyFrom(BaseflowState source) {

	}

	@Override
	public void setActive(boolean value) {

	}

	@Override
	public void applyTimeStep(TimeStep step) {
	}

	@Override
	public double getInflow() {
		return 0.0;
	}

	@Override
	public double getOutflow() {
		return 0.0;
	}

    @Override
    public void update() {
    }

}
