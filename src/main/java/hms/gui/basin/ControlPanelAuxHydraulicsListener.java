/*
 * Forwards each property-change notification from a piping breach to the breach edit panel by
 * calling the panel's matching piping refresh method. The new values passed to the callbacks are
 * ignored; the panel is only told which field to refresh. The constructor hands the breach to the
 * observer superclass, and detach clears the panel reference. After that, every callback throws a
 * NullPointerException on the null panel, which its catch swallows, so late notifications do
 * nothing.
 */
package hms.gui.basin;

import hms.model.basin.hydraulics.ProgressionMethod;
import hms.model.basin.hydraulics.TriggerMethod;

class ControlPanelAuxHydraulicsListener extends hms.model.basin.hydraulics.PipingBreachObserver
{
	/**
	 * Set by the constructor and cleared by detach; a null value is what makes the callbacks below
	 * silent.
	 */
	private BreachEditPanel panel;
	public ControlPanelAuxHydraulicsListener(BreachEditPanel panel, 
			hms.model.basin.hydraulics.PipingBreach pipingBreach)
	{
		super(pipingBreach);
		this.panel = panel;
	}
	@Override
	public void detach()
	{
		// The parent detach runs before the reference is cleared, and any notification arriving
		// afterwards finds a null panel.
		super.detach();
		this.panel = null;
	}
	@Override
	public void directionChanged(boolean b)
	{
		// The boolean argument is not used; the panel works out the direction itself when it
		// refreshes.
		try { panel.refreshPipingDirection(); } catch (NullPointerException e) {}
	}
	@Override
	public void topElevationChanged(hms.ParameterValue v)
	{
		try { panel.refreshPipingTopElev(); } catch (NullPointerException e) {}
	}
	@Override
	public void bottomElevationChanged(hms.ParameterValue v)
	{
		try { panel.refreshPipingBottomElev(); } catch (NullPointerException e) {}
	}
	@Override
	public void widthChanged(hms.ParameterValue v)
	{
		try { panel.refreshPipingWidth(); } catch (NullPointerException e) {}
	}
	@Override
	public void progressionCurveChanged(String s)
	{
		// This is the same panel call the overtop listener makes, so curve changes from either
		// breach type refresh one shared selection; the curve name s is not passed on.
		try { panel.refreshCurveSelection(false); } catch (NullPointerException e) {}
	}
	@Override
	public void progressionMethodChanged(final ProgressionMethod progression)
	{
		// This panel method is shared with the overtop listener, unlike the piping-specific
		// refreshes above.
		try { panel.refreshProgressionMethod(false); } catch (NullPointerException e) {}
	}
	@Override
	public void leftSideChanged(hms.ParameterValue v)
	{
		try { panel.refreshPipingLeftSide(); } catch (NullPointerException e) {}
	}
	@Override
	public void rightSideChanged(hms.ParameterValue v)
	{
		try { panel.refreshPipingRightSide(); } catch (NullPointerException e) {}
	}
	@Override
	public void triggerDurationChanged(hms.ParameterValue duration)
	{
		try { panel.refreshPipingTriggerDur(); } catch (NullPointerException e) {}
	}
	@Override
	public void triggerElevationChanged(hms.ParameterValue elev)
	{
		try { panel.refreshPipingTriggerElev(); } catch (NullPointerException e) {}
	}
	@Override
	public void triggerMethodChanged(final TriggerMethod triggerMethod)
	{
		// Trigger-method changes go to the shared refreshTriggerMethod, not to a piping-specific
		// method.
		try { panel.refreshTriggerMethod(false); } catch (NullPointerException e) {}
	}
	@Override
	public void triggerTimeChanged(final hms.ParameterValue triggerTime)
	{
		try { panel.refreshPipingTime(); } catch (NullPointerException e) {}
	}
	@Override
	public void pipeCoefficientChanged(final hms.ParameterValue pipeCoef)
	{
		// Pipe coefficient and pipe elevation are handled only by this piping listener; the
		// overtop listener has no such callbacks.
		try { panel.refreshPipingPipeCoef(); } catch (NullPointerException e) {}
	}
	@Override
	public void pipeElevationChanged(final hms.ParameterValue pipeElev)
	{
		try { panel.refreshPipingPipeElev(); } catch (NullPointerException e) {}
	}
}
