package hms.model.basin.transform;

/**
 * Every callback is empty, so subclasses override only the changes they react to.
 */
public class ClarkListenerAdapter extends TransformObserver
{
	public ClarkListenerAdapter( ClarkTransform owner)
	{
		super( owner);
	}

	public void onTcChanged( hms.ParameterValue value)
	{
	}

	public void onRChanged( hms.ParameterValue value)
	{
	}

	public void onTimeAreaMethodChanged( TimeAreaMethod method)
	{
	}

	public void onTimeAreaCurveChanged( String name)
	{
	}


	public void onClarkMethodChanged( ClarkMethodType method)
	{
	}

	public void onExcessTcCurveChanged( String name)
	{
	}

	public void onExcessRCurveChanged( String name)
	{
	}

	public void onIndexExcessChanged( hms.ParameterValue value)
	{
	}

	public void onFlowPathLengthChanged( hms.ParameterValue value)
	{
	}

	public void onFlowPathSlopeChanged( hms.ParameterValue value)
	{
	}

	public void onResistanceChanged( hms.ParameterValue value)
	{
	}

}
