/*
 * Routes Clark excess with lag and attenuation recomputed every step from the step's excess, using
 * the shared ModClarkTransform's adjustTc and adjustStorage. Each routeStep builds a fresh
 * RoutingTable and routes the inflow and its decay into a curve. It then adds the values carried
 * from earlier steps and keeps all but the first value as the history for the next step.
 * setupRouting only stores its arguments, and getLagTime returns the next carried value.
 */
package hms.model.basin.transform;

import hms.model.basin.routing.RoutingTable;

import java.time.LocalDateTime;

public class VariableClarkTransform extends ClarkTransform2
{
	private double areaFactor;
	
	private int intervalSteps;
	
	private double travelTime;
	
	private double runoffVolume;
	
	/**
	 * Outflow still due in later steps, index 0 being the next step; starts empty.
	 */
	private double[] history;
	
	VariableClarkTransform( ModClarkTransform method)
	{
		super( method);
		
		history = new double[0];
	}

	/**
	 * Computes nothing and builds no table; it stores the four values that routeStep reads on each
	 * step.
	 */
	@Override
	public int setupRouting( double runoffVolume, double rValue, double area, int steps)
	{
		this.intervalSteps = steps;
		this.areaFactor = area;
		this.runoffVolume = runoffVolume;
		this.travelTime = rValue;
		return 0;
	}
	
	@Override
	public double getLagTime()
	{
		if( history.length > 0)
		{
			return history[0];
		}
		else
		{
			return 0.0;
		}
	}
	
	// lag and attenuation are recomputed from the current excess on every step
	@Override
	public double routeStep( double value, LocalDateTime currentTime)
	{
		double inflow = value / intervalSteps * areaFactor * 16.667;
		
		double dtx = intervalSteps / 60.0;
		// _r comes from adjustTc and sets the lag; tcq comes from adjustStorage and sets the
		// weight.
		double _r = computeStorage( value, dtx);
		double tcq = computeOutflow( value, dtx);
		double nrq = travelTime / _r;
		// Rounds to the nearest step. Example: runoffVolume 2, travelTime 4 and _r 2 give nrq 2
		// and 2*60/2 = 60.
		int _tc = (int)( 0.5 + runoffVolume * 60 / nrq);
		double weight;
		if ( ( tcq / dtx) < 0.5)
		{
			weight = 1.0;
		}
		else
		{
			weight = 2.0 * dtx / ( 2.0 * tcq + dtx);
		}
		
		// The table is new each step, so nothing carries over through it; only history carries
		// over.
		RoutingTable routingTable = new RoutingTable();
		routingTable.setup( _tc, intervalSteps);
		
		inflow = inflow * weight + routingTable.getStorage() * ( 1 - weight);
		
		int size;
		if ( weight >= 1.0)
		{
			// A weight of 1 covers the lag plus one, and never fewer than 3 values.
			size = Math.max( _tc / intervalSteps + 1, 3);
		}
		else
		{
			// Covers the steps for (1-weight)^k to fall to 0.005, plus the lag. Example: weight
			// 0.5 gives 7, and a lag of 60 at 15 gives 4+1, so the size is 12.
			size = (int)( Math.log( .005) / Math.log( 1.0 - weight)) + _tc / intervalSteps + 1;
		}
		// Never shorter than history, so every carried value has a slot.
		double[] curve = new double[Math.max( size, history.length)];
		
		curve[0] = routingTable.route( inflow);
		for ( int i = 1; i < curve.length; i++)
		{
			// Later values route only the table's storage scaled by 1-weight, with no new inflow.
			curve[i] = routingTable.route( routingTable.getStorage() * ( 1 - weight));
		}
		
		for ( int i = 0; i < history.length; i++)
		{
			curve[i] = curve[i] + history[i];
		}
		// Shifts the curve by one, so curve[1] becomes the next step's history[0].
		history = new double[curve.length - 1];
		System.arraycopy( curve, 1, history, 0, curve.length - 1);
		
		return curve[0];
	}
	
	private double computeStorage( double q, double dt)
	{
		return parameters.adjustTc( q, dt);
	}
	
	private double computeOutflow( double q, double dt)
	{
		return parameters.adjustStorage( q, dt);
	}	
}
