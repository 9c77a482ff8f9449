package hms.gui.basin;

import hms.ParameterValue;
import hms.model.met.evap.EtParameterHolder;
import hms.model.met.evap.HamonEt;

class HamonPanelListener extends EtParameterHolder {

	/**
	 * (private) reference to the panel to update
	 */
	private HamonPanel panel;

	/**
	 * Constructs a new listener to be bound to the specified model.
	 *
	 * @param owner owning Hamon panel
	 * @param panel active panel, required for UI update
	 * @param model Hamon model onto which this structure binds
	 */
	public HamonPanelListener(HamonPanel owner,
							  HamonPanel panel,
							  HamonEt model) {
		super(model);
		this.panel = panel;
	}

	/**
	 * Releases the binding and the panel reference.
	 */
	@Override
	public void reset() {
		super.reset();
		// The panel is cleared after the base reset, so later events find no panel.
		this.panel = null;
	}

	/**
	 * Schedules a repaint of the parameter fields.
	 */
	@Override
	public void onParameter(ParameterValue parm) {
		try {
			// After reset the panel is null. A parameter event arriving then throws here, and the
			// exception is ignored.
			panel.scheduleValueUpdate();
		}
		catch (java.lang.NullPointerException e) {
		}
	}
}
