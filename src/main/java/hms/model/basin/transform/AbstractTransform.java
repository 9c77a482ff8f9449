/*
 * Keeps the runoff still owed from earlier steps of a unit-hydrograph transform and convolves each
 * step's excess with the ordinates a subclass supplies. indexOf gets the ordinates from
 * computeResidualOrdinates and grows residualRunoff to their length. It then calls
 * convolveResponse and stores the second output value as the step's runoff. configuredRunoff holds
 * what parseResidual read from a parameter file, and initResidual copies it into residualRunoff
 * when file content is wanted. writeSummary and loadSummary save and restore residualRunoff
 * through a "ResidualRunoff" node, and writeSeries writes a series to DSS and reports its depth.
 */
package hms.model.basin.transform;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.doubleArrayContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.TimeStep;
import hms.model.basin.ContainerNode;
import hms.model.basin.DoubleArrayNode;
import hms.model.basin.Subbasin;
import hms.model.basin.TreeNode;
import hms.model.data.DataUtil;
import hms.model.data.HmsTimeSeries;
import hms.util.UnitConversions;

import java.io.File;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;

public abstract class AbstractTransform extends Transform
{


	/**
	 * Runoff carried into later steps, one value per ordinate; null until initResidual,
	 * loadSummary or indexOf sets it.
	 */
	protected double[] residualRunoff;

	/**
	 * Values parseResidual read from the file, sized by residualCount; initResidual copies from
	 * it.
	 */
	protected double[] configuredRunoff;

	/**
	 * Count declared by the file's NumberResidualRunoff or NumberUnitHydrograph line; zero means
	 * no stored residual is used.
	 */
	protected int residualCount;

	/** The unit hydrograph ordinates a subclass last computed. */
	protected double[] ordinates;

	public AbstractTransform( Subbasin sb)
	{
		super( sb);

		residualRunoff = null;
		configuredRunoff = null;
		residualCount = 0;
	}

	public AbstractTransform( AbstractTransform src, Subbasin sb)
	{
		super( src, sb);

		residualCount = src.residualCount;

		if ( src.residualRunoff != null)
		{
			residualRunoff = new double[residualCount];			
			// The copy stops at the shorter length, so a source residual longer than residualCount
			// is cut off and a shorter one leaves trailing zeros.
			for ( int i = 0; i < Math.min( residualCount, src.residualRunoff.length); i++)
			{
				residualRunoff[i] = src.residualRunoff[i];
			}								
		}
		else
		{
			residualRunoff = null;
		}
		
		if ( src.configuredRunoff != null)
		{
			configuredRunoff = new double[residualCount];			
			for ( int i = 0; i < residualCount; i++)
			{
				configuredRunoff[i] = src.configuredRunoff[i];
			}								
		}
		else
		{
			configuredRunoff = null;
		}		
	}

	/**
	 * Returns the ordinates for the current step; their count sets the length residualRunoff must
	 * reach in indexOf.
	 */
	protected abstract double[] computeResidualOrdinates();

	/**
	 * Stores the reference given, so later changes to the caller's array show through.
	 */
	protected void setOrdinates( double[] values)
	{
		ordinates = values;
	}

	/**
	 * Runs one step: reads the surface's average rate as the excess, convolves it with the current
	 * ordinates against the residual, stores y[1] as the step's runoff and returns
	 * convolveResponse's result unchanged.
	 */
	@Override
	public int indexOf( TimeStep u)
	{
		Subbasin sb = this.getBasin();
		int parent = 1;

		double[] x = new double[1];
		// The step's excess: the surface's sum over its substeps.
		x[0] = sb.getSurface().getAverageRate();

		double[] uh = computeResidualOrdinates();
		int nuh = uh.length;

		// When the ordinates outgrow the residual, the residual is widened with zeros. For
		// example, 2 residual values and 5 ordinates give a 5-long array of the old 2 values
		// followed by 3 zeros.
		if ( ( residualRunoff == null && nuh > 0) || ( residualRunoff.length < nuh))
		{
			// A null residual is first replaced by a zero array so arraycopy has a source.
			if ( residualRunoff == null)
			{
				residualRunoff = new double[nuh];
			}

			// grow the residual array, padding new ordinates with zero
			double[] array = new double[nuh];
			for ( int i = 0; i < nuh; i++)
			{
				array[i] = 0;
			}
			System.arraycopy( residualRunoff, 0, array, 0, residualRunoff.length);
			residualRunoff = array;
		}

		// Gives convolveResponse the first nuh residual values in a separate array, since
		// residualRunoff itself is also passed to it.
		double[] work = new double[nuh];
		for ( int i = 0; i < nuh; i++)
		{
			work[i] = residualRunoff[i];
		}

		double[] y = new double[2];

		int ldv = convolveResponse( nuh, uh, work, residualRunoff, parent, x, y.length, y);

		this.getStore().storeRunoff( u, y[1]);

		return ldv;
	}

	/**
	 * Returns uh[1] + x*hc[1] and fills ruh with the shifted sum uh[i] + x*hc[i] for i from 1;
	 * index 0 of both arrays is ignored, and both need at least two entries. Example: uh={0,1,2},
	 * hc={0,0.5,0.5,0.2}, x=2 gives y=2 and ruh={2,3,0.4}, so ruh[0] equals y.
	 */
	protected double convolveStep( double[] uh, double x, double[] hc, doubleArrayContainer ruh)
	{
		double y = uh[1] + x* hc[1];

		int na = uh.length;
		int nb = hc.length;
		ruh.setSize (Math.max( na, nb) - 1);
		// Cleared so the sums start from zero whatever ruh held before.
		Arrays.fill(ruh.array, 0);

		for ( int i = 1; i < na; i++)
		{
			ruh.array[ i - 1] = uh[ i];
		}
		for ( int i = 1; i < nb; i++)
		{
			ruh.array[ i - 1] += x * hc[ i];
		}
		return y;
	}

	/**
	 * Returns -1 for a null or empty series without writing. Otherwise it builds the DSS record
	 * from the project file and interval, the basin name and the pattern's F part. It writes the
	 * series and posts the series depth as a note, and returns -1 with an error notice when the
	 * write fails.
	 */
	private int writeSeriesToDss( double[] routeSum, boolean normal)
	{
		hms.model.data.DssTimePattern dssData = new hms.model.data.DssTimePattern();

		if ( routeSum == null || routeSum.length <= 0)
		{
			return (-1);
		}

		int coordinates =  routeSum.length;
		HmsTimeSeries pattern = getStore().getSeries();
		dssData.setDSSFileName( getProject().getDssFileName());
		dssData.setInterval( getProject().getInterval());
		dssData.setBPart( getBasin().getName());
		dssData.setCPart( DataUtil.getFlowUnitGraph());
		dssData.setDPart( "TS-PATTERN");
		dssData.setFPart( pattern.fPart());

		// Unit system 2 labels the record M3/S; every other value labels it CFS.
		if ( getBasin().getUnitSystem() == 2)
		{
			dssData.setUnits( "M3/S");
		}
		else
		{
			dssData.setUnits( "CFS");
		}

		dssData.setType( "INST-VAL");


		int computationInterval = getProject().getInterval();

		// trapezoidal volume of the series, then expressed as depth over the drainage area
		double sum = 0.0;
		// Example: values {0,2,0} at a 60 interval sum to 0.5*2*3600 twice, which is 7200.
		for ( int i = 1; i < coordinates; i++)
		{
			sum += 0.5 * ( routeSum[i-1] + routeSum[i]) * 60. * computationInterval;
		}

		// Continuing the example with an area value of 1, the depth is 1000*7200/1000000 = 7.2.
		sum = 1000. * sum / ( 1000000. * getBasin().getArea().getSiValue().value());

		double[] y;
		// Unit system 1 converts a copy of the series, so the caller's array is left unchanged;
		// otherwise routeSum itself is written.
		if ( getBasin().getUnitSystem() == 1)
		{
			y = new double[coordinates];
			for ( int i = 0; i < coordinates; i ++)
			{
				y[i] = routeSum[i];
			}
			HecDataConversion.convertDoubleUnits( y, coordinates, 120, 220);
			for ( int i = 0; i < coordinates; i ++)
			{
				y[i] = y[i] * UnitConversions.INCHES_TO_MM;
			}
		}
		else
		{
			y = routeSum;
		}

		int retval = dssData.write( computationInterval, y);

		double mm = sum;

		if ( getBasin().getUnitSystem() == 1)
		{
			// For unit system 1 the depth is divided by 25.4 and reported with "in"; otherwise it
			// is reported unchanged with "mm". Both notes use four decimals in the active locale.
			mm = mm / 25.4;
			Object[] args = new Object[3];
			args[0] = getBasin().getName();
			DecimalFormat format = (DecimalFormat)NumberFormat.getNumberInstance( DataUtil.getActiveLocale());
			format.setMinimumFractionDigits( 4);
			format.setMaximumFractionDigits( 4);
			args[1] = format.format( mm);
			args[2] = "in";
			ErrorProcessor.notifyError( 42413, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
		}
		else
		{
			Object[] args = new Object[3];
			args[0] = getBasin().getName();
			DecimalFormat format = (DecimalFormat)NumberFormat.getNumberInstance( DataUtil.getActiveLocale());
			format.setMinimumFractionDigits( 4);
			format.setMaximumFractionDigits( 4);
			args[1] = format.format( mm);
			args[2] = "mm";
			ErrorProcessor.notifyError( 42413, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
		}

		File tf = null;

		// Any negative write result is reported and normalised to -1.
		if ( retval < 0)
		{
			ErrorProcessor.notifyError( 42400, 
				new Object[] { getBasin().getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			retval = -1;
		}

		return retval;
	}

	protected int writeSeries( double[] routeSum)
	{
		return writeSeriesToDss( routeSum, true );
	}

	/**
	 * Stored file values are used only when they are requested, were parsed and the transform is
	 * enabled, and only when residualCount is positive; every other case starts from two zeros.
	 * indexOf widens the result to the ordinate count later.
	 */
	protected void initResidual( boolean useFileContent)
	{

		if ( useFileContent && configuredRunoff != null && this.isEnabled())
		{
			if ( residualCount > 0)
			{
				residualRunoff = new double[residualCount];
				for ( int i = 0; i < residualCount; i++)
				{
					residualRunoff[i] = configuredRunoff[i];
				}
			}
			else
			{
				residualRunoff = new double[2];
				for ( int i = 0; i < 2; i ++)
				{
					residualRunoff[i] = 0.0;
				}
			}
		}
		else
		{
			residualRunoff = new double[2];
			for ( int i = 0; i < 2; i++)
			{
				residualRunoff[i] = 0;
			}
		}
	}

	/**
	 * Throws when residualRunoff is null or empty; after initResidual it holds at least one value.
	 */
	protected double firstResidualOrdinate()
	{
		return residualRunoff[0];
	}
	
	@Override
	public void writeSummary( TreeNode parent)
	{
		// Nothing is written while the residual is null, so loadSummary then finds no node and
		// keeps the residual it has.
		if ( residualRunoff != null)
		{
			ContainerNode transform = super.createSummaryBlock();
			parent.addChild(transform);
	
			DoubleArrayNode array = new DoubleArrayNode( "ResidualRunoff");
			array.setValues(residualRunoff);
			transform.addChild(array);
		}
	}
	
	@Override
	public void loadSummary( TreeNode parent)
	{
		ContainerNode transform = super.readSummaryBlock( parent);
		if ( transform != null)
		{	
			DoubleArrayNode array = (DoubleArrayNode)transform.getChild( "ResidualRunoff");
			if ( array != null)
			{
				residualRunoff = array.getValues();
			}
		}
	}

	
	/**
	 * Writes the count and then one line per residual value; a null residual is written as a zero
	 * count.
	 */
	protected void printResidual( PrintWriter out)
	{
		if ( residualRunoff != null)
		{
			int nordinate = residualRunoff.length;
			out.println( "    Number Residual Runoff: " + String.valueOf( nordinate));
		
			for ( int i = 0; i < nordinate; i++)
			{
				out.println( "    Residual Runoff: " + Double.toString( residualRunoff[i]));
			}
		}
		else
		{
			out.println( "    Number Unit Hydrograph: 0");
		}
	}

	/**
	 * Scans the unused lines until EndTransform and always returns 0. A count line allocates
	 * configuredRunoff and restarts filling; each later ResidualRunoff line fills the next slot.
	 */
	protected int parseResidual( List<hms.util.ParsedLine> pfile)
	{
		int retval = 0;

		int nvalues = pfile.size();

		int index = 0;
		for ( int k = 0; k < nvalues; k++)
		{
			hms.util.ParsedLine parsed = pfile.get(k);
			if ( parsed.used)
			{
				continue;
			}

			if (( parsed.key.equalsIgnoreCase( "NumberResidualRunoff")) ||
					( parsed.key.equalsIgnoreCase( "NumberUnitHydrograph")))
			{
				residualCount = Integer.parseInt( parsed.value);
				parsed.used = true;

				// A count of zero or less sets residualCount but leaves configuredRunoff and the
				// fill index as they were.
				if ( residualCount > 0)
				{
					configuredRunoff = new double[residualCount];
					index = 0;
				}
			}

			else if ( parsed.key.compareToIgnoreCase( "ResidualRunoff") == 0)
			{
				// Values beyond the declared count stay unused. For example, a count of 2 followed
				// by three values stores the first two, and the third line keeps used false.
				if ( index < residualCount)
				{
					parsed.used = true;
					configuredRunoff[index] = Double.parseDouble( parsed.value);
					index ++;
				}
			}

			else if ( parsed.key.compareToIgnoreCase( "EndTransform") == 0)
			{
				parsed.used = true;
				break;
			}
		}

		return retval;
	}

}
