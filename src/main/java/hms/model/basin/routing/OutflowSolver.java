package hms.model.basin.routing;

import hms.model.basin.DoubleFunction;
import hms.model.basin.channelloss.ReachFlowEvent;

/**
 * A class for solving the required outflow for a given storage value
 */
class OutflowSolver
	implements DoubleFunction
	{
	ChannelRoute route;
	private double inflow;
	private double prevStorage;
	private double prevOutflow;
	private double prevValue1;
	private double prevValue2;
	private double timeStep;
	private double outflow;
	private double coef1;
	private double coef2;

	/**
	 * Create a solver with the appropriate routing model
	 */
	OutflowSolver(ChannelRoute model)
		{
		route = model;
		}

	/**
	 * Returns the storage equation residual for trial outflow x, so a root finder can drive it
	 * toward zero. The setters must be called first.
	 */
	public double apply(double x)
		{
		double storage = getStorage();
		// Averages inflow with the trial value; with inflow 10 and x 6 this gives 8.
		double qin = 0.5 * (getInflow() + x);
		double previousOutflow = getPrevOutflow();

		double outflow = weightedStorageTerm(x);

		// A zero time step makes the residual divide by zero.
		double dT = getTimeStep();

		double value = getStorageObject().solveOutflow(storage, qin);

		// Stores the solved outflow as a side effect, so getOutflow reflects the last trial value
		// evaluated.
		setOutflow(value);

		// Find the value for the storage equation
		value = storage - qin - value - (outflow - previousOutflow) / dT;

		return value;
		}

	/**
	 * Return the previous storage for the time point
	 */
	private double getStorage()
		{
		return prevStorage;
		}

	/**
	 * Set the storage value for the previous time span
	 * @param storage Previous storage
	 */
	final void setStorage(double storage)
		{
		prevStorage = storage;
		}


	/**
	 * Get the inflow value for the upstream routing location
	 * @see ChannelRoute
	 */
	private double getInflow()
		{
		return inflow;
		}

	/**
	 * Set the value for the inflow
	 * @param dInflow The inflow value at time t+dt
	 */
	final void setInflow(double dInflow)
		{
		inflow = dInflow;
		}

	/**
	 * Get the previous outflow value
	 * @see ChannelRoute
	 */
	private double getPrevOutflow()
		{
		return prevOutflow;
		}

	/**
	 * Set the outflow value for the previous time span
	 * @param dOutflow Previous outflow
	 */
	final void setPrevOutflow(double dOutflow)
		{
		prevOutflow = dOutflow;
		}

	/**
	 * Calculate the weighted storage for the outflow term
	 */
	private double weightedStorageTerm(double x)
		{
		RatingTable table = route.getRatingTable();
		double qout = table.interpolateOutflow(x);
		double ek = table.interpolateSecondary(x);
		double e1 = prevValue1;
		double e2 = prevValue2;
		// Each term averages the previous and current values and is scaled by its coefficient;
		// with coef1 2, e1 4 and qout 6 the first term is 10.
		double dOut = coef1 * (e1 + qout) / 2.0;
		dOut += coef2 * (e2 + ek) / 2.0;

		return dOut;
		}

	/**
	 * Get the routing model time step
	 */
	private double getTimeStep()
		{
		return timeStep;
		}

	/**
	 * Set the time step to use
	 */
	final void setTimeStep(double dTime)
		{
		timeStep = dTime;
		}

	/**
	 * Set coef1, property coef1
	 * @param coef1 The new coef1 value
	 */
	final void setCoef1(double coef1) 
		{
		this.coef1 = coef1;
		}

	/**
	 * Set coef2, property coef2
	 * @param coef2 The new coef2 value
	 */
	final void setCoef2(double coef2) 
		{
		this.coef2 = coef2;
		}

	/**
	 * Set prevValue1, property prevValue1
	 * @param prevValue1 The new prevValue1 value
	 */
	final void setPrevValue1(double prevValue1) 	
		{
		this.prevValue1 = prevValue1;
		}

	/**
	 * Set prevValue2, property prevValue2
	 * @param prevValue2 The new prevValue2 value
	 */
	final void setPrevValue2(double prevValue2) 
		{
		this.prevValue2 = prevValue2;
		}

	/**
	 * Get storage, a link to the modeling element
	 */
	private ReachFlowEvent getStorageObject()
		{
		return route.getStorageModel();
		}

	/**
	 * Set the resultant outflow
	 * @param dOutflow Outflow for a storage parameter
	 */
	private void setOutflow(double dOutflow)
		{
		outflow = dOutflow;
		}

	/**
	 * Get the resultant outflow
	 */
	final double getOutflow()
		{
		return outflow;
		}
	}
