package hms.model.basin.transform;

import hms.ParameterValue;

/**
 * Receives the events of a ModClark transform under the names the element tables use; every
 * callback is an empty default.
 */
public class ModClarkTransformListener extends ModClarkParameter {

	public ModClarkTransformListener( ModClarkTransform transform)
	{
		super( transform);
	}

	@Override
	public void timeChanged( ParameterValue value)
	{
		timeOfConcentrationChanged( value);
	}

	@Override
	public void storeChanged( ParameterValue value)
	{
		storageCoefficientChanged( value);
	}

	@Override
	public void methodChanged( ClarkMethodType method)
	{
		onVariableChanged( method);
	}

	/** The Clark method changed. */
	public void onVariableChanged( ClarkMethodType method)
	{
	}

	/** The time of concentration changed. */
	public void timeOfConcentrationChanged( ParameterValue value)
	{
	}

	/** The storage coefficient changed. */
	public void storageCoefficientChanged( ParameterValue value)
	{
	}
}
