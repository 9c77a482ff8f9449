/*
 * Forwards each of the head discharge pump's seven parameter-change events to the matching refresh
 * method of its panel. dispose and detach both detach from the pump and clear the panel. After
 * that, each event's panel call throws a NullPointerException that the empty catch swallows.
 */
package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.hydraulics.HeadDischargePump;
import hms.model.basin.hydraulics.PumpListener;

/**
 * Shows the head discharge pump's parameter changes in its panel.
 */
class PumpEditor extends PumpListener
{
	/**
	 * Stays set after detach; only panel is cleared.
	 */
	final HeadDischargePumpPanel owner;
	private HeadDischargePumpPanel panel;

	PumpEditor(HeadDischargePumpPanel owner, HeadDischargePumpPanel panel, HeadDischargePump pump) {
		super(pump);
		this.owner = owner;
		this.panel = panel;
	}

	/**
	 * Goes through the overridden detach, so dispose and a direct detach clear the panel the same
	 * way.
	 */
	public void dispose() {
		detach();
	}

	@Override
	public void detach() {
		super.detach();
		// Later events find the panel null and end in the empty catches below.
		panel = null;
	}

	/**
	 * The passed value is not read; each handler only selects which panel refresh to run.
	 */
	@Override
	public void onIntakeElevationChanged(ParameterValue parameterValue) {
		try { panel.refreshIntakeElev(); } catch (NullPointerException e) {}
	}

	@Override
	public void onDischargeElevationChanged(ParameterValue parameterValue) {
		try { panel.refreshOutletElev(); } catch (NullPointerException e) {}
	}

	@Override
	public void onSwitchOnElevationChanged(ParameterValue parameterValue) {
		try { panel.refreshOnElev(); } catch (NullPointerException e) {}
	}

	@Override
	public void onSwitchOffElevationChanged(ParameterValue parameterValue) {
		try { panel.refreshOffElev(); } catch (NullPointerException e) {}
	}

	@Override
	public void onMinimumRunTimeChanged(ParameterValue parameterValue) {
		try { panel.refreshMinRun(); } catch (NullPointerException e) {}
	}

	@Override
	public void onMinimumRestTimeChanged(ParameterValue parameterValue) {
		try { panel.refreshMinRest(); } catch (NullPointerException e) {}
	}

	@Override
	public void onNumberOfPumpsChanged(ParameterValue parameterValue) {
		// A change in the number of pumps maps to refreshUnits.
		try { panel.refreshUnits(); } catch (NullPointerException e) {}
	}
}
