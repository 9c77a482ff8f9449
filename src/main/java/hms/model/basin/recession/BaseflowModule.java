package hms.model.basin.recession;

import hms.model.TimeStep;
import hms.model.basin.Basin2;

/**
 * Base class for modules that compute baseflow.
 */
public abstract class BaseflowModule {

	/** The basin that owns this module */
	private Basin2 owner;

	/**
	 * The owning basin is fixed at construction; subclasses reach it only through getOwner.
	 */
	public BaseflowModule(Basin2 owner) {
		this.owner = owner;
	}

	/**
	 * Updates the module state.
	 */
	public abstract void update();
	/**
	 * Each subclass defines how the active flag affects its own calculations.
	 */
	public abstract void setActive(boolean value);

	/**
	 * Apply one timestep of baseflow to the model.
	 * 
	 * @param step the current time step
	 */
	public abstract void applyTimeStep(TimeStep step);

	/**
	 * Returns the inflow.
     *
     * @return  the computed inflow for this time step
	 */
	public abstract double getInflow();

	/**
	 * Returns the outflow.
     *
     * @return  the computed outflow for this time step
	 */
	public abstract double getOutflow();

	/**
	 * Copy parameter values from another baseflow method.
     *
     * @param source the baseflow method to copy from
	 */
	public abstract void copyFrom(BaseflowState source);

	/** Whether the basin asked for trace output of this module. */
	private boolean tracing;

	// The forms the basin calls each step, over the members above.

	/** Takes the parameter values of the given baseflow method; see copyFrom. */
	public void configure(BaseflowState settings) {
		copyFrom(settings);
	}

	/** Brings the module state up to date before a step; see update. */
	public void reset() {
		update();
	}

	public void setTracing(boolean tracing) {
		this.tracing = tracing;
	}

	/** Computes one step of baseflow; see applyTimeStep. */
	public void computeStep(TimeStep step) {
		applyTimeStep(step);
	}

	/** The baseflow depth the step released; see getOutflow. */
	public double getDepth() {
		return getOutflow();
	}

	/**
	 * Returns the basin that owns this Baseflow method.
     *
     * @return  the owning basin
	 */
	protected Basin2 getOwner() {
		return owner;
	}

}
