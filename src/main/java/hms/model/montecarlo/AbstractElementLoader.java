package hms.model.montecarlo;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.HmsModelData;
import hms.model.Project;
import hms.model.basin.BasinModel2;
import hms.model.met.MetModel;
import hms.model.project.AnalysisRunner;
import hms.model.project.Project2;
import hms.model.project.ComputeSpecParameter;
import hms.model.project.TimeWindow;
import hms.util.TimeConverter;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAccessor;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Assigns the values computed by the sampling context to the models of each simulation.
 */
abstract class AbstractElementLoader extends Project2
{
	private static final Logger LOGGER = Logger.getLogger(AbstractElementLoader.class.getName());

	protected final SamplingContext context;

	/**
	 * Create a new AbstractElementLoader
	 *
	 * @param source
	 * 		The model of pre-simulation.
	 * @param context
	 * 		The SamplingContext which holds the simulation configuration settings and data.
	 * @param isExternal
	 * 		True if this project file should be maintained external to the project -- i.e. the project's filename may
	 * 		change but this file will remain distinct.
	 */
	public AbstractElementLoader(Project source, SamplingContext context, boolean isExternal)
	{
		super(source, context, isExternal);
		this.context = context;
	}

	/**
	 * Get the sample count.
	 */
	abstract int getSampleCount();

	/**
	 * Use the sampling context to retrieve the values to store in the compute file, then assign them.
	 *
	 * @param parameters
	 * 		The list of variables to process.
	 * @param runTW
	 * 		The run time window for the simulation.
	 */
	void assignValues(List<MonteCarloParameter> parameters, TimeWindow runTW)
	{
		// need this later
		HecTime tw_start = new HecTime(getStartTime());
		// The end is captured before the loop because assigning a sampled date moves the time
		// window, and the window is put back to these values afterwards.
		HecTime tw_end = new HecTime(getEndTime());

		// One sample index is shared by every parameter in this simulation, so all values come
		// from the same draw.
		int index = getSampleCount();
		String value;
		for (MonteCarloParameter sparm : parameters)
		{
			// Zone parameters get no value assigned here and are skipped before formatting.
			if (sparm.getElementType().equals(UncertaintyParameterType.ZONE))
			{
				continue;
			}

			value = context.formatValue(index, sparm);
			assignValue(sparm, runTW, value);
			// The formatted value is stored on the parameter under the same index as was assigned
			// to the model, and kept as the value of this realization.
			sparm.setMissingValue(index, value);
		}

		// ensure the time window matchces
		setTimeWindow(tw_start, tw_end);
	}

	/**
	 * Use the parameter's objectType and parameterName to assign the computed sampleValue.
	 *
	 * @param parameter
	 * 		Current variable being processed.
	 * @param runTW
	 * 		The run time window for the simulation.
	 * @param sampleValue
	 * 		The value computed for the current iteration and variable.
	 */
	void assignValue(MonteCarloParameter parameter, TimeWindow runTW, String sampleValue)
	{
		// assign the computed value to the parameter
		MetModel met = getMetModel();
		BasinModel2 basin = getBasinModel();
		// Any element type without a case below throws, so a new ElementType needs a matching case
		// here.
		switch (parameter.getElementType())
		{
			case PRECIP:
				// Precipitation takes the string as is, while the other met components parse it
				// into a HecDouble first.
				met.getPrecip().setValue(parameter.getParameter(), sampleValue);
				break;
			case ET:
				met.getEvapotranspiration().setValue(parameter.getParameter(), new HecDouble(sampleValue));
				break;
			case SHORTWAVE_RADIATION:
				met.getShortwaveRadiation().setValue(parameter.getParameter(), new HecDouble(sampleValue));
				break;
			case LONGWAVE_RADIATION:
				met.getLongwaveRadiation().setValue(parameter.getParameter(), new HecDouble(sampleValue));
				break;
			case COMPUTE_SPEC:
				assignSampleDate(parameter, runTW, sampleValue);
				break;
			case BASIN_ELEMENT:
				basin.getElement(parameter.getBasinName()).setParameterValue(parameter.getParameter(), sampleValue);
				break;
			default:
				throw new IllegalArgumentException("Invalid variable type: " + parameter.getElementType());
		}
	}

	/**
	 * Moves the compute time window to start on the sampled day and month, keeping the run length.
	 *
	 * @param param
	 * 		Current variable being processed.
	 * @param runTW
	 * 		The run time window for the simulation.
	 * @param sampleValue
	 * 		The value computed for the current iteration and variable.
	 */
	private void assignSampleDate(MonteCarloParameter param, TimeWindow runTW, String sampleValue)
	{
		if (param.getVariableType().equals(ComputeSpecParameter.SAMPLE_DATE))
		{
			LocalDateTime originalStart = runTW.getStart().getLocalDateTime();
			// The run length is kept in whole minutes, so seconds in the run window are dropped
			// when the window is moved.
			long runLength = originalStart.until(runTW.getEnd().getLocalDateTime(), ChronoUnit.MINUTES);
			// Whitespace is stripped so that a value such as "5 Mar" parses with the pattern
			// "dMMM".
			String str = sampleValue.replaceAll("\\s+", "");

			DateTimeFormatter format = new DateTimeFormatterBuilder().parseCaseInsensitive()
																	 .appendPattern("dMMM")
																	 .toFormatter();
			try
			{
				TemporalAccessor dateTime = format.parse(str);
				int day = dateTime.get(ChronoField.DAY_OF_MONTH);
				int month = dateTime.get(ChronoField.MONTH_OF_YEAR);

				// The year and time of day are kept from the original start. The day is set before
				// the month, so a day that does not exist in the original month throws a
				// DateTimeException, which the catch below does not handle.
				LocalDateTime newStart = originalStart.withDayOfMonth(day).withMonth(month);
				LocalDateTime newEnd = newStart.plusMinutes(runLength);

				setTimeWindow(TimeConverter.toHecTime(newStart), TimeConverter.toHecTime(newEnd));
			}
			catch (DateTimeParseException ex)
			{
				// An unparseable date is logged and the time window is left unchanged, so the run
				// continues on its original dates.
				LOGGER.log(Level.SEVERE, ex, ex::getMessage);
			}
		}
	}

	// The run steps of a sample, in the order a compute calls them (see ProjectComputeRun.doCompute).

	/** @return the message sink that the run's log writer is attached to. */
	HmsModelData getModelData()
	{
		return getMessages();
	}

	/** Clears the running flags before a new compute. */
	void initializeCompute()
	{
		resetState();
	}

	/** Alias of initializeCompute. */
	void beginRun()
	{
		resetState();
	}

	/** Sets the pass count of the basin compute (1 for the first pass). */
	void setProgress(int count)
	{
		setRunCount(count);
	}

	/** Alias of setProgress. */
	void setIteration(int count)
	{
		setRunCount(count);
	}

	/** Starts the next pass of the basin compute. */
	void nextIteration()
	{
		incrementRunCount();
		createComputation().restart();
	}

	/** Attaches the basin and meteorologic components to the run. */
	void initializeBasinElements()
	{
		attachComponents();
	}

	/** Alias of initializeBasinElements. */
	void prepareElements()
	{
		attachComponents();
	}

	/** Sets the meteorologic time window. */
	void prepareTimeWindow(HecTime start, HecTime end)
	{
		applyMetWindow(start, end);
	}

	/** Alias of prepareTimeWindow. */
	void setRunWindow(HecTime start, HecTime end)
	{
		applyMetWindow(start, end);
	}

	/** Sets the basin time window. */
	void processTimeWindow(HecTime start, HecTime end)
	{
		applyTimeWindow(start, end);
	}

	/** Alias of processTimeWindow. */
	void setComputeWindow(HecTime start, HecTime end)
	{
		applyTimeWindow(start, end);
	}

	/** Hands the run's progress to the basin and meteorologic components. */
	void prepareProject(AnalysisRunner runner)
	{
		applyResults(runner);
	}

	/** Computes the meteorology of the run. */
	void prepareCompute()
	{
		computeMeteorology();
	}

	/** Alias of prepareCompute. */
	void startCompute()
	{
		computeMeteorology();
	}

	/** Computes the basin over the window set by processTimeWindow. */
	void completeCompute()
	{
		initializeBasin();
		computeBasin();
	}

	/** Alias of completeCompute. */
	void computeOutputs()
	{
		initializeBasin();
		computeBasin();
	}

	/** Stores the results of the run. */
	void saveResults()
	{
		storeResults();
	}

	/** Sets the run flags and tells the listeners the outcome. */
	void fireComputeFinished(boolean success)
	{
		setRunFlags(success);
	}

	/** Alias of fireComputeFinished. */
	void setRunResult(boolean success)
	{
		setRunFlags(success);
	}

	/** Releases the run's references once it has ended. */
	void endRun()
	{
		refreshReferences();
		release();
	}
}
