package hms.gui.basin2;

import hms.model.basin.BasinModel;
import hms.model.basin.sediment.GradationCurve;
import hms.model.basin.sediment.GradationCurveObserver;
import hms.model.basin.sediment.SedimentMethod;

import java.util.List;

/**
 * Watches a reach's gradation curve and refreshes the Fischer reach rows when its name changes.
 */
class ReachEditor extends GradationCurveObserver {
	protected FischerReachPanel panel;
	final FischerReachPanel ownerPanel;

	public ReachEditor(FischerReachPanel ownerPanel, FischerReachPanel panel, GradationCurve curve) {
		super(curve);
		this.ownerPanel = ownerPanel;
		this.panel = panel;
	}

	public void release() {
		detach();
		this.panel = null;
	}

	/**
	 * The rows of the Fischer elements of the current selection mode are refreshed.
	 */
	@Override
	public void onCurveNameChanged(String name) {
		try {
			// For any other selection mode the list stays null and nothing is refreshed.
			List<BasinModel> list = null;
			if (ownerPanel.selectionMode.equals(ReachSelectionMode.INITIAL_SELECTION)) {
				list = ownerPanel.basinModel.getBasins(ownerPanel.initialSelection, SedimentMethod.FISCHER);
			}
			else if (ownerPanel.selectionMode.equals(ReachSelectionMode.ALL_ELEMENTS)) {
				list = ownerPanel.basinModel.getBasins(SedimentMethod.FISCHER);
			}
			for (BasinModel reach : list) {
				panel.setSelectedElement(reach.getName());
			}
		}
		// the panel is null once released
		catch (NullPointerException e) {}
	}
}
