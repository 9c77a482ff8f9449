package hms.gui.forecast;

import hms.model.basin.CalibrationVariable;
import hms.model.basin.ComputationPoint;
import hms.model.basin.ComputationPointListener;

/**
 * Watches the computation point shown in the dialog: a calibration variable added gets a row, one
 * removed loses its row, a changed one refreshes the rows.
 */
class BasinListenerAdapter extends ComputationPointListener
{
	private ZoneConfigPanel owner;
	final ZoneConfigPanel outer;
	final ComputationPoint point;

	BasinListenerAdapter(ZoneConfigPanel outer, ZoneConfigPanel owner, ComputationPoint point)
	{
		super(point);
		this.outer = outer;
		this.owner = owner;
		this.point = point;
	}

	/** The name of the element of the watched computation point. */
	String getPointName()
	{
		return point.getElement().getName();
	}

	void unregister()
	{
		dispose();
		owner = null;
	}

	@Override
	public void onCalibrationVariableAdded(CalibrationVariable variable, int set)
	{
		if (owner != null) owner.scheduleGraphUpdate(variable, set);
	}

	@Override
	public void onCalibrationVariableRemoved(CalibrationVariable variable, int set)
	{
		if (owner != null) owner.scheduleSeriesRemoval(variable, set);
	}

	@Override
	public void onCalibrationVariableChanged(CalibrationVariable variable, int set)
	{
		if (owner != null) owner.scheduleRefresh();
	}
}
