package hms.gui.basin;

import hms.ParameterValue;
import hms.model.met.evap.GriddedPenmanMonteithMethod;
import hms.model.met.evap.ParameterChangeListener;

class PenmanMonteithPanelListener extends ParameterChangeListener {

	/**
	 * panel to observe
	 */
	private PenmanMonteithPanel panel;

	/**
	 * Constructs a new listener to be bound to the specified model.
	 *
	 * @param parent owning panel
	 * @param panel panel to update
	 * @param model penman-montieth model to observe
	 */
	public PenmanMonteithPanelListener(PenmanMonteithPanel parent,
									   PenmanMonteithPanel panel,
									   GriddedPenmanMonteithMethod model) {
		super(model);

		this.panel = panel;
	}

	/**
	 * Releases the binding and the panel reference.
	 */
	@Override
	public void detach() {
		super.detach();
		// The panel is cleared after the base reset, so any later change event finds no panel.
		this.panel = null;
	}

	/**
	 * Schedules a repaint of the parameter fields on receipt of
	 * a model parameter change.
	 */
	@Override
	public void onValueChanged(ParameterValue evt) {
		// After reset the panel is null. A change event arriving then throws here, and the
		// exception is ignored, so late events do nothing.
		try {
			panel.scheduleValueUpdate();
		}
		catch (java.lang.NullPointerException e) {
		}
	}
}
