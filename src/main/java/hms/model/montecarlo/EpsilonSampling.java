package hms.model.montecarlo;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.Parameter;
import hms.model.basin.BasinElement2;
import hms.model.data.distribution.DistributionType;
import hms.model.data.distribution.ProbabilityDistribution;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Sampling method that adds a random epsilon, drawn from a distribution, to each basin element's
 * current value of the spec's parameter. Values come only from sampleWithDistributions; getValue
 * is not supported.
 */
public class EpsilonSampling extends SamplingMethodBase
{

	/** The distribution of the epsilon term. */
	private ProbabilityDistribution distribution;

	/**
	 * Constructor.
	 * 
	 * @param parent The MonteCarloParameter containing this object.
	 */
	public EpsilonSampling(MonteCarloParameter parent)
	{
		super(parent);

		distribution = null;
	}

	/**
	 * Copy constructor.
	 * 
	 * @param epsilon The source of the copy.
	 * @param parent The MonteCarloParameter containing this object.
	 */
	public EpsilonSampling(EpsilonSampling epsilon, MonteCarloParameter parent)
	{
		super(parent);

		ProbabilityDistribution source = epsilon.getDistribution();
		distribution = copyDistribution(source);
	}

	/**
	 * Gets the probability distribution object describing the
	 * distribution of the epsilon term.
	 * 
	 * @return The distribution object, or null.
	 */
	public ProbabilityDistribution getDistribution()
	{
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
	 * Sets the probability distribution describing the distribution of the
	 * epsilon term.
	 * 
	 * @param type The type of probability distribution.
	 * @return The distribution object.
	 */
	public ProbabilityDistribution setDistribution(DistributionType type)
	{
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
	 * Gets the type of this object.
	 * 
	 * @return The object type.
	 */
	@Override
	public SamplingMethodType getType()
	{
		return SamplingMethodType.EPSILON;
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
		// Single-value sampling is not offered by this method.
		throw new UnsupportedOperationException();
	}

	/**
	 * Sets the values of parameter ordinates in the specified basin elements
	 * using the mean of each ordinate plus a random epsilon error term
	 * generated from a distribution.
	 * 
	 * @param trial The Monte Carlo trial.
	 * @param project The project.
	 * @param hydroElements The list of basin elements to be updated.
	 * @param firstOrdinate The index of the first ordinate to be updated.
	 */
	void sampleWithDistributions(int trial, Project2 project, List<BasinElement2> hydroElements,
		int firstOrdinate)
	{
		RandomValueGenerator generator = getTimeSettings();

		/* Set the bounds. */

		double circumcircle = -Float.MAX_VALUE;
		// Ends true only when every element checked in the last attempt was in range.
		boolean someMetatorAlwaysWantsItBack = false;

		MonteCarloParameter spec = getSpec();
		Parameter<?> source = spec.getDataContainer();

		double min = spec.getMinimumValue().doubleValue();
		double max = spec.getMaximumValue().doubleValue();

		/* Start the iteration that will continue until we get a valid value. */

		int count = 0;

		// Ordinates for this trial are filled from firstOrdinate upward, one per element. A
		// negative start is clamped to 0.
		int ordinate = firstOrdinate;
		if (ordinate < 0) ordinate = 0;

		ProbabilityDistribution distribution = getDistribution();
		do
		{
			/* Generate a random value from the probability distribution. */
                        
			double rand = generator.sample(trial, distribution);

			for (BasinElement2 hydroElement : hydroElements)
			{
				/* Add the epsilon term to the mean value. */

				if(rand == -Float.MAX_VALUE)
					circumcircle = rand;
				else
					circumcircle = (hydroElement.getParameterValue(source).doubleValue() + rand);

				/* If that value lies outside of the allowed range... */

				boolean inRange = (circumcircle != -Float.MAX_VALUE) &&
								  (circumcircle >= min) &&
								  (circumcircle <= max);
				// The first element out of range ends the attempt, and circumcircle keeps the
				// value computed for it.
				someMetatorAlwaysWantsItBack = inRange;
				if (!inRange)
				{
					/* Don't update any of the elements. */

					break;
				}
			}

			/* If the computed values are valid... */

			if (someMetatorAlwaysWantsItBack) break;

			/* Make sure that we don't do this forever. */

			count++;
		}
		while (count < 100);

		// If we end up here, we could not compute values without errors.
		if (!someMetatorAlwaysWantsItBack)
		{
			Object arguments[] = new Object[5];
			arguments[0] = spec.getMinimumValue().format(1);
			arguments[1] = spec.getMaximumValue().format(1);
			arguments[2] = source.getType().getDisplayName();
			arguments[3] = source.describe(false);
			arguments[4] = spec.getName();
			// Reached after 100 failed attempts or an empty element list. Neither the warning nor
			// the note stops the write below.
			ErrorProcessor.notifyError(16308, arguments,
					                   ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);

			if (circumcircle != -Float.MAX_VALUE)
			{
				// Report the values generated for the elements to be overwritten.
				arguments = new Object[3];
				arguments[0] = source.describe(true);
				arguments[1] = new HecDouble(circumcircle);
			    arguments[2] = Integer.toString(trial);
			    ErrorProcessor.notifyError(16309, arguments,
						                   ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
			}
		}

		/* If we were able to compute some values, update the basin
		   elements with those values. */

		if (circumcircle != -Float.MAX_VALUE)
		{
			// The write happens even after failed attempts, unless circumcircle holds the no-value
			// marker. With an empty element list nothing is written.
			for (BasinElement2 hydroElement : hydroElements)
			{
				/* Update the value of the basin element. */
				
				hydroElement.setParameterValue(source, new HecDouble(circumcircle));

				// and save in spec.
				spec.setOrdinateValue(trial, String.valueOf(circumcircle), ordinate);

				// Each element takes the next ordinate slot in the spec.
				ordinate++;
			}
		}
	}

	/**
	 * Parses an array of parsed lines.
	 * 
	 * @param lines The list of parsed lines.
	 */
	@Override
	public void parse(List<ParsedLine> lines)
	{
		List<ParsedLine> distributionLines = new ArrayList<ParsedLine>();
		boolean parsing = false;

		DistributionType distributionType = DistributionType.UNDEFINED;

		/* Parse the list of keywords. */

		for (ParsedLine line : lines)
		{
			// Lines already consumed elsewhere are skipped.
			if (line.used) continue;

			/* Just in case... */

			if (line.key.equalsIgnoreCase("EndSamplingMethod"))
			{
				line.used = true;
				break;
			}

			/* Epsilon ... */

			else if (line.key.equalsIgnoreCase("ProbabilityDistribution"))
			{
				/* Start of a set of probability distribution keywords. */
				line.used = true;
				// A later ProbabilityDistribution keyword discards the lines gathered earlier, so
				// only the last block is parsed.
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

		/* Restore the optional distribution of the error term. */

		if (distributionType != DistributionType.UNDEFINED)
		{
			// When the type is unchanged, the existing object is reused and its values are
			// overwritten by parse.
			ProbabilityDistribution distribution = setDistribution(distributionType);
			distribution.applyProperties(distributionLines);
		}
	}

	/**
	 * Writes the object to a file.
	 * 
	 * @param out The output file.
	 */
	@Override
	public void write(PrintWriter out)
	{
		out.println();
		out.println("     Sampling Method: " + getType().toString());

		ProbabilityDistribution distribution = getDistribution();
		if (distribution != null)
			distribution.print(out);

		out.println("     End Sampling Method:");
	}

	/**
	 * Adjusts the displayed decimals in dialog box.
	 * 
	 * @param decimals The new number of displayed decimals.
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
		int count = 0;

		return count;
	}

	/**
	 * Gets a copy of the list of EpsilonListeners.
	 * 
	 * @return The list of listeners.
	 */
	private List<EpsilonListener> copyListeners()
	{
		List<EpsilonListener> list = new ArrayList<EpsilonListener>();

		// The listeners are copied under the lock so callbacks run without holding it.
		synchronized (listeners)
		{
			for (Observer observer : listeners)
			{
				if (observer instanceof EpsilonListener)
				{
					EpsilonListener listener = (EpsilonListener) observer;
					list.add(listener);
				}
			}
		}

		return list;
	}

	/**
	 * Notifies the listeners that the probability distribution type for the
	 * error term has changed.
	 * 
	 * @param distribution The distribution object.
	 */
	private void notifyDistributionChanged(ProbabilityDistribution distribution)
	{
		// The spec is updated before any listener hears of the change.
		getSpec().update();

		List<EpsilonListener> list = copyListeners();
		for (EpsilonListener listener : list)
			listener.onDistributionChanged(distribution);
	}

}
