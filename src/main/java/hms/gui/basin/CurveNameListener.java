/*
 * Watches a gradation curve and, when its curve name changes, asks the owning GradeCurvePanel to
 * reselect the matching combo entry; detach drops the panel reference.
 */
package hms.gui.basin;

import hms.model.basin.sediment.GradationCurve;
import hms.model.basin.sediment.GradationCurveObserver;

import java.util.logging.Level;

class CurveNameListener extends GradationCurveObserver {
	protected GradeCurvePanel panel;

	/**
	 * constructor
	 * 
	 * @param panel
	 *            GradeCurvePanel
	 * @param subject
	 *            GradationCurve
	 */

	public CurveNameListener(GradeCurvePanel panel, GradationCurve subject) {
		super(subject);
		this.panel = panel;
	}

	@Override
	public void detach() {
		super.detach();
		panel = null;
	}

	@Override
	public void onCurveNameChanged(String name){
		try {
			// After detach the panel is null, so any later event only logs.
			panel.selectGradeCurve(false);
		} catch (NullPointerException e) {
			GradeCurvePanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
		}
	}
}
