package hms.model.met.gridded;

import hms.ParameterValue;

/**
 * Listener notified when the transposition of a transposed precip method changes.
 */
public class PrecipTransposeListener extends NodeListenerBase
{

	/**
	 * Instantiates a new precip transpose listener.
	 * 
	 * @param basinSource the basin source
	 */
	public PrecipTransposeListener( TransposedPrecipMethod basinSource )
	{
		// The source method calls update() and then transpositionChanged() on this listener for
		// each transposition change.
		super( basinSource );
	}

	/**
	 * Called with a copy of the new transposition.
	 * 
	 * @param params the params
	 */
	public void transpositionChanged( ParameterValue params )
	{
		onParameterChanged( params );
	}

	/**
	 * The transposition change under the name the editors use.
	 *
	 * @param params the params
	 */
	public void onParameterChanged( ParameterValue params )
	{
	}

}
