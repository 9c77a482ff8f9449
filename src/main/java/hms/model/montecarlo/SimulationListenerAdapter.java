/*
 * Gives empty bodies for the change callbacks of a MonteCarloAnalysis listener, with the
 * simulation handed to ComputeListener's constructor, so subclasses override just the events they
 * use. detach and dispose are the only methods with behaviour: dispose calls detach, which defers
 * to the base class.
 */
package hms.model.montecarlo;

import hec.heclib.util.HecTime;

import hms.ParameterValue;
import hms.model.project.ComputeListener;
import hms.model.project.OutputControlMode;

import java.util.TimeZone;

/**
 * Empty implementations of the simulation listener callbacks.
 */
public class SimulationListenerAdapter extends ComputeListener 
{
	public SimulationListenerAdapter( MonteCarloAnalysis simulation )
	{
		super( simulation );	
	}
	/**
	 * Only forwards to the base class; an override of detach in a subclass also changes what
	 * dispose does.
	 */
	@Override
    public void detach() 
	{
		super.detach();
	}
	public void onTitleChanged( String title ) 
	{}

	public void onMessageChanged( String title ) 
	{}

	public void onDurationChanged( long duration ) 
	{}

	public void onSettingsChanged( ParameterValue status )
	{}

	public void onStartTimeChanged( HecTime time )
	{}

	public void onEndTimeChanged( HecTime time )
	{}

	public void onIntervalChanged( int time )
	{}

	public void onTimeZoneChanged( TimeZone zone )
	{}

	public void onLayerChanged( MonteCarloParameter parameter )
	{}

	public void onUnitsChanged( MonteCarloParameter parameter )
	{}

	public void onTypeChanged( MonteCarloParameter parameter )
	{}

	public void onDescriptionChanged( String title )
	{}

	public void onItemAdded( MonteCarloParameter item )
	{
		
	}

	public void onItemChanged( MonteCarloParameter item, boolean highlight )
	{
		
	}

	public void onRecordChanged( Element2 item )
	{
	
	}

	public void onProjectChanged( OutputControlMode property )
	{}

	/** A parameter of the analysis was given a new value. */
	public void onParameterChanged( String paramName, String paramValue )
	{}

	/** The name the panels use for detach. */
	public void dispose()
	{
		// detach is called virtually, so a subclass's detach override runs here too.
		detach();
	}
}
