package hms.gui.basin;

import hms.ParameterValue;
import hms.model.met.evap.GriddedPriestleyTaylorEt;
import hms.model.met.evap.PriestleyTaylorObserver;

class PriestleyTaylorPanelListener extends PriestleyTaylorObserver {
	/**
	 * (private) reference to method panel
	 */
	private PriestleyTaylorPanel panel;

	/**
	 * Constructs a new listener to be bound to the specified model.
	 *
	 * @param owner owning Priestley-Taylor configuration panel
	 * @param panel method panel
	 * @param model model to observe
	 */
	public PriestleyTaylorPanelListener(PriestleyTaylorPanel owner,
										PriestleyTaylorPanel panel,
										GriddedPriestleyTaylorEt model) {
		super(model);
		this.panel = panel;
	}

	/**
	 * Releases the binding and the panel reference.
	 */
	@Override
	public void detach() {
		super.detach();
		// The panel is cleared after the base dispose, so later events find no panel.
		this.panel = null;
	}

	/**
	 * Updates the method panel for a coefficient change.
	 *
	 * @param evt a parameter event
	 */
	@Override
	public void onCoefficientChanged(ParameterValue evt) {
		try {
			// After dispose the panel is null. A coefficient event arriving then throws here, and
			// the exception is ignored.
			panel.scheduleValueUpdate();
		}
		catch (java.lang.NullPointerException npe) {
		}
	}
}
