package hms.model.basin.recession;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import hms.ValueFilter;

import java.util.concurrent.locks.ReentrantLock;

@JsonInclude(value = Include.CUSTOM, valueFilter = ValueFilter.class)
public class LinearReservoir {

	/** The owning baseflow module */
	private InterflowModel owner;

	/** If false then this layer is ignored in flow calculations */
	private boolean active = false;

	/** The storage in this reservoir */
	private double storage;

	/**
	 * The number of layers in the moving routine. layerCount==1 reflects a
	 * linear reservoir, layerCount>1 reflects a moving reservoir of height N
	 */
	private int layerCount;

	/**
	 * Time constant for each of the linear reservoirs in hours.
	 */
	private double timeConstant;

	/**
	 * Minimum base flow for each linear reservoir.
	 */
	private double minimumFlow;

	/**
	 * Index of this reservoir
	 */
	private int index;

	/** Array[layerCount] */
	private double[] layerStates;

	/**
	 * Saved layer states.
	 */
	private double[] savedStates;

	/** The number of items in the <code>savedStates</code> array */
	private int savedCount;

	/**
	 * Constructs a baseflow reservoir with the specified owner and index.
     *
     * @param owner
     *            the owning interflow model
     * @param index
     *            the index
	 */
	LinearReservoir(InterflowModel owner, int index) {
		super();
		this.owner = owner;
		new ReentrantLock();
		this.setIndex(index);
		// Starts as a single linear reservoir. layerStates stays null until allocateLayers runs,
		// so outflow or routing before then throws NullPointerException.
		this.setLayerCount(1);
		this.layerStates = null;
		this.savedCount = 0;
		this.savedStates = null;
	}

	/**
	 * Returns true if this reservoir is in use by the Interflow algorithm
     *
     * @return true if active, false if inactive
	 */
	boolean isActive() {
		return this.active;
	}

	void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Returns the reservoir index
     *
     * @return the reservoir index
	 */
	public int getIndex() {
		return this.index;
	}

	/**
     * Sets the reservoir index
     *
     * @param index reservoir index
	 */
	private void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Returns the layer count
     *
     * @return the number of layers
	 */
	private int getLayerCount() {
		return this.layerCount;
	}

	/**
	 * Returns the time constant
     *
     * @return the duration constant in hours
	 */
	private double getTimeConstant() {
		return this.timeConstant;
	}

	/**
	 * Returns the minimum flow
     *
     * @return the lower limit flow
	 */
	private double getMinimumFlow() {
		return this.minimumFlow;
	}

	/**
	 * Returns the storage in this reservoir
     *
     * @return the total storage in this reservoir
	 */
	final double getStorage() {
		return this.storage;
	}

    /**
     * Sets the number of layers in the moving reservoir
     *
     * @param layerCount
     *            the number of layers
     */
	public void setLayerCount(int layerCount) {
		this.layerCount = layerCount;
	}

	/**
	 * Sets the time constant in hours
     *
     * @param timeConstant
     *            duration to control exponential decay
	 */
	public void setTimeConstant(double timeConstant) {
		this.timeConstant = timeConstant;
	}

	/**
	 * Sets the minimum flow to maintain
     *
     * @param minimumFlow
     *            the lower limit flow
	 */
	public void setMinimumFlow(double minimumFlow) {
		this.minimumFlow = minimumFlow;
	}

	/**
	 * Sets the storage
     *
     * @param storage
     *            the new total storage in this reservoir
	 */
	public void setStorage(double storage) {
		this.storage = storage;
	}

	/**
	 * Returns the flow at the bottom layer of the moving reservoir
     *
     * @return the outflow from this reservoir
	 */
	protected double getOutflow() {
		int layerCount = getLayerCount();

		// The bottom layer is the last element. layerCount must be at least 1 and match the
		// allocated array, so reallocate after changing it.
		final double outflow = this.layerStates[layerCount - 1];
		return outflow;
	}

    /**
     * Allocates internal baseflow state arrays; must be called before
     * {@link #resetLayers}.
     */
	final void allocateLayers() {
		// New layers start at 0.0, and any previous states are discarded.
		this.layerStates = new double[getLayerCount()];
	}

    /**
     * Resets the internal state arrays; if restore is true, the saved states
     * are used when they match the layer count, otherwise all layers are set
     * to zero. If restore is false, the minimum flow is used.
     *
     * @param restore
     *            true to perform a soft reset, false to perform a hard reset
     */
	void resetLayers(boolean restore) {
		// A soft reset copies saved states only when savedCount equals layerCount; while
		// savedCount is still 0, it zeroes every layer. A hard reset fills all layers with the
		// minimum flow.
		int layerCount = getLayerCount();

		// restore saved baseflow states if (a) restoring and (b) we have a
		// valid set of saved states
		if (restore && this.savedCount == layerCount) {
			// copy the saved flow states
			for (int i = 0; i < this.savedCount; i++) {
				this.layerStates[i] = this.savedStates[i];
			}
		} else if (!restore) {
			// set the baseflow to be equal to the minimum baseflow
			for (int i = 0; i < layerCount; i++) {
				this.layerStates[i] = getMinimumFlow();
			}
		} else {
			for (int i = 0; i < layerCount; i++) {
				this.layerStates[i] = 0.0;
			}
		}
	}

	/**
	 * Moving Reservoir Interflow Method to route excess precipitation through
	 * natural reservoirs.
	 * 
	 * @param effectivePrecip the excess precipitation <i>Input_EffP</i>
	 * @param outflowRate the final outflow rate <i>OutputRate</i>
	 * @param dtInMins the time step in minutes
	 */
	final void route(double effectivePrecip, double[] outflowRate, int dtInMins) {
		// time step in hours
		final double dtInHours = dtInMins / 60.0;

		// compute the baseflow rates for each reservoir and then combine all
		// outputs into outflow rate

		double Tc = getTimeConstant();

		int colNvalue = 0;

		if (getMinimumFlow() > 0.0) {
			colNvalue = 1;
		}

		// Flooring Tc at dt/2 keeps k2_1 and K5 at or above zero, so a layer's previous value
		// never counts negatively. For example, a 60-minute step raises Tc to at least 0.5 hours.
		// With no inflow and no minimum flow, Tc is used as set.
		if ((colNvalue == 1) || (effectivePrecip > 0.0)) {
			// if there is some baseflow entering the system
			// make sure Tc is >= dt/2
			if (Tc < (dtInHours * 0.5)) {
				Tc = (dtInHours * 0.5);
			}
		}

		final double Tc_seconds = Tc * 3600.0;
		final double dt_seconds = dtInHours * 3600.0;

		// Worked example with Tc = dt = 1 hour: c2 = 2/10800, k2_1 = 1/3, and K3 = K4 = K5 = 1/3.
		// K5 always equals k2_1, and K3 equals dt/(2Tc + dt).
		final double c2 = 2.0 / (2 * Tc_seconds + dt_seconds);
		final double k2_1 = (2.0 * Tc_seconds - dt_seconds)
				/ (2.0 * Tc_seconds + dt_seconds);

		// compute K3

		final double K3 = (dt_seconds / Tc_seconds)
				/ (2 + (dt_seconds / Tc_seconds));
		final double K4 = K3;
		final double K5 = (2 - (dt_seconds / Tc_seconds))
				/ (2 + (dt_seconds / Tc_seconds));

		// MODIFY THE FIRST BASEFLOW RESERVOIR
		// ------------------------------------------------------------------------------

		double SiLast = this.layerStates[0]; // Si-1,j-1
		// The first layer is driven by the excess precipitation and its own previous value.
		double Si = (c2 * effectivePrecip) + (k2_1 * SiLast);

		this.layerStates[0] = Si;

		// MODIFY THE SUBSEQUENT BASEFLOW RESERVOIRS (if any)
		final int layers = getLayerCount();

		// Each later layer uses the previous layer's old and new values plus its own old value, so
		// SiLast must be read before the layer is overwritten. outflowRate needs at least one
		// element.
		for (int layer = 1; layer < layers; layer++) {
			final double Si_1_Last = SiLast; // Si-1,j-1
			final double Si_1 = Si; // Si-1,j;
			SiLast = this.layerStates[layer]; // Si,j-1

			Si = K3 * Si_1_Last + K4 * Si_1 + K5 * SiLast;

			this.layerStates[layer] = Si;
		}

		// The final Si is the routed output
		outflowRate[0] = Si;
	}

}
