package hms.gui.basin;

import hms.model.basin.diverter.DiverterListener3;
import hms.model.basin.diverter.PumpDiverter;

/**
 * Tells the head discharge pump panel when the pump diverter's curves change.
 */
class CurveEditor extends DiverterListener3
{
	final HeadDischargePumpPanel owner;
	private HeadDischargePumpPanel panel;

	CurveEditor(HeadDischargePumpPanel owner, HeadDischargePumpPanel panel, PumpDiverter diverter) {
		super(diverter);
		this.owner = owner;
		this.panel = panel;
	}

	public void dispose() {
		detach();
	}

	@Override
	public void detach() {
		super.detach();
		// Later events find the panel null and end in the empty catch below.
		panel = null;
	}

	@Override
	public void onChanged() {
		try {
			panel.onCurveChanged();
		} catch (NullPointerException e) {
		} // panel already released
	}
}
