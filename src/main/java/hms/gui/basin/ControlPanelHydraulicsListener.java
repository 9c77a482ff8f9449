/*
 * Relays change notifications from an overtop breach to the breach edit panel, one Overtop-named
 * refresh call per changed property. Callback arguments are ignored. Detach drops the panel
 * reference, and each callback's caught NullPointerException then turns further notifications into
 * no-ops.
 */
package hms.gui.basin;

import hms.model.basin.hydraulics.ProgressionMethod;
import hms.model.basin.hydraulics.TriggerMethod;

class ControlPanelHydraulicsListener extends hms.model.basin.hydraulics.OvertopBreachUpdater
{
	/**
	 * Assigned in the constructor and set to null by detach; the callbacks depend on the null to
	 * stop updating the panel.
	 */
	private BreachEditPanel panel;
	public ControlPanelHydraulicsListener(
		BreachEditPanel panel, hms.model.basin.hydraulics.OvertopBreach o)
	{
		super(o);
		this.panel = panel;
	}
	@Override
	public void detach()
	{
		// Superclass detach first, then the panel reference is released.
		super.detach();
		this.panel = null;
	}
	@Override
	public void directionChanged(boolean main)
	{
		// Calls refreshDirection, whereas the piping listener calls refreshPipingDirection; the
		// boolean is not forwarded.
		try {panel.refreshDirection(); } catch (NullPointerException e) {}
	}
	@Override
	public void topElevationChanged(hms.ParameterValue v)
	{
		try { panel.refreshOvertopTopElev(); } catch (NullPointerException e) {}
	}
	@Override
	public void bottomElevationChanged(hms.ParameterValue v)
	{
		try { panel.refreshOvertopBottomElev(); } catch (NullPointerException e) {}
	}
	@Override
	public void widthChanged(hms.ParameterValue v)
	{
		try { panel.refreshOvertopWidth(); } catch (NullPointerException e) {}
	}
	@Override
	public void progressionCurveChanged(String curve)
	{
		// The curve name is not passed; refreshCurveSelection(false) is the same call the piping
		// listener makes.
		try { panel.refreshCurveSelection(false); } catch (NullPointerException e) {}
	}
	@Override
	public void progressionMethodChanged(ProgressionMethod progression)
	{
		try { panel.refreshProgressionMethod(false); } catch (NullPointerException e) {}
	}
	@Override
	public void leftSideChanged(hms.ParameterValue v)
	{
		try { panel.refreshOvertopLeftSide(); } catch (NullPointerException e) {}
	}
	@Override
	public void rightSideChanged(hms.ParameterValue v)
	{
		try { panel.refreshOvertopRightSide(); } catch (NullPointerException e) {}
	}
	@Override
	public void triggerDurationChanged(hms.ParameterValue v)
	{
		try { panel.refreshOvertopTriggerDur(); } catch (NullPointerException e) {}
	}
	@Override
	public void triggerElevationChanged(hms.ParameterValue v)
	{
		try { panel.refreshOvertopTriggerElev(); } catch (NullPointerException e) {}
	}
	@Override
	public void triggerMethodChanged(TriggerMethod method)
	{
		// This shares refreshTriggerMethod(false) with the piping listener, while elevation,
		// duration and time triggers use the overtop-specific methods.
		try { panel.refreshTriggerMethod(false); } catch (NullPointerException e) {}
	}
	@Override
	public void triggerTimeChanged(hms.ParameterValue v)
	{
		try { panel.refreshOvertopTime(); } catch (NullPointerException e) {}
	}
}
