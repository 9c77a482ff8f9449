package hms.model.basin;

import hms.model.TimeStep;
import hms.model.basin.canopy.Canopy;
import hms.model.basin.loss.BasinSimulation;
import hms.model.basin.snow.ElementSet;
import hms.model.basin.surface.ComponentSource;
import java.time.LocalDateTime;

/**
 * Coordinates one basin time step across a flow, sediment, transport and kinetics module. A step
 * is split into substeps, and each substep is iterated until every module reports convergence.
 */
public class BasinSolver
{
	Subbasin basinState;
	BasinBase model;
	Canopy flowModule;
	ElementSet sedimentModule;
	ComponentSource transportModule;
	BasinSimulation kineticsModule;
	private double timeStep;

	/**
	 * Constructs a <code>BasinSolver</code> for the given basin task state.
	 *
	 * @param state the <code>Subbasin</code> that represents the basin
	 */
	protected BasinSolver(Subbasin state)
	{
		this.basinState = state;
	}

	/**
	 * Constructs a <code>BasinSolver</code> for the given basin element.
	 *
	 * @param model the <code>BasinBase</code> element
	 */
	protected BasinSolver(BasinBase model)
	{
		this.model = model;
	}

	/**
	 * Releases all resources held by this <code>BasinSolver</code>,
	 * clearing all module references.
	 */
	protected void reset()
	{
		basinState = null;
		model = null;
		flowModule = null;
		sedimentModule = null;
		transportModule = null;
		kineticsModule = null;
	}

	/**
	 * Binds the simulation-process modules for a basin.
	 *
	 * @param canopy the flow module
	 * @param sediment the sediment module
	 * @param transport the transport module
	 * @param kinetics the kinetics module
	 */
	protected void bindModules(Canopy canopy, ElementSet sediment,
	                           ComponentSource transport, BasinSimulation kinetics)
	{
		// The fields are stored before the modules are cross-wired, so every later step method
		// relies on all four arguments being non-null.
		flowModule = canopy;
		sedimentModule = sediment;
		transportModule = transport;
		kineticsModule = kinetics;

		// connect the modules together
		flowModule.attachKinetics(kinetics);
		sedimentModule.attachTransport(transport);
		transportModule.attachFlow(canopy);
		transportModule.attachSediment(sediment);
		transportModule.attachKinetics(kinetics);
	}

	/**
	 * Readies the bound modules before the first step: saves the flow module storage and starts
	 * the iteration state of the others.
	 */
	protected void prepare()
	{
		initIterations();
	}

	/**
	 * Notifies all modules that the step has ended.
	 */
	protected void endStep()
	{
		flowModule.resetParameters();
		sedimentModule.endStep();
		transportModule.endStep();
		kineticsModule.endStep();
	}

	/**
	 * Loads input data for the specified time step in all solver modules.
	 *
	 * @param t the time step for which inputs should be loaded
	 */
	protected void loadInputs(TimeStep t)
	{
		flowModule.loadInputs(t);
		sedimentModule.loadInputs(t);
		transportModule.loadInputs(t);
		kineticsModule.loadInputs(t);
	}

	/**
	 * Advances the simulation by one time step, processing precipitation,
	 * flow, and transport computations.
	 *
	 * @param t the time step to advance during this computation cycle
	 * @param precipitation the precipitation depth
	 * @return 0 if the time step completed successfully, or a negative error code
	 *         if a serious error occurred
	 */
	protected int advance(TimeStep t, double precipitation)
	{
		// Step length in hours; for example, a 15 minute step gives 0.25.
		double stepHru = t.getMinutes() / 60.0;
		double remainingHru = stepHru;
		double completedHru = stepHru;
		// Flow is switched on only for positive precipitation, so zero or negative input runs the
		// step with flow inactive.
		boolean activeFlow = precipitation > 0.0;
		this.flowModule.setFlowActive(activeFlow);
		this.transportModule.setFlowActive(activeFlow);
		this.kineticsModule.setFlowActive(activeFlow);
		this.transportModule.setFlowDepth(this.flowModule.getAllowSimultaneousPrecipEt());
		double timestep = this.flowModule.computeRate(t);
		this.setTimeStep(timestep);
		// Both rates are per hour of the step. For example, precipitation of 0.5 over a 0.25 hour
		// step gives 2.0 per hour.
		double precipitationRate = timestep / stepHru;
		double precipitationPerStep = precipitation / stepHru;
		// Accumulators are cleared once per step, not once per substep, so finishSubstep sums
		// results across all substeps.
		prepareStep(); // zero out the accumulators for this step
		LocalDateTime start = t.getStartTime();
		LocalDateTime end = t.getEndTime();
		// Loops until the step's hours are used up. computeStep never returns less than one
		// minute, so each pass shrinks the remainder and the loop ends.
		while (remainingHru > 0.0)
		{
			double subtimestep = this.computeStep(stepHru,remainingHru,precipitationPerStep,precipitationRate);
			// Depths for the substep are the hourly rates times the substep length.
			int error = this.iterateSubstep(start,subtimestep,precipitationPerStep * subtimestep,precipitationRate * subtimestep);
			if (error < 0)
			{
				// An error aborts the step part way through, so the substep results are not
				// accumulated.
				return error;
			}
			finishSubstep(); // accumulate results, inform modules of end of substep
			remainingHru -= subtimestep;
			// The next substep's start is counted back from the step end by the remaining whole
			// seconds. For example, 0.5 hours remaining on a step ending at 12:00 gives 11:30.
			start = end.minusSeconds((int) (remainingHru * 3600.0));
		}
		Thread.yield();
		return 0;
	}

	/**
	 * Advances the model state for one computational step with convergence iterations.
	 * <br>
	 * Handles flow, sediment computation, and transport processing with
	 * iterative convergence checking up to a maximum of 20 iterations.
	 *
	 * @param start the start time of the computational step
	 * @param timestep the size of the time step in hours
	 * @param precipitation the precipitation depth applied during the step
	 * @param evaporation the evaporation depth removed during the step
	 * @return 0 for success, or a negative value if a serious error occurred
	 */
	private int iterateSubstep(LocalDateTime start, double timestep, double precipitation, double evaporation)
	{
		int iterationCount = 0;
		// Storage is saved once before the passes, and beginPass restores it on each pass.
		initIterations();
		do
		{
			iterationCount++;
			resetSubstep();
			beginPass(); // restores initial state for this pass
			// The order matters: flow produces excess and potential ET for sediment, sediment
			// produces outflow for transport, and transport capacity then limits flow. The ET
			// handed on is the substep's share the canopy left (its remainder, as routeWater sets
			// it), not the canopy's potential ET, which a canopy method sets for the whole step.
			int error = this.flowModule.computeFlow(timestep,precipitation,evaporation);
			if (error < 0)
			{
				return error; // serious error
			}
			double excess = this.flowModule.getExcess();
			double storage = this.flowModule.getStorageTotal();
			error = this.sedimentModule.computeSediment(start,timestep,excess,storage);
			if (error < 0)
			{
				return error; // serious error
			}
			double sedimentOutflow = this.sedimentModule.getSedimentOutflow();
			double baseshotConcentration = this.sedimentModule.getSedimentStorage();
			error = transportModule.computeTransport(start,timestep,sedimentOutflow,baseshotConcentration); // compute sediment transport
			if (error < 0)
			{
				return error; // serious error
			}
			double capacity = this.transportModule.getTransportCapacity();
			error = this.flowModule.applyLimit(timestep,capacity); // apply transport capacity
			if (error < 0)
			{
				return error; // serious error
			}
			double limit = this.kineticsModule.getLimit(); // apply process capacity
			error = this.kineticsModule.applyLimit(timestep,limit);
			if (error < 0)
			{
				return error; // serious error
			}
			error = this.kineticsModule.advance(timestep);
			if (error < 0)
			{
				return error;
			}
			double nextTimestep = this.kineticsModule.getNextTimeStep();
			// The kinetics time step is passed on to transport, where the next pass can use it.
			transportModule.setTimeStep(nextTimestep);
		}
		while (!this.isConverged() && iterationCount < 20);
		return 0;
	}

	/**
	 * Initializes data structures for iterative processing.<br>
	 * Saves the storage of the flow module and prepares all modules for iteration passes.
	 */
	private void initIterations()
	{
		this.flowModule.saveStorage();
		this.transportModule.initIterations();
		this.sedimentModule.initIterations();
		this.kineticsModule.initIterations();
	}

	/**
	 * Restores initial state for the next iteration pass.<br>
	 * Restores the flow module storage and starts a new pass in the other modules.
	 */
	private void beginPass()
	{
		this.flowModule.restoreStorage();
		this.transportModule.beginPass();
		this.sedimentModule.beginPass();
		this.kineticsModule.beginPass();
	}

	/**
	 * Computes the size of the next substep.
	 *
	 * @param step the full time step in hours
	 * @param stepsize the remaining time of the step in hours
	 * @param precipitation
	 * @param evaporation
	 * @return a substep size between one minute and the remaining time
	 */
	private double computeStep(double step, double stepsize, double precipitation, double evaporation)
	{
		double time = stepsize;
		double limit = this.limitByFlow(time,evaporation);
		double deltaTime = limitBySediment(time,precipitation);
		if (deltaTime < limit)
		{
			limit = deltaTime;
		}
		double substep = Math.min(limit,time);
		deltaTime = this.kineticsModule.getLimit(substep,precipitation,evaporation);
		if (deltaTime < substep)
		{
			substep = deltaTime;
		}
		if (substep > step)
		{
			substep = step;
		}
		if (substep > 24.0)
		{
			substep = 24.0;
		}
		if (substep > stepsize)
		{
			substep = stepsize;
		}
		// One minute expressed in hours (1/60).
		if (substep < 0.016666666666666666667)
		{
			substep = 0.016666666666666666667;
		}
		// This prevents a tail substep shorter than one minute. For example, 0.02 hours remaining
		// with a 0.01 substep becomes a single 0.02 substep.
		if (stepsize - substep < 0.016666666666666666667)
		{
			substep = stepsize;
		}
		return substep;
	}

	/**
	 * Computes the limiting flow rate for the simulation.
	 * <br>
	 * This method evaluates flow rates from multiple model components
	 * (flow, transport, and kinetics) and returns the minimum value,
	 * representing the most restrictive constraint on the system.
	 *
	 * @param timeStep the current computational time step
	 * @param rate the rate at which water is entering the system (or evaporation)
	 * @return the minimum limiting flow rate among all solver components
	 */
	protected double limitByFlow(double timeStep, double rate)
	{
		double limit = timeStep;
		double rateLimit = this.flowModule.getFlowLimit(timeStep,rate);
		if (rateLimit < limit)
		{
			limit = rateLimit;
		}
		rateLimit = this.transportModule.getTransportLimit(timeStep,rate);
		if (rateLimit < limit)
		{
			limit = rateLimit;
		}
		rateLimit = this.kineticsModule.getKineticsLimit(timeStep,rate);
		if (rateLimit < limit)
		{
			limit = rateLimit;
		}
		return limit;
	}

	/**
	 * Returns the smallest sediment limit of the flow and transport modules.
	 */
	protected double limitBySediment(double timeStep, double rate)
	{
		double limit = timeStep;
		double rateLimit = this.flowModule.getSedimentLimit(timeStep,rate);
		if (rateLimit < limit)
		{
			limit = rateLimit;
		}
		rateLimit = this.transportModule.getSedimentLimit(timeStep,rate);
		if (rateLimit < limit)
		{
			limit = rateLimit;
		}
		return limit;
	}

	/**
	 * Gets the time step for this solver.
	 *
	 * @return the time step
	 */
	public double getTimeStep()
	{
		return this.timeStep;
	}

	/**
	 * Sets the time step for the solver.
	 *
	 * @param step the time step
	 */
	private void setTimeStep(double step)
	{
		this.timeStep = step;
	}

	/**
	 * Prepares each solver component for a new convergence iteration.
	 * <br>
	 * The flow module checkpoints its storage; the other components
	 * reset their substep state.
	 */
	private void resetSubstep()
	{
		this.flowModule.checkpointStorage();
		this.sedimentModule.resetSubstep();
		this.transportModule.resetSubstep();
		this.kineticsModule.resetSubstep();
	}

	/**
	 * Checks if all model components have converged.
	 *
	 * @return true if all components are converged, false otherwise
	 */
	private boolean isConverged()
	{
		boolean result = this.flowModule.isStorageUnchanged();
		if (!this.sedimentModule.isConverged())
		{
			result = false;
		}
		if (!this.transportModule.isConverged())
		{
			result = false;
		}
		if (!this.kineticsModule.isConverged())
		{
			result = false;
		}
		return result;
	}

	/**
	 * Prepares each solver component for a compute step substep.
	 * <br>
	 * This method delegates to each component's own time step
	 * preparation method to initialize internal state and parameters
	 * before processing begins.
	 */
	private void prepareStep()
	{
		this.flowModule.resetAccumulators();
		this.sedimentModule.prepareStep();
		this.transportModule.prepareStep();
		this.kineticsModule.prepareStep();
	}

	/**
	 * Completes processing for the current substep by finalizing accumulations
	 * and storing sub-state data.
	 * <br>
	 * This method delegates to each component's corresponding sub-processing
	 * methods to ensure data consistency before advancing to the next substep.
	 */
	private void finishSubstep()
	{
		this.flowModule.accumulate();
		this.sedimentModule.finishSubstep();
		this.transportModule.finishSubstep();
		this.kineticsModule.finishSubstep();
	}

	/**
	 * Accumulates outputs from all solver components for the current time step.<br>
	 * Delegates to each component's own accumulation method to finalize
	 * calculations before moving to the next step.
	 *
	 * @param t the time step to use for accumulation
	 */
	protected void accumulateOutputs(TimeStep t)
	{
		this.flowModule.accumulateOutputs(t);
		this.sedimentModule.accumulateOutputs(t);
		this.transportModule.accumulateOutputs(t);
		this.kineticsModule.accumulateOutputs(t);
	}

}
