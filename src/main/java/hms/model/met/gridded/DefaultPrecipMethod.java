package hms.model.met.gridded;

import hms.ParameterValue;

/**
 * Listener attached to a pattern method.
 */
public class DefaultPrecipMethod extends ListenerRegistration
{

	/**
	 * Instantiates a new default precip method.
	 *
	 * @param patternMethod the pattern method
	 */
	public DefaultPrecipMethod( PatternMethod patternMethod )
	{
		// Both callbacks below are empty, so this registration alone reacts to no change.
		super( patternMethod );
	}

	/**
	 * Called when a parameter value changes.
	 *
	 * @param param the parameter value
	 */
	public void valueChanged( ParameterValue param )
	{
	}

	/**
	 * Clear.
	 */
	public void clear()
	{
	}

}
