package hms.model.basin.transform;

import hms.ParameterValue;

/**
 * Receives parameter events for a ModClark transform.
 *
 */
public class ModClarkParameter extends ClarkListenerAdapter {

	/**
	 * Constructor attaches the parameter to a transform.
	 *
	 * @param m Transform
	 */
	public ModClarkParameter( ModClarkTransform m )
	{
		// Adds nothing to the adapter. onParameterChanged forwards events only to listeners of
		// this class.
		super( m );
	}

	/*
	 * The Clark events reach the ModClark hooks below; each hook is an empty default.
	 */

	@Override
	public void onTcChanged( ParameterValue value)
	{
		timeChanged( value);
	}

	@Override
	public void onRChanged( ParameterValue value)
	{
		storeChanged( value);
	}

	@Override
	public void onClarkMethodChanged( ClarkMethodType method)
	{
		methodChanged( method);
	}

	@Override
	public void onExcessTcCurveChanged( String name)
	{
		concentrationCurveChanged( name);
	}

	@Override
	public void onExcessRCurveChanged( String name)
	{
		storageCurveChanged( name);
	}

	@Override
	public void onIndexExcessChanged( ParameterValue value)
	{
		indexExcessChanged( value);
	}

	/** The time of concentration changed. */
	public void timeChanged( ParameterValue value)
	{
	}

	/** The storage coefficient changed. */
	public void storeChanged( ParameterValue value)
	{
	}

	/** The Clark method changed. */
	public void methodChanged( ClarkMethodType method)
	{
	}

	/** The time of concentration (excess-Tc) curve changed. */
	public void concentrationCurveChanged( String name)
	{
	}

	/** The storage coefficient (excess-R) curve changed. */
	public void storageCurveChanged( String name)
	{
	}

	/** The index excess changed. */
	public void indexExcessChanged( ParameterValue value)
	{
	}
}
