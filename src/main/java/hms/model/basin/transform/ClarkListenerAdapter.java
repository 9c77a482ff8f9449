/*
 * Turns Clark parameter-change callbacks into calls on a second set of methods named for the
 * time-of-concentration editor, e.g. onTcChanged calls onTimeChanged and onRChanged calls
 * onStoreChanged. Those targets are empty here, and three callbacks (time-area method, time-area
 * curve and index excess) forward nothing. Every change therefore takes effect only in a subclass
 * that overrides the matching method.
 */
package hms.model.basin.transform;

public class ClarkListenerAdapter extends TransformObserver
{
	public ClarkListenerAdapter( ClarkTransform owner)
	{
		super( owner);
	}

	public void onTcChanged( hms.ParameterValue value)
	{
		onTimeChanged( value);
	}

	public void onRChanged( hms.ParameterValue value)
	{
		onStoreChanged( value);
	}

	/**
	 * Forwards nothing, so time-area method changes are dropped unless a subclass overrides this.
	 */
	public void onTimeAreaMethodChanged( TimeAreaMethod method)
	{
	}

	public void onTimeAreaCurveChanged( String name)
	{
	}


	public void onClarkMethodChanged( ClarkMethodType method)
	{
		onMethodChanged( method);
	}

	public void onExcessTcCurveChanged( String name)
	{
		onConcentrationCurveChanged( name);
	}

	public void onExcessRCurveChanged( String name)
	{
		onStorageCurveChanged( name);
	}

	public void onIndexExcessChanged( hms.ParameterValue value)
	{
	}

	public void onFlowPathLengthChanged( hms.ParameterValue value)
	{
		onFlowLengthChanged( value);
	}

	public void onFlowPathSlopeChanged( hms.ParameterValue value)
	{
		onFlowSlopeChanged( value);
	}

	public void onResistanceChanged( hms.ParameterValue value)
	{
		onSurfResistanceChanged( value);
	}

	// Same changes under the names the time-of-concentration editor listens for.
	public void onTimeChanged( hms.ParameterValue value)
	{
	}

	public void onStoreChanged( hms.ParameterValue value)
	{
	}

	public void onMethodChanged( ClarkMethodType method)
	{
	}

	public void onConcentrationCurveChanged( String name)
	{
	}

	public void onStorageCurveChanged( String name)
	{
	}

	public void onFlowLengthChanged( hms.ParameterValue value)
	{
	}

	public void onFlowSlopeChanged( hms.ParameterValue value)
	{
	}

	public void onSurfResistanceChanged( hms.ParameterValue value)
	{
	}

}
