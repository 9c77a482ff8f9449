package hms.gui.basin2;

import hms.model.basin.SedimentBasin;
import hms.model.basin.SedimentListener;
import hms.model.basin.sediment.GradeScale2;

/**
 * Resets the editable cells of the Fischer reach table when the basin's grade scale changes.
 */
class BasinEditor extends SedimentListener {
	private FischerReachPanel panel;
	final FischerReachPanel ownerPanel;

	public BasinEditor(FischerReachPanel ownerPanel, FischerReachPanel panel, SedimentBasin basin) {
		super(basin);
		this.ownerPanel = ownerPanel;
		this.panel = panel;
	}

	public void release() {
		detach();
		this.panel = null;
	}

	@Override
	public void onGradeScaleChanged(GradeScale2 scale) {
		try {
			panel.onRefresh();
		}
		// the panel is null once released
		catch (NullPointerException e) {}
	}
}
