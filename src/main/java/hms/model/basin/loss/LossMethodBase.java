package hms.model.basin.loss;

import hms.ParameterValue;
import hms.model.basin.BasinBase;
import hms.model.blend.SimulationStatus;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * Base for loss methods. The fields start at 0, and the accessors here return them unchanged
 * unless a subclass sets or overrides them.
 */
public abstract class LossMethodBase
	{
	protected BasinBase basin;

	protected double deficit = 0.0;
	protected double maximumDeficit = 0.0;
	protected double percolationRate = 0.0;
	protected double percentImpervious = 0.0;
	// The last deficit and wetting-front values a subclass cached from its loss account.
	protected double deficitValue = 0.0;
	protected double frontValue = 0.0;

	public LossMethodBase(BasinBase basin)
		{
		this.basin = basin;
		}

	/**
	 * After this call, any use of basin by a subclass sees null.
	 */
	public void clearBasin()
		{
		this.basin = null;
		}

	public LossMethod getLossRateType()
		{
		return LossMethod.UNSPECIFIED_LOSS_RATE;
		}

	public abstract BasinSimulation getAccount();

	public void updateState(SimulationStatus status, ParameterValue scaleValue)
		{
		// do nothing
		}

	public abstract void reset();

	public abstract void setFlag(boolean is);

	public abstract int writeSummary(PrintWriter out);

	public abstract int applyLossRecords(List<ParsedLine> lines);

	public abstract int initialize(HydrologyEvent event);

	/**
	 * Get the maximum deficit for this loss account.
	 */
	public double getMaximumDeficit()
		{
		return maximumDeficit;
		}

	/**
	 * Get the current storage of the loss account.
	 */
	public abstract double getStorage();

	/**
	 * The loss of the run so far; for a method whose account holds its loss as its storage, that
	 * storage.
	 */
	public double getLossVolume()
		{
		return getStorage();
		}

	/**
	 * The loss amount the element reads as its loss capacity: the current storage of the account.
	 */
	public double getLossAmount()
		{
		return getStorage();
		}

	/**
	 * Get the percolation rate for this loss account.
	 */
	public double getPercolationRate()
		{
		return percolationRate;
		}

	/**
	 * Get the percent of the basin that is impervious.
	 */
	public double getPercentImpervious()
		{
		return percentImpervious;
		}

	/**
	 * Both return 0 here. SoilMoistureLoss overrides them with values from its soil store.
	 */
	public double getDeficitOrZero()
		{
		return 0.;

		}

	public double getScaleOrZero()
		{
		return 0.;

		}

	/**
	 * The cached deficit, wetting-front value and relative saturation; a subclass refreshes the
	 * cached fields from its account before reading them.
	 */
	public double getDeficitValue()
		{
		return deficitValue;
		}

	public double getFrontValue()
		{
		return frontValue;
		}

	public double getRelativeValue()
		{
		return 0.;
		}

	// The forms the mesh element (Basin2) calls, over the members above.

	/** Whether the element asked for trace output of this loss module. */
	private boolean tracing;

	/** The loss method this module computes; see getLossRateType. */
	public LossMethod getMethodType()
		{
		return getLossRateType();
		}

	/** Takes the parameter values of the element's loss method; see initialize. */
	public int applySettings(HydrologyEvent settings)
		{
		return initialize(settings);
		}

	/** The loss account the element's solver binds; see getAccount. */
	public BasinSimulation getSimulation()
		{
		return getAccount();
		}

	/** Lets go of the element when the module is replaced; see clearBasin. */
	public void release()
		{
		clearBasin();
		}

	public void setTracing(boolean tracing)
		{
		this.tracing = tracing;
		}

	} // class LossMethodBase
