package hms.model.met.gridded;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetComponentType;
import hms.model.met.SubbasinMet;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Precipitation method that computes a standard project storm hyetograph
 * for a subbasin.
 */
public class TransposedPrecipMethod extends PrecipEvent
{

	/** The transposition. */
	private ParameterValue transposition;

	/** The parent storm. */
	private StandardProjectStorm basinModel;

	/**
	 * Instantiates a new transposed precip method.
	 * 
	 * @param order the order
	 * @param subbasinMet the subbasin met
	 * @param parent the parent
	 */
	public TransposedPrecipMethod( int order, SubbasinMet subbasinMet, StandardProjectStorm parent )
	{
		super( order, subbasinMet );
		this.basinModel = parent;
		this.transposition = new ParameterValue( hms.ParameterKey.TRANSPOSITION, order );
	}

	/**
	 * Instantiates a new transposed precip method.
	 * 
	 * @param orig the orig
	 * @param subbasinMet the subbasin met
	 * @param parent the parent
	 */
	public TransposedPrecipMethod( TransposedPrecipMethod orig, SubbasinMet subbasinMet,
			StandardProjectStorm parent )
	{
		super( orig, subbasinMet );
		this.basinModel = parent;
		// A new ParameterValue is built here instead of sharing the original's reference.
		this.transposition = new ParameterValue( orig.transposition );
	}

	@Override
	public PrecipMethodType getType()
	{
		return PrecipMethodType.STANDARD_PROJECT;
	}

	/**
	 * Sets the target value.
	 * 
	 * @param depth the new target value
	 * @return the int
	 */
	public synchronized int setTargetValue( HecDouble depth )
	{
		// An unchanged value returns 0 without notifying listeners.
		if( transposition.getValue().equals( depth ) )
		{
			return 0;
		}

		int result = transposition.setValue( depth );

		notifyListeners();

		return result;
	}

	/**
	 * Sets the transposition from its text form.
	 * 
	 * @param name the text value
	 * @return the int
	 */
	public synchronized int setStormId( String name )
	{
		// The text comparison ignores case; a match returns 0 with no notification.
		if( transposition.toString().compareToIgnoreCase( name ) == 0 )
		{
			return 0;
		}

		int suffix = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
		int result = transposition.setFromString( name, suffix );

		notifyListeners();

		return result;
	}

	// The card import's names for setting the transposition.

	public int setTransposition( String text )
	{
		return setStormId( text );
	}

	public int setTranspositionValue( HecDouble value )
	{
		return setTargetValue( value );
	}

	/**
	 * Sets the order.
	 * 
	 * @param order the new order
	 */
	@Override
	public synchronized void setOrder( int order )
	{
		// The parameter's order is updated together with the method's, so the two stay equal.
		transposition.setIndex( order );
		super.setOrder( order );
	}

	/**
	 * Copy transposition.
	 * 
	 * @return the parameter value
	 */
	public synchronized ParameterValue copyTransposition()
	{
		// Callers get a separate ParameterValue, not the field itself.
		return new ParameterValue( this.transposition );
	}

	/** The transposition under the name the subbasin table uses; a copy like copyTransposition. */
	public ParameterValue getValue()
	{
		return copyTransposition();
	}

	@Override
	public MetComponentType getComponentType()
	{
		return MetComponentType.STANDARD_PROJECT_STORM;
	}

	/**
	 * Reads the transposition from the parsed input lines.
	 * 
	 * @param inputLines the input lines
	 */
	public void applyEvents( List<ParsedLine> inputLines )
	{
		// The flag is cleared while reading and set true afterwards, even if no Transposition line
		// is found.
		setModified( false );
		int lineCount = inputLines.size();

		for( int i = 0; i < lineCount; ++i )
		{
			ParsedLine parsedLine = inputLines.get( i );

			// Lines another reader has already consumed are skipped.
			if( parsedLine.used )
			{
				continue;
			}

			if( parsedLine.key.compareToIgnoreCase( "Transposition" ) == 0 )
			{
				ParameterValue transposeValue = new ParameterValue();
				// setTargetValue notifies listeners only if the parsed value differs. The 2
				// matches the format(2) used when writing.
				transposeValue.setFromString( parsedLine.value, 2 );
				setTargetValue( transposeValue.getValue() );

				parsedLine.used = true;
			}
			else if( parsedLine.key.compareToIgnoreCase( "BeginPrecip" ) == 0 )
			{
				parsedLine.used = true;
			}

			else if( parsedLine.key.compareToIgnoreCase( "EndPrecip" ) == 0 )
			{
				parsedLine.used = true;

				// EndPrecip ends this block, and later lines are left for other readers.
				// Unrecognized keys before it stay unused.
				break;
			}
		}

		setModified( true );
	}

	@Override
	public int getMaxCount()
	{
		int errorCount = 0;
		Object[] params = new Object[]
		{ getName() };

		errorCount = super.getMaxCount();

		// At most one of the two errors is reported: 20750 if unspecified, otherwise 20751 if
		// validate() fails.
		if( transposition.isSpecified() == false )
		{
			report( 20750, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
			++errorCount;
		}
		else if( transposition.validate() != 0 )
		{
			report( 20751, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
			++errorCount;
		}

		return errorCount;
	}

	@Override
	public int computeDepths( double grossDepth )
	{
		// The storm's own checks (an index under six inches, an interval it has no distribution
		// for) report their errors and stop the compute before a distribution is asked for.
		if( basinModel.validate( java.util.List.of() ) > 0 )
		{
			return -1;
		}
		double stormDepth = basinModel.getStormDepth().getMetricValue().value();
		double stormArea = basinModel.getStormSize().getMetricValue().value();
		double transposition_ = transposition.getMetricValue().value();
		boolean useSWD = basinModel.isUseSwdDistribution();

		int hyetographInterval = getProject().getInterval();
		int stepCount = getProject().getStepCount();
		double[] depthValues = new double[stepCount];

		// At a 1-minute interval each 5-minute depth is divided evenly over five steps. Step 7
		// reads depthsFiveMinute[1 + 7/5] = [2] and takes a fifth of it. Index 0 is the leading
		// zero.
		if( hyetographInterval == 1 )
		{
			// have to compute on a 5 minute interval and then smooth down
			double[] depthsFiveMinute = computeTemporalDistribution( 5, stormDepth, transposition_,
					stormArea, useSWD, 1 + stepCount / 5 );

			for( int i = 0; i < stepCount; ++i )
			{
				// Steps past the end of the computed distribution get zero depth.
				if( i / 5 < ( depthsFiveMinute.length - 1 ) )
				{
					depthValues[i] = depthsFiveMinute[(int)Math.floor( 1 + i / 5 )] / 5.0;
				}
				else
				{
					depthValues[i] = 0.0;
				}
			}
		}
		else
		{
			// The request is one longer than stepCount because entry 0 is the leading zero.
			double[] temporalDistribution = computeTemporalDistribution( hyetographInterval,
					stormDepth, transposition_, stormArea, useSWD, 1 + stepCount );

			// The distribution starts with a leading 0.0 entry, which is skipped.

			for( int i = 0; i < stepCount; ++i )
			{
				if( i < ( temporalDistribution.length - 1 ) )
				{
					// Offset by 1.
					depthValues[i] = temporalDistribution[i + 1];
				}
				else
				{
					depthValues[i] = 0.0;
				}
			}
		}

		// The series must be filled before process(), which builds the cumulative series from it.
		getIncrementalSeries().setValues( depthValues );

		super.process();

		return 0;
	}

	@Override
	public synchronized int writeLastModified( PrintWriter pw )
	{
		// A nonzero base result is returned before the transposition is written.
		int result = super.writeLastModified( pw );
		if( result != 0 )
		{
			return result;
		}

		if( this.transposition.isSpecified() )
		{
			pw.println( "     Transposition: " + this.transposition.format( 2 ) );
		}

		return 0;
	}

	/**
	 * Compute temporal distribution.
	 * 
	 * @param hyetoInterval the hyeto interval
	 * @param depthInMetricUnits the depth in metric units
	 * @param tp the tp
	 * @param stormAreaInMetricUnits the storm area in metric units
	 * @param useSWD the use swd
	 * @param size the size
	 * @return the double[], or null for an unsupported interval or a depth below 6 inches
	 */
	private double[] computeTemporalDistribution( int hyetoInterval, double depthInMetricUnits,
			double tp, double stormAreaInMetricUnits, boolean useSWD, int size )
	{
		// only these hyetograph intervals are supported
		if( hyetoInterval != 5 && hyetoInterval != 6 && hyetoInterval != 10
				&& hyetoInterval != 12 && hyetoInterval != 15 && hyetoInterval != 20
				&& hyetoInterval != 30 && hyetoInterval != 60 && hyetoInterval != 120
				&& hyetoInterval != 180 && hyetoInterval != 360 )
		{
			return null;
		}

		// The same factor is applied twice because an area scales with the square of a length
		// factor.
		double stormAreaInMiles2 = stormAreaInMetricUnits
				* HecDataConversion.conversionFactor( 103, 203 )
				* HecDataConversion.conversionFactor( 103, 203 );

		depthInMetricUnits = depthInMetricUnits
				* HecDataConversion.conversionFactor( 101, 201 );

		// Below this converted depth the method returns null. This guard also keeps the base of
		// Math.pow in redcoP[1] non-negative; a negative base with exponent .51 gives NaN.
		if( depthInMetricUnits < 6 )
		{
			return null;
		}

		// tp is taken as a percentage. A depth of 20 with tp 100 gives fTP = 20.
		double fTP = .01 * depthInMetricUnits * tp;
		double[] redcoF = new double[4];

		redcoF[0] = 3.5;
		redcoF[1] = 15.5;
		redcoF[2] = 182.15 - 14.3537 * Math.log( stormAreaInMiles2 + 80. );
		redcoF[3] = 6.;

		double[] redcoP = new double[4];

		// Computed in this order because redcoP[3] needs [1] and [2], and [0] needs [3]. The four
		// then sum to exactly 1: [0]+[3] = 1 - [1] - [2].
		redcoP[2] = 13.42 / Math.pow( depthInMetricUnits + 11., .93 );
		redcoP[1] = .055 * Math.pow( depthInMetricUnits - 6., .51 );
		redcoP[3] = .5 * ( 1. - redcoP[2] - redcoP[1] ) + .0165;
		redcoP[0] = redcoP[3] - .033;

		// temporal distribution
		double[] temporal = new double[6];

		// Every row below sums to 1 and splits the peak 6-hour period. For 60, 120, 180 and 360
		// minutes there is one entry per step (6, 3, 2, 1). For shorter intervals there is one
		// entry per hour.
		if( useSWD )
		{
			if( hyetoInterval == 360 )
			{
				temporal[0] = 1.0;
				temporal[1] = 0.0;
				temporal[2] = 0.0;
				temporal[3] = 0.0;
				temporal[4] = 0.0;
				temporal[5] = 0.0;
			}
			else if( hyetoInterval == 180 )
			{
				temporal[0] = .2;
				temporal[1] = .8;
				temporal[2] = 0.;
				temporal[3] = 0.;
				temporal[4] = 0.;
				temporal[5] = 0.;
			}
			else if( hyetoInterval == 120 )
			{
				temporal[0] = .19;
				temporal[1] = .69;
				temporal[2] = .12;
				temporal[3] = 0.;
				temporal[4] = 0.;
				temporal[5] = 0.;
			}
			else
			{
				temporal[0] = .04;
				temporal[1] = .08;
				temporal[2] = .19;
				temporal[3] = .50;
				temporal[4] = .11;
				temporal[5] = .08;
			}
		}
		else // not use SWD
		{
			if( hyetoInterval == 360 )
			{
				temporal[0] = 1.0;
				temporal[1] = 0.0;
				temporal[2] = 0.0;
				temporal[3] = 0.0;
				temporal[4] = 0.0;
				temporal[5] = 0.0;
			}
			else if( hyetoInterval == 180 )
			{
				temporal[0] = .33;
				temporal[1] = .67;
				temporal[2] = 0.;
				temporal[3] = 0.;
				temporal[4] = 0.;
				temporal[5] = 0.;
			}
			else if( hyetoInterval == 120 )
			{
				temporal[0] = .26;
				temporal[1] = .53;
				temporal[2] = .21;
				temporal[3] = 0.;
				temporal[4] = 0.;
				temporal[5] = 0.;
			}
			else
			{
				temporal[0] = .10;
				temporal[1] = .12;
				temporal[2] = .15;
				temporal[3] = .38;
				temporal[4] = .14;
				temporal[5] = .11;
			}
		}

		// distribution of the peak partition for the hyetograph interval
		double[] relBak = new double[12];

		// Each row has 60 / interval nonzero entries summing to 1, and splits peak hour 3 into
		// steps. For example, 15 minutes gives 4 entries: .10+.23+.53+.14. Intervals of 60 minutes
		// or more leave it all zero and never read it.
		if( hyetoInterval == 30 )
		{
			relBak[0] = .24;
			relBak[1] = .76;
			relBak[2] = 0.;
			relBak[3] = 0.;
			relBak[4] = 0.;
			relBak[5] = 0.;
			relBak[6] = 0.;
			relBak[7] = 0.;
			relBak[8] = 0.;
			relBak[9] = 0.;
			relBak[10] = 0.;
			relBak[11] = 0.;
		}
		else if( hyetoInterval == 20 )
		{
			relBak[0] = .24;
			relBak[1] = .62;
			relBak[2] = .14;
			relBak[3] = 0.;
			relBak[4] = 0.;
			relBak[5] = 0.;
			relBak[6] = 0.;
			relBak[7] = 0.;
			relBak[8] = 0.;
			relBak[9] = 0.;
			relBak[10] = 0.;
			relBak[11] = 0.;
		}
		else if( hyetoInterval == 15 )
		{
			relBak[0] = .10;
			relBak[1] = .23;
			relBak[2] = .53;
			relBak[3] = .14;
			relBak[4] = 0.;
			relBak[5] = 0.;
			relBak[6] = 0.;
			relBak[7] = 0.;
			relBak[8] = 0.;
			relBak[9] = 0.;
			relBak[10] = 0.;
			relBak[11] = 0.;
		}
		else if( hyetoInterval == 12 )
		{
			relBak[0] = .10;
			relBak[1] = .21;
			relBak[2] = .47;
			relBak[3] = .14;
			relBak[4] = .08;
			relBak[5] = 0.;
			relBak[6] = 0.;
			relBak[7] = 0.;
			relBak[8] = 0.;
			relBak[9] = 0.;
			relBak[10] = 0.;
			relBak[11] = 0.;
		}
		else if( hyetoInterval == 10 )
		{
			relBak[0] = .06;
			relBak[1] = .10;
			relBak[2] = .20;
			relBak[3] = .42;
			relBak[4] = .14;
			relBak[5] = .08;
			relBak[6] = 0.;
			relBak[7] = 0.;
			relBak[8] = 0.;
			relBak[9] = 0.;
			relBak[10] = 0.;
			relBak[11] = 0.;
		}

		else if( hyetoInterval == 6 )
		{
			relBak[0] = .04;
			relBak[1] = .05;
			relBak[2] = .06;
			relBak[3] = .09;
			relBak[4] = .18;
			relBak[5] = .29;
			relBak[6] = .12;
			relBak[7] = .08;
			relBak[8] = .05;
			relBak[9] = .04;
			relBak[10] = 0.;
			relBak[11] = 0.;

		}

		else if( hyetoInterval == 5 )
		{
			relBak[0] = .03;
			relBak[1] = .04;
			relBak[2] = .05;
			relBak[3] = .06;
			relBak[4] = .09;
			relBak[5] = .17;
			relBak[6] = .25;
			relBak[7] = .11;
			relBak[8] = .08;
			relBak[9] = .05;
			relBak[10] = .04;
			relBak[11] = .03;

		}

		// dimensionless time distribution
		int hyetoPerStorm = 360 / hyetoInterval;
		// Equals 1 / hyetoPerStorm, so a non-peak 6-hour period is spread evenly. At 60 minutes
		// each of the 6 steps gets 1/6.
		double redcT = hyetoInterval / (double)360;
		// The loops below fill 4 x 4 x hyetoPerStorm = 5760 / interval entries after the leading
		// zero. At 60 minutes that is 96 + 1 = 97. Every supported interval divides 360, so the
		// division is exact.
		int intensities = 1 + 24 * 240 / hyetoInterval;

		// A larger request is capped, so callers get zeros past the end of the 96-hour storm.
		if( size > intensities )
		{
			size = intensities;
		}

		double[] areaDepth = new double[size];
		int index = 0;

		// Index 0 stays zero and callers skip it; the first step is written at index 1.
		areaDepth[0] = 0.;

		// This is the number of steps per hour, used only when hyetoPerStorm > 6. For 5 minutes it
		// is 72 / 6 = 12.
		int timeStepsPerPartition = Math.max( hyetoPerStorm / 6, 1 );
		// This equals 1 / timeStepsPerPartition. A non-peak hour of the peak period is split
		// evenly over its steps.
		double providedFraction = 6. / hyetoPerStorm;

		try
		{
			// redcoF is picked per 24-hour block (iele) and redcoP per 6-hour period within it
			// (isDA). Each of the 16 periods gets hyetoPerStorm steps.
			for( int iele = 0; iele < 4; ++iele )
			{
				for( int isDA = 0; isDA < 4; ++isDA )
				{
					double intensityMapping = fTP * redcoF[iele] * redcoP[isDA];
					for( int iteration = 0; iteration < hyetoPerStorm; ++iteration )
					{
						++index;

						// Only period 2 of each block is shaped by temporal; the others use an
						// even split.
						if( isDA == 2 )
						{
							if( hyetoPerStorm > 6 )
							{
								int numberOfInterest = (int)Math.floor( (double)iteration
										/ timeStepsPerPartition );

								// Hour 3 is the peak hour and is shaped by relBak.
								// sizeNormalizedIndex runs 0 to timeStepsPerPartition - 1.
								if( numberOfInterest == 3 )
								{
									int sizeNormalizedIndex = iteration
											- ( numberOfInterest * timeStepsPerPartition );

									areaDepth[index] = intensityMapping * temporal[numberOfInterest]
											* relBak[sizeNormalizedIndex];
								}
								else
								{
									areaDepth[index] = intensityMapping * temporal[numberOfInterest]
											* providedFraction;
								}
							}
							else
							{
								// Here hyetoPerStorm is at most 6, so iteration indexes temporal
								// directly.
								areaDepth[index] = intensityMapping * temporal[iteration];
							}
						}
						else
						{
							areaDepth[index] = intensityMapping * redcT;
						}
					}
				}
			}
		}

		catch( ArrayIndexOutOfBoundsException e )
		{
			// stop once the output array is full
		}

		// convert from inches to millimeters
		double conversion = HecDataConversion.conversionFactor( 201, 101 );

		for( int i = 0; i < size; ++i )
		{
			areaDepth[i] *= conversion;
		}

		return areaDepth;
	}

	/**
	 * Notify listeners.
	 */
	private void notifyListeners()
	{
		// Basin listeners get update() first. PrecipTransposeListener extends NodeListenerBase, so
		// it receives both calls.
		notifyBasinListeners();

		List safeCopy;

		synchronized( listeners )
		{
			// Listeners are iterated outside the lock over a copy, so a callback may add or remove
			// listeners.
			safeCopy = new ArrayList<>( listeners );
		}

		// One copy is shared by every listener in this notification.
		ParameterValue params = new ParameterValue( transposition );

		for( Iterator iter = safeCopy.iterator(); iter.hasNext(); )
		{
			try
			{
				// Entries that are not PrecipTransposeListener are skipped through the
				// ClassCastException.
				PrecipTransposeListener item = (PrecipTransposeListener)iter.next();
				item.transpositionChanged( params );
			}
			catch( ClassCastException e )
			{
				// Not a transposition listener.
			}
		}
	}
}
