package hms.gui.loss.editor;

import hms.model.basin.BasinListenerAdapter2;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.HydrologyEvent;

import javax.swing.SwingUtilities;

/**
 * Refreshes a loss rate view when the subbasin reports a change of its loss rate.
 */
class LossRateController extends BasinListenerAdapter2 {

	private final LossRateView view;

	LossRateController(LossRateView view, Subbasin subbasin) {
		super(subbasin);
		this.view = view;
	}

	@Override
	public void onSoilMoisture(final HydrologyEvent event) {
		SwingUtilities.invokeLater(view::reload);
	}
}
