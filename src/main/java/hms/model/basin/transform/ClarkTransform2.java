/*
 * Routes each step's excess through a RoutingTable, using a whole-step lag and a weight that
 * blends new inflow with the table's storage. create returns a VariableClarkTransform for the
 * VARIABLE method and this class otherwise. setupRouting reads the scaled Tc and storage
 * coefficient from the shared ModClarkTransform and sets up the table. setTimeStep redoes the
 * weight and the table for a new interval. routeStep divides by interval, so setupRouting or
 * setTimeStep must run before it.
 */
package hms.model.basin.transform;

import hms.model.basin.routing.RoutingTable;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

public class ClarkTransform2 extends TransformBase
{
	/**
	 * Shared with the subclass, which calls its adjustTc and adjustStorage methods.
	 */
	final ModClarkTransform parameters;

	private double storage;

	private int lagSteps;

	private double weight;

	private double area;

	private int interval;

	private final RoutingTable routingTable;

	public static ClarkTransform2 create( ModClarkTransform method)
	{
		if ( method.getClarkMethod().equals( ClarkMethodType.VARIABLE))
		{
			return new VariableClarkTransform( method);
		}
		else
		{
			return new ClarkTransform2( method);
		}
	}

	ClarkTransform2( ModClarkTransform method)
	{
		parameters = method;


		routingTable = new RoutingTable( );
	}

	@Override
	public void reset( )
	{
	}

	public int setupRouting( double tc, double area, double n, int timeStep)
	{
		interval = timeStep;
		this.area = n;

		double hr = parameters.getTcParameter().getParams().getHecValue().value() * parameters.getTcScale();
		storage = parameters.getStorageParameter().getParams().getHecValue().value() * parameters.getRScale();
		// Adding 0.5 before the int cast rounds a non-negative value to the nearest step. Example:
		// tc=2, area=6 and hr=3 give 2*60/(6/3)=60 steps.
		lagSteps = (int)( 0.5 + tc * 60 / ( area / hr));

		double dtx = interval / 60.0;
		// Example: an interval of 15 gives dtx 0.25. A storage of 1 gives 1/0.25=4, so the weight
		// is 0.5/2.25, about 0.222; a storage of 0.1 gives 0.4, below 0.5, so the weight is 1 and
		// there is no attenuation.
		if ( ( storage / dtx) < 0.5)
		{
			weight = 1.0;
		}
		else
		{
			weight = 2.0 * dtx / ( 2.0 * storage + dtx);
		}

		routingTable.setup( lagSteps, interval);

		return 0;
	}

	@Override
	public void setTimeStep( int timeStep)
	{
		interval = timeStep;

		double dtx = interval / 60.0;
		if ( ( storage / dtx) < 0.5)
		{
			weight = 1.0;
		}
		else
		{
			weight = 2 * dtx / ( 2 * storage + dtx);
		}

		routingTable.setup( lagSteps, interval);
	}

	public double routeStep( double value, LocalDateTime currentTime)
	{
		value = value / interval * area * 16.667;

		// The weight is the share of new inflow and the rest comes from the table's storage; a
		// weight of 1 ignores storage.
		value = value * weight + routingTable.getStorage() * ( 1 - weight);

		value = routingTable.route( value);

		return value;
	}

	@Override
	public double getLagTime()
	{
		// Reports the table's last outflow.
		return routingTable.getLastOutflow();
	}

	@Override
	public void start( )
	{
	}

	@Override
	public void setUseResidual( boolean save)
	{
		routingTable.setUseResidual( save);
	}

	@Override
	public int writeParameters( PrintWriter f )
	{
		f.println( "  Transform: " + TransformMethod.MOD_CLARK);
		// When the table fails, its negative result is returned and the closing line is not
		// written.
		int retval = routingTable.writeParameters( f);
		if ( retval < 0)
		{
			return retval;
		}
		f.println( "  End Transform:");
		return retval;
	}

	@Override
	public int readParameters( List<hms.util.ParsedLine> pfile )
	{
		int retval = 0;

		for ( hms.util.ParsedLine line : pfile)
		{
			if ( line.used)
			{
				continue;
			}

			if ( line.key.compareToIgnoreCase( "Transform") == 0)
			{
				line.used = true;
			}
			else if ( line.key.startsWith( "lagtable"))
			{
				retval = routingTable.readParameters( pfile);
				if ( retval < 0)
				{
					break;
				}
			}
			else if ( line.key.compareToIgnoreCase( "EndTransform") == 0)
			{
				line.used = true;
				break;
			}
		}
		return retval;
	}

}
