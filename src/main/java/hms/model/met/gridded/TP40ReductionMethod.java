package hms.model.met.gridded;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.ParameterValue;
import hms.model.data.math.LogInterpolator;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.UnivariateInterpolator;

/**
 * The Class TP40ReductionMethod.
 */
public class TP40ReductionMethod extends DepthAreaMethod
{
	/** The Constant DURATIONS. */
	private static final double[] DURATIONS = new double[]
	{ 30., 60., 180., 360., 1440., 2880., 5760., 10080., 14400. };

	/** The Constant REDUCTION_FACTORS. */
	private static final double[] REDUCTION_FACTORS = new double[]
	{ .480, .350, .220, .170, .090, .068, .055, .049, .044 };

	/**
	 * Instantiates a new TP40 reduction method.
	 * 
	 * @param owner the owner
	 */
	public TP40ReductionMethod( PrecipMethod owner )
	{
		super( owner );
	}

	/**
	 * Gets the reduction.
	 * 
	 * @return the reduction
	 */
	@Override
	public DepthAreaMethodType getReduction()
	{
		return DepthAreaMethodType.TP_40_TP_49;
	}

	/**
	 * Applies the depth-area reduction to each depth. Durations up to 30
	 * minutes use the 30 minute factor.
	 */
	@Override
	public double[] compute( double[] duration, double[] depth )
	{
		final double areaInSquareMiles = getState().getEnglishValue().value();

		double[] adjustedFactors = new double[depth.length];
		UnivariateInterpolator interp = new LogInterpolator();
		UnivariateFunction function = interp.interpolate( DURATIONS, REDUCTION_FACTORS );

		int indexToDurationBoundary = duration.length - 1;

		// Durations are assumed ascending. If none exceeds 30 minutes, every duration uses the
		// 30 minute factor. If the first already does, the boundary is -1 and every duration goes
		// through the per-duration loop.
		for( int i = 0; i < duration.length; ++i )
		{
			if( duration[i] > 30. )
			{
				indexToDurationBoundary = i - 1;
				break;
			}
		}

		if( indexToDurationBoundary >= 0 )
		{
			// get the 30min depth-area reduction factor
			double basicReductionFactor = function.value( 30. );
			// At 30 minutes the table factor is .480. An area of 100 gives 1 - .480 x (1 - e^-1.5)
			// = 1 - .480 x .777, about .627.
			double areaReductionFactor = 1. - basicReductionFactor
					* ( 1. - Math.exp( -.015 * areaInSquareMiles ) );

			// apply it to the durations of less than 30 min
			for( int i = 0; i <= indexToDurationBoundary; ++i )
			{
				adjustedFactors[i] = depth[i] * areaReductionFactor;
			}
		}

		// the reduction factor for the current duration
		for( int i = indexToDurationBoundary + 1; i < duration.length; ++i )
		{
			// At 1440 minutes the factor is .090, so an area of 100 gives about 1 - .090 x .777 =
			// .930.
			double basicReductionFactor = function.value( duration[i] );
			double areaReductionFactor = 1. - basicReductionFactor
					* ( 1. - Math.exp( -.015 * areaInSquareMiles ) );
			adjustedFactors[i] = depth[i] * areaReductionFactor;
		}

		return adjustedFactors;
	}

	/**
	 * Write output.
	 * 
	 * @param writer the pw
	 */
	@Override
	public void writeOutput( PrintWriter writer )
	{
		writer.println( "     Depth-Area Reduction Method: " + this.getReduction() );
	}

	/**
	 * Read params.
	 * 
	 * @param lines the lines
	 */
	@Override
	public void readParams( List<ParsedLine> lines )
	{
	}

	/**
	 * Gets the index.
	 * 
	 * @param messageLog the message log
	 * @return the index
	 */
	@Override
	public int getIndex( MessageLog messageLog )
	{
		int result = 0;

		if( !isValid() )
		{
			++result;
		}

		return result;
	}

	/**
	 * Checks if is valid.
	 * 
	 * @return true, if is valid
	 */
	@Override
	boolean isValid()
	{
		ParameterValue areaParam = getState();

		boolean result = super.isValid();

		// An area above 400 only triggers a warning; the returned validity is unchanged.
		if( areaParam.isSpecified() && areaParam.getEnglishValue().value() > 400. )
		{
			ErrorProcessor.notifyError( 20042, null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST );
		}

		return result;
	}
}
