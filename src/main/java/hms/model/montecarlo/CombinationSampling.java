package hms.model.montecarlo;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.LapseRateMetMethod;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.MethodCategory;
import hms.model.ModelMethodFactory;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.basin.BasinElement2;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.distribution.DistributionType;
import hms.model.data.distribution.ProbabilityDistribution;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Sampling method that computes a value from a regression: alpha + beta * x + epsilon. Here x is
 * read from a variable of a target basin element, and epsilon is drawn from a probability
 * distribution. When logarithmic, the value is exp(alpha + beta * ln(x) + epsilon).
 */
public class CombinationSampling extends SamplingMethodBase
{

	/** The Alpha coefficient in the regression equation. */
	private ParameterValue combinationAlpha;

	/** The Beta coefficient in the regression equation. */
	private ParameterValue combinationBeta;

	/** The source of the independent variable in the regression equation. */
	private SamplingSource independent;

	/** The distribution of the epsilon term in the regression equation, or null. */
	private ProbabilityDistribution distribution;
        
        /**
         * When true, getValue regresses on the natural log of the independent value and returns
         * the exponential of the result.
         */
        private boolean logarithmic;

	/**
	 * Constructor.
	 * 
	 * @param inSpec The MonteCarloParameter containing this object.
	 */
	public CombinationSampling(MonteCarloParameter inSpec)
	{
		super(inSpec);

		// Both coefficients are bounded to the range -1,000,000 to 1,000,000 and start from an
		// empty HecDouble. validate reports either one that is not defined.
		combinationAlpha = new ParameterValue(-1000000.0, 1000000.0, 3,
			UnitDimension.NON_DIMENSIONAL, "", "");
		combinationAlpha.setValue(new HecDouble());
		combinationBeta = new ParameterValue(-1000000.0, 1000000.0, 3,
			UnitDimension.NON_DIMENSIONAL, "", "");
		combinationBeta.setValue(new HecDouble());
		distribution = null;
                logarithmic = false;

		// The independent source is given a reference back to this sampler.
		independent = new SamplingSource(this);
	}

	/**
	 * Copy constructor.
	 * 
	 * @param combination The source of the copy.
	 * @param inSpec The MonteCarloParameter containing this object.
	 */
	public CombinationSampling(CombinationSampling combination, MonteCarloParameter inSpec)
	{
		super(inSpec);

		combinationAlpha = new ParameterValue(combination.getCombinationAlpha());
		combinationBeta = new ParameterValue(combination.getCombinationBeta());
		// The distribution is copied, not shared, and the copy is tied to the new spec. A source
		// without a distribution gives null.
		distribution = copyDistribution(combination.getDistribution());
                logarithmic = combination.isLogarithmic();

		independent = new SamplingSource(combination.getIndependent(), this);
	}

	/**
	 * Gets the type of this object.
	 * 
	 * @return The object type.
	 */
	@Override
	public SamplingMethodType getType()
	{
		return SamplingMethodType.COMBINATION;
	}

	/**
	 * Gets the value of the Alpha coefficient in the regression equation.
	 * 
	 * @return The Alpha coefficient.
	 */
	public synchronized ParameterValue getCombinationAlpha()
	{
		return combinationAlpha;
	}

	/**
	 * Sets the value of the Alpha coefficient in the regression equation.
	 * 
	 * @param value The Alpha coefficient.
	 * @return 0 if successful, or an error code.
	 */
	public synchronized int setCombinationAlpha(HecDouble value)
	{
		// Don't change the value if it hasn't actually changed.
		if (combinationAlpha.getValue().equals(value)) return 0;

		// Set the new value and notify the listeners.
		combinationAlpha.setValue(value);
		int status = combinationAlpha.checkRange();
		// Listeners are notified even when setValue returns an error code; that status is passed
		// back to the caller.
		notifyAlphaChanged(combinationAlpha);

		return status;
	}

	/**
	 * Sets the value of the Alpha coefficient in the regression equation.
	 * 
	 * @param text The string representing the Alpha coefficient.
	 * @return 0 if successful, or an error code.
	 */
	public synchronized int setCombinationAlpha(String text)
	{
		// Don't change the value if it hasn't actually changed.
		String old = combinationAlpha.toString();
		// The comparison is on the formatted text, ignoring case, so re-entering the displayed
		// text does not notify listeners.
		if (old.equalsIgnoreCase(text)) return 0;

		// Set the new value and notify the listeners.
		int decimals = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
		int status = combinationAlpha.setValue(text, decimals);
		notifyAlphaChanged(combinationAlpha);

		return status;
	}

	/**
	 * @return The combinationBeta
	 */
	public synchronized ParameterValue getCombinationBeta()
	{
		return combinationBeta;
	}

	/**
	 * @param value The Beta coefficient.
	 * @return 0 if successful, or an error code.
	 */
	public synchronized int setCombinationBeta(HecDouble value)
	{
		// Don't change the value if it hasn't actually changed.
		if (combinationBeta.getValue().equals(value)) return 0;

		// Set the new value and notify the listeners.
		combinationBeta.setValue(value);
		int status = combinationBeta.checkRange();
		notifyBetaChanged(combinationBeta);

		return status;
	}

	/**
	 * @param text The string representing the Beta coefficient.
	 * @return 0 if successful, or an error code.
	 */
	public synchronized int setCombinationBeta(String text)
	{
		// Don't change the value if it hasn't actually changed.
		String old = combinationBeta.toString();
		if (old.equalsIgnoreCase(text)) return 0;

		// Set the new value and notify the listeners.
		int decimals = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
		int status = combinationBeta.setValue(text, decimals);
		notifyBetaChanged(combinationBeta);

		return status;
	}
        
        /**
	 * Gets whether the regression equation uses logarithms.
	 * 
	 * @return True if the regression equation is logarithmic.
	 */
        public synchronized boolean isLogarithmic()
        {
            return this.logarithmic;
        }
        
        /**
	 * Sets whether the regression equation uses logarithms.
	 * 
	 * @param logarithmic True to make the regression equation logarithmic.
	 */
        public synchronized void setLogarithmic(boolean logarithmic)
        {
	    // Don't change the value if it hasn't actually changed.
	    if (this.logarithmic ==  logarithmic) return;

            this.logarithmic = logarithmic;
	    notifyLogarithmicChanged(this.logarithmic);
        }

	/**
	 * Gets the name of the basin element that will be the source of values for
	 * the independent variable in the regression equation.
	 * 
	 * @return The name of the target basin element.
	 */
	public synchronized String getIndependentTargetName()
	{
		SamplingSource independent = getIndependent();
		return independent.getSourceName();
	}

	/**
	 * Sets the name of the basin element that will be the source of values for
	 * the independent variable in the regression equation.
	 * 
	 * @param targetName The name of the target basin element.
	 */
	public synchronized void setIndependentTargetName(String targetName)
	{
		// Don't change the value if it hasn't actually changed.
		SamplingSource independent = getIndependent();
		// Changing the target also clears the independent method (see notifyTargetNameChanged).
		if (independent.getSourceName().equals(targetName)) return;

		// Set the new value and notify the listeners.
		independent.setSourceName(targetName);
		notifyTargetNameChanged(targetName);
	}

	/**
	 * Gets the variable in the target basin element that will be used as the
	 * independent variable in the regression equation.
	 * 
	 * @return The variable.
	 */
	public synchronized Parameter<?> getIndependentMethod()
	{
		SamplingSource independent = getIndependent();
		return independent.getSource();
	}

	/**
	 * Sets the variable in the target basin element that will be used as the
	 * independent variable in the regression equation.
	 * 
	 * @param source The variable.
	 */
	public synchronized void setIndependentMethod(Parameter<?> source)
	{
		// Don't change the value if it hasn't actually changed.
		SamplingSource independent = getIndependent();
		Parameter<?> old = independent.getSource();
		// A null current source always counts as a change, so setting null over null still
		// notifies listeners.
		if (old != null && old.equals(source)) return;

		// Set the new value and notify the listeners.
		independent.setSource(source);
		notifyMethodChanged(source);
	}

	/**
	 * Gets the probability distribution object describing the
	 * distribution of the epsilon term in the regression equation.
	 * 
	 * @return The distribution object, or null.
	 */
	public ProbabilityDistribution getDistribution()
	{
		return distribution;
	}

	/**
	 * Sets the probability distribution describing the distribution of the
	 * epsilon term in the regression equation.
	 * 
	 * @param type The type of probability distribution.
	 * @return The distribution object.
	 */
	public ProbabilityDistribution setDistribution(DistributionType type)
	{
		// Comparing the type first keeps the existing object and its parameter values when the
		// type is unchanged. A replaced object has its observers detached before it is dropped.
		if (distribution != null)
		{
			// Don't change the type if it hasn't actually changed.
			DistributionType old = distribution.getType();
			if (old.equals(type)) return distribution;

			distribution.detachObservers();
			distribution = null;
		}

		// Set the new distribution object and notify the listeners.
		MonteCarloParameter spec = getSpec();
		distribution = ProbabilityDistribution.create(type, spec, true);
		notifyDistributionChanged(distribution);

		return distribution;
	}

	/**
	 * Gets a copy of the specified probability distribution object.
	 * 
	 * @param source The object to be copied.
	 * @return The copy, or null.
	 */
	private ProbabilityDistribution copyDistribution(ProbabilityDistribution source)
	{
		MonteCarloParameter spec = getSpec();
		return ProbabilityDistribution.copy(source, spec);
	}

	/**
	 * Gets a string representing the parameter value.
	 * 
	 * @param trial The Monte Carlo trial.
	 * @param project The project.
	 * @return The string.
	 */
	@Override
	public String getValue(int trial, Project2 project)
	{
		RandomValueGenerator generator = getTimeSettings();

		/* Set the bounds. */

		MonteCarloParameter spec = getSpec();
		double min = spec.getMinimumValue().doubleValue();
		double max = spec.getMaximumValue().doubleValue();

		/* Start the iteration that will continue until we get a valid value. */

		int count = 0;

		double alpha = getCombinationAlpha().doubleValue();
		double beta = getCombinationBeta().doubleValue();
		// -Float.MAX_VALUE is the no-value marker. The generator returns it when it cannot sample,
		// and it then passes through to sample so the warning path can tell it apart.
		double rand = -Float.MAX_VALUE;
		double sample = -Float.MAX_VALUE;

		// The independent value is computed once per call; only epsilon is redrawn on each retry.
		double independent = computeIndependent(project);
                ProbabilityDistribution distribution = getDistribution();
                boolean inRange = false;
		// Up to 100 draws are made, and the first result within [min, max] inclusive is returned.
		// Example: alpha 2, beta 0.5, x 10, epsilon 0.3 gives 7.3. The same numbers in logarithmic
		// mode give exp(2 + 0.5 * ln 10 + 0.3) ≈ exp(3.451) ≈ 31.5.
		do
		{
			/* Generate a random value from the probability distribution. */
		       
                        rand = generator.sample(trial, distribution);
			/* Compute the epsilon term in the regression equation. */

			if (rand == -Float.MAX_VALUE)
			{
                                sample = rand;
			}
			else if (isLogarithmic())
			{
                            // A negative independent value gives NaN here and zero gives
                            // -Infinity. A NaN sample fails the range test below and is redrawn.
                            double logIndependent = Math.log(independent);
                            sample = Math.exp(alpha + (beta * logIndependent) + rand);
			}
			else
			{
				sample = alpha + (beta * independent) + rand;
			}
                        
                        // NaN fails both comparisons, so it is never in range.
                        inRange = (sample != -Float.MAX_VALUE) && (sample >= min) && (sample <= max);

			/* If the computed value is valid... */

			if (inRange)
			{
				/* Put the regression term in a string. */

				return String.valueOf(sample);
			}

			/* Make sure that we don't do this forever. */

			count++;
		}
		while (count < 100);

		/* If we end up here, we could not compute a valid value in a reasonable
		   number of tries. Report an error. */
            if (!inRange)
            {
                // Limits did not work as expected.
                Object[] arguments = new Object[5];
                // After 100 failed draws a warning is raised, and the last sample is still
                // returned as it is, not clamped to the limits.
                Parameter<?> source = spec.getDataContainer();
                arguments[0] = spec.getMinimumValue().format(1);
                arguments[1] = spec.getMaximumValue().format(1);
                arguments[2] = source.getType().getDisplayName();
                arguments[3] = source.describe(false);
                arguments[4] = spec.getName();
                ErrorProcessor.notifyError(16308, arguments,
                        ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);

                // The note with the sample and trial is skipped when the last draw produced only
                // the no-value marker.
                if (sample != -Float.MAX_VALUE)
                {
                    // Report the value generated for the elements to be overwritten.
                    arguments = new Object[3];
                    arguments[0] = source.describe(true);
                    arguments[1] = new HecDouble(sample);
                    arguments[2] = Integer.toString(trial);
                    ErrorProcessor.notifyError(16309, arguments,
                            ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                }
            }
		// The text may hold the no-value marker or an out-of-range sample.
		return String.valueOf(sample);
	}

	/**
	 * Computes the current value of the independent variable in the regression
	 * equation.
	 * 
	 * @param project The project.
	 * @return The current value of the independent variable.
	 */
	private double computeIndependent(Project2 project)
	{
		SamplingSource independent = getIndependent();
		return independent.computeValue(project);
	}

	/**
	 * Gets the independent variable in the regression equation.
	 * 
	 * @return The independent.
	 */
	private SamplingSource getIndependent()
	{
		return independent;
	}

	/**
	 * Parse an array of parsed lines.
	 * 
	 * @param lines The list of parsed lines.
	 */
	@Override
	public void parse(List<ParsedLine> lines)
	{
		// One ParameterValue is reused to read each coefficient with 2 decimals before its
		// HecDouble is passed on.
		ParameterValue value = new ParameterValue();

		/* The following keywords are optional and have default values. */

		MethodCategory category = MethodCategory.UNDEFINED;
		String variable = "";
		String parameter = "";
		int index = 0;

		List<ParsedLine> distributionLines = new ArrayList<ParsedLine>();
		boolean parsing = false;

		DistributionType distributionType = DistributionType.UNDEFINED;

		/* Parse the list of keywords. */

		for (ParsedLine line : lines)
		{
			// Lines already consumed elsewhere are skipped. Each recognized key is marked used so
			// later parsers ignore it.
			if (line.used) continue;

			/* Regression Method Alpha Beta Epsilon Distribution */

			if (line.key.equalsIgnoreCase("CombinationAlpha"))
			{
				/* Get the alpha coefficient in the regression equation. */
				line.used = true;
				value.setValue(line.value, 2);
				setCombinationAlpha(value.getValue());
			}
			else if (line.key.equalsIgnoreCase("CombinationBeta"))
			{
				/* Get the beta coefficient in the regression equation. */
				line.used = true;
				value.setValue(line.value, 2);
				setCombinationBeta(value.getValue());
			}
                   	else if (line.key.equalsIgnoreCase("CombinationLogarithmic"))
			{
				/* Get the logarithmic setting for the regression equation. */
				line.used = true;
                                // Any value other than "yes", ignoring case, turns logarithmic
                                // off. A file without this key leaves the current setting.
                                if (line.value.equalsIgnoreCase("yes"))
                                {
                                    setLogarithmic(true);
                                }
                                else
                                {
                                    setLogarithmic(false);
                                }
			}
			/* Regression Method Independent Independent ... */

			else if (line.key.equalsIgnoreCase("IndependentTargetName"))
			{
				/* Get the name of the target basin element. */
				line.used = true;
				// Setting the name clears the independent method. The method is therefore restored
				// only after the loop, so the order of keys in the file does not matter.
				setIndependentTargetName(line.value);
			}
			else if (line.key.equalsIgnoreCase("IndependentMethodCategory"))
			{
				/* Get the name of the parameter category. */
				line.used = true;
				category = MethodCategory.fromName(line.value);
			}
			else if (line.key.equalsIgnoreCase("IndependentMethod"))
			{
				/* Get the name of the parameter variable. */
				line.used = true;
				variable = line.value;
			}
			else if (line.key.equalsIgnoreCase("IndependentParameterName"))
			{
				/* Get the name of the parameter. */
				line.used = true;
				parameter = line.value;
			}
			else if (line.key.equalsIgnoreCase("IndependentInstance"))
			{
				/* Get the parameter ordinate. */
				line.used = true;
				// A non-numeric instance throws NumberFormatException out of parse.
				index = Integer.parseInt(line.value);
			}

			/* Just in case... */

			else if (line.key.equalsIgnoreCase("EndSamplingMethod"))
			{
				line.used = true;
				// Stops at the end marker, leaving the lines after it for other parsers.
				break;
			}

			/* Regression Method Epsilon ... */

			else if (line.key.equalsIgnoreCase("ProbabilityDistribution"))
			{
				/* Start of a set of probability distribution keywords. */
				line.used = true;
				// A second ProbabilityDistribution keyword discards the lines gathered for the
				// first, so only the last block is parsed.
				distributionType = DistributionType.fromInternalName(line.value);

				parsing = true;
				distributionLines.clear();
			}
			else if (line.key.equalsIgnoreCase("EndProbabilityDistribution"))
			{
				// The end marker is handed to the distribution parser and is not marked used here.
				distributionLines.add(line);
				parsing = false;
			}
			else if (parsing)
			{
				/* Save the following lines for processing by the distribution object. */
				distributionLines.add(line);
			}
		}

		/* Restore the independent source of the regression equation. */

		if (!category.equals(MethodCategory.UNDEFINED))
		{
			// The independent parameter is rebuilt only when a category was read. Without one, the
			// current source is left unchanged.
			ModelParameter hr = (ModelParameter) ModelMethodFactory.createParameter(
				ModelMethodFactory.createMethod(category, variable), parameter,
				getSpec().getUnitSystem2(category));

			hr.setIndex(index);

			UnitDimension dimension = hr.getParams().getDimension();
			// For OTHER_DIMENSION parameters, a lapse-rate met method that owns the parameter on
			// the target element is applied to it. This relies on the target name read in the loop
			// above.
			if (dimension.equals(UnitDimension.OTHER_DIMENSION))
			{
				String targetName = getIndependentTargetName();
				BasinElement2 hydroElement = getSpec().findBasinElement(targetName);
				if (hydroElement != null)
				{
					ParameterOwner owner = hydroElement.getParameterOwner(hr);

					// A lapse rate owner is applied to the parameter.
					if (owner instanceof LapseRateMetMethod)
					{
						LapseRateMetMethod lapseRateMet = (LapseRateMetMethod) owner;
						hr.applyUpdate(lapseRateMet);
					}
				}
			}

			setIndependentMethod(hr);
		}

		/* Restore the optional distribution of the error term. */

		if (distributionType != DistributionType.UNDEFINED)
		{
			// When the type is unchanged, setDistribution returns the existing object, so parse
			// overwrites its values in place.
			ProbabilityDistribution distribution = setDistribution(distributionType);
			distribution.applyProperties(distributionLines);
		}
	}

	/**
	 * Write the object to a file.
	 * 
	 * @param out The output file.
	 */
	@Override
	public void write(PrintWriter out)
	{
		out.println();
		out.println("     Sampling Method: " + getType().toString());

		ParameterValue alpha = getCombinationAlpha();
		// Undefined coefficients are not written, so reading the file back leaves them unset.
		if (alpha.isDefined())
			out.println("     Combination Alpha: " + alpha.format(2));

		ParameterValue beta = getCombinationBeta();
		if (beta.isDefined())
			out.println("     Combination Beta: " + beta.format(2));
                
                // Logarithmic is always written; parse reads only "Yes" as true.
                if (isLogarithmic())
			out.println("     Combination Logarithmic: Yes");
                else
                        out.println("     Combination Logarithmic: No");

		String name = getIndependentTargetName();
		out.println("     Independent Target Name: " + name);

		Parameter<?> independent = getIndependentMethod();
		// The four independent lines are written only when a method is set. The target name is
		// written even when empty.
		if (independent != null)
		{
			out.println("     Independent Method Category: " + independent.getType().getCategory().toString());

			out.println("     Independent Method: " + independent.getType().toString());

			String parameter = independent.getTypeName();
			out.println("     Independent Parameter Name: " + parameter);

			int index = independent.getIndex();
			out.println("     Independent Instance: " + Integer.toString(index));
		}

		ProbabilityDistribution distribution = getDistribution();
		if (distribution != null)
			distribution.print(out);

		out.println("     End Sampling Method:");
	}

	/**
	 * Adjust decimals in dialog box. Adjusts displayed values.
	 * 
	 * @param decimals The new number of decimals to display.
	 */
	@Override
	public void setDecimals(int decimals)
	{
		/* Adjust the distribution. */

		ProbabilityDistribution distribution = getDistribution();
		if (distribution != null)
			distribution.setDecimals(decimals);
	}

	/**
	 * Validates the parameter value.
	 * 
	 * @return The number of validation error messages.
	 */
	@Override
	public int validate()
	{
		Object[] arguments = {};

		int count = 0;

		/* Check the basin element containing the independent variable. */

		String targetName = getIndependentTargetName();
		if (targetName == null || targetName.length() == 0)
		{
			ErrorProcessor.notifyError(16304, arguments,
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			count++;
		}

		/* Check the independent variable. */

		Parameter<?> independent = getIndependentMethod();
		if (independent == null)
		{
			ErrorProcessor.notifyError(16305, arguments,
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			count++;
		}

		/* Stop any detailed analysis if the combination is incompletely specified. */
		if (count > 0) return count;

		/* Check the Alpha coefficient. */

		ParameterValue alpha = getCombinationAlpha();
		if (!alpha.isDefined())
		{
			ErrorProcessor.notifyError(16300, arguments,
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			count++;
		}
		else if (alpha.getErrorCode() != 0)
		{
			String text = alpha.toString();
			Object[] illegalArguments = new Object[1];
			illegalArguments[0] = text;
			ErrorProcessor.notifyError(16301, illegalArguments,
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			count++;
		}

		/* Check the Beta coefficient. */

		ParameterValue beta = getCombinationBeta();
		if (!beta.isDefined())
		{
			ErrorProcessor.notifyError(16302, arguments,
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			count++;
		}
		else if (beta.getErrorCode() != 0)
		{
			String text = beta.toString();
			Object[] illegalArguments = new Object[1];
			illegalArguments[0] = text;
			ErrorProcessor.notifyError(16303, illegalArguments,
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			count++;
		}

		/* Check the Epsilon distribution. */

		ProbabilityDistribution distribution = getDistribution();
		if (distribution == null)
		{
			ErrorProcessor.notifyError(16306, arguments,
				ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			count++;
		}
		else
		{
			int errors = distribution.validate();
			count += errors;
		}

		/* Return the total number of validation error messages. */
		MonteCarloParameter monteCarloParameter = getSpec();
        boolean validLimits = monteCarloParameter.evaluateCombination();
		if (validLimits) {
			count++;
		}
        
        return count;
	}

	/**
	 * Gets a copy of the list of CombinationListeners.
	 * 
	 * @return The list of listeners.
	 */
	private List<CombinationListener> getListeners()
	{
		List<CombinationListener> list = new ArrayList<CombinationListener>();

		// The listeners are copied under the lock so callbacks run without holding it.
		synchronized (listeners)
		{
			for (Observer observer : listeners)
			{
				if (observer instanceof CombinationListener)
				{
					CombinationListener listener = (CombinationListener) observer;
					list.add(listener);
				}
			}
		}

		return list;
	}

	/**
	 * Notifies the listeners that the alpha coefficient in the regression
	 * equation has changed.
	 * 
	 * @param value The alpha coefficient.
	 */
	private void notifyAlphaChanged(ParameterValue value)
	{
		// The spec is updated before any listener hears of the change.
		getSpec().update();

		List<CombinationListener> list = getListeners();
		for (CombinationListener listener : list)
			listener.onAlphaChanged(value);
	}

	/**
	 * Notifies the listeners that the beta coefficient in the regression
	 * equation has changed.
	 * 
	 * @param value The beta coefficient.
	 */
	private void notifyBetaChanged(ParameterValue value)
	{
		getSpec().update();

		List<CombinationListener> list = getListeners();
		for (CombinationListener listener : list)
			listener.onBetaChanged(value);
	}

	/**
	 * Notifies the listeners that the probability distribution type for the
	 * error term in the regression equation has changed.
	 * 
	 * @param distribution The distribution object.
	 */
	private void notifyDistributionChanged(ProbabilityDistribution distribution)
	{
		getSpec().update();

		List<CombinationListener> list = getListeners();
		for (CombinationListener listener : list)
			listener.onDistributionChanged(distribution);
	}
        
        private void notifyLogarithmicChanged(boolean value)
        {
            getSpec().update();
            List<CombinationListener> list = getListeners();
            for(CombinationListener listener : list)
            {
                listener.onLogarithmicChanged(value);
            }
        }

	/**
	 * Notifies the listeners that the target basin element for the independent
	 * variable in the regression equation has changed.
	 * 
	 * @param name The name of the target basin element.
	 */
	private void notifyTargetNameChanged(String name)
	{
		getSpec().update();

		// Clearing the method notifies listeners with onMethodChanged(null) and updates the spec a
		// second time. Both happen before onTargetNameChanged.
		Parameter<?> method = null;
		setIndependentMethod(method);

		List<CombinationListener> list = getListeners();
		for (CombinationListener listener : list)
			listener.onTargetNameChanged(name);
	}

	/**
	 * Notifies the listeners that the hydrologic method for the independent
	 * variable in the regression equation has changed.
	 * 
	 * @param method The hydrologic method.
	 */
	private void notifyMethodChanged(Parameter<?> method)
	{
		getSpec().update();

		List<CombinationListener> list = getListeners();
		for (CombinationListener listener : list)
			listener.onMethodChanged(method);
	}

}
