/*
 * A sediment method that passes a reservoir's inflow sediment through without settling any of it.
 * On each time step, updateSediment writes fresh arrays into the suspended and bottom series and
 * copies the inflow concentration to the main outlet series. When an auxiliary series exists, it
 * instead splits each grain class between the two outlets by the diversion flow's share of total
 * release. Deposition only adds a freshly reset array to the bottom series.
 */
package hms.model.basin.reservoir;

import hms.MessageLog;
import hms.model.TimeStep;
import hms.model.basin.Reservoir;
import hms.model.basin.sediment.DivertedSedimentSeries;
import hms.model.basin.sediment.InflowSeriesSet;
import hms.model.basin.sediment.ValueArray;
import hms.model.data.SimulationTimeSeries;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

public class EndSediment
	extends
		SedimentMethod2
{

	public EndSediment(Reservoir reservoir)
	{
		super(reservoir);
	}

	public EndSediment(SedimentMethod2 method, Reservoir reservoir)
	{
		super(method, reservoir);
	}

	@Override
	public SedimentMethod getMethod()
	{
		return SedimentMethod.PASS_THROUGH;
	}

	@Override
	public void setMode( int mode0 )
	{
	}

	@Override
	public int validateTables( MessageLog log )
	{
		// no tables to validate
		return 0;
	}

	@Override
	protected void updateSediment( TimeStep t )
	{
		DivertedSedimentSeries concSeries =
			getCcSeries();
		DivertedSedimentSeries innerSeries =
			getAgSeries();
		InflowSeriesSet inflowSeries =
			getModel().getInflowSeriesSet();

		// Without an inner outlet series, nothing is written for this step, not even the suspended
		// and bottom arrays.
		if ( innerSeries == null )
		{
			return;
		}
		else
		{
			DivertedSedimentSeries auxSeries =
				getAuxiliarySeries();
			DivertedSedimentSeries suspendedSeries =
				getSuspendedSeries();
			DivertedSedimentSeries bottomSeries =
				getBottomSeries();

			suspendedSeries.setValues(
				t,
				new ValueArray( getGrid() ) );
			bottomSeries.setValues(
				t,
				new ValueArray( getGrid() ) );

			ValueArray inflowValues =
				concSeries.getValues( t );

			if ( auxSeries == null )
			{
				innerSeries.setValues( t, inflowValues );
				if ( inflowSeries != null )
				{
					inflowSeries.setValues( t, inflowValues );
				}
			}
			else
			{
				SimulationTimeSeries releaseSeries =
					getModel().getDiversionSeries();
				// Each flow is averaged over the step from its value at t and its value after t.
				double outflow =
					( releaseSeries.getValueAt( t ) + releaseSeries
						.getValueAfter( t ) ) / 2;
				double fractionDiverted =
					0;
				// The fraction stays 0 when either flow sum is not positive, which avoids dividing
				// by zero and routes the whole inflow to the inner series.
				if ( outflow > 0 )
				{
					SimulationTimeSeries lossSeries =
						getModel().getOutflowSeries();
					double totalOfReservoir =
						( lossSeries.getValueAt( t ) + lossSeries
							.getValueAfter( t ) ) / 2;

					totalOfReservoir =
						outflow + totalOfReservoir;
					if ( totalOfReservoir > 0 )
					{
						// For example, an average diversion of 10 and an average outflow of 30
						// give a total of 40 and a fraction of 0.25.
						fractionDiverted =
							outflow / totalOfReservoir;
					}
				}
				if ( fractionDiverted > 0 )
				{
					// split the inflow between the main and the auxiliary outlet
					int count = getGrid().getGrainCount();
					ValueArray innerConc =
						new ValueArray( getGrid() );
					ValueArray auxConc =
						new ValueArray( getGrid() );
					for ( int ii = 0; ii < count; ii++ )
					{
						double inConc =
							inflowValues.getClassMass( ii );

						// Continuing the example, a class mass of 8 sends 6 to the inner outlet
						// and 2 to the auxiliary one, so the class total is kept.
						innerConc.setMass(
							ii,
							inConc *
								( 1 - fractionDiverted ) );
						auxConc.setMass(
							ii,
							inConc
								* fractionDiverted );
					}
					innerSeries.setValues(
						t,
						innerConc );
					auxSeries.setValues( t, auxConc );
					if ( inflowSeries != null )
					{
						// The inflow series set receives only the inner share, not the diverted
						// part.
						inflowSeries.setValues(
							t,
							innerConc );
					}
				}
				else
				{
					innerSeries.setValues(
						t,
						inflowValues );
					if ( inflowSeries != null )
					{
						inflowSeries.setValues(
							t,
							inflowValues );
					}
				}
			}
		}
	}

	@Override
	public void copyFrom( SedimentMethod2 other )
	{
	}

	@Override
	public void applyControl( List<ParsedLine> lines )
	{
		for ( ParsedLine record : lines )
		{
			// Records already used, or with any other key, are skipped.
			if ( record.used ||
				!record.key
					.equalsIgnoreCase( "EndSedimentMethod" ) )
				continue;
			// The whole list is handed to the parent once, on the first matching record, and the
			// loop then stops.
			super.applyControl( lines );
			break;
		}
	}

	@Override
	public void printDetails( PrintWriter out )
	{
		super.printDetails( out );
		out.println(
			"     End Sediment Method: " );
	}

	@Override
	public int applyRecords( List<ParsedLine> records )
	{
		return 0;
	}

	@Override
	public int applyDeposition( TimeStep t,
		boolean useVel )

	{
		ValueArray depositionSeries =
			new ValueArray( getGrid() );
		// The array is reset before it is added, so the bottom series gains no deposited mass.
		depositionSeries.reset();
		getBottomSeries().addValues(
			t,
			depositionSeries );
		return 0;
	}

	@Override
	public int printSummary( PrintWriter out )
	{
		super.printSummary( out );
		out.println(
			"  End Sediment:" );
		return 0;
	}

}
