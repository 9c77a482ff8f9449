package hms.gui.basin;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

import java.util.logging.Level;

class PairedTableListener extends PairedDataListener {
	protected GradeCurvePanel panel;

	/**
	 * constructor
	 * 
	 * @param panel
	 *            GradeCurvePanel
	 * @param pairedDataManager
	 *            PairedDataContainer2
	 */
	public PairedTableListener(GradeCurvePanel panel, PairedDataContainer2 pairedDataManager) {
		super(pairedDataManager);
		this.panel = panel;
	}

	@Override
	public void refresh() {
		super.refresh();
		panel = null;
	}

	/**
	 * Refreshes the grade curve list when a diameter percent table is added
	 * 
	 * @param pairedData
	 *            The added pairedData
	 */
	@Override
	public void onPairedDataAdded(PairedData pairedData) {
		try {
			// Only diameter percent tables feed the grade curve list. Changes to other types are
			// ignored.
			if (pairedData.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
				panel.refreshGradeCurveList();
			}
		} catch (NullPointerException e) {
			GradeCurvePanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
		}
	}

	/**
	 * Refreshes the grade curve list when a diameter percent table is removed
	 * 
	 * @param pairedData
	 *            The removed pairedData
	 */
	@Override
	public void onPairedDataRemoved(PairedData pairedData) {
		try {
			if (pairedData.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
				panel.refreshGradeCurveList();
			}
		} catch (NullPointerException e) {
			GradeCurvePanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
		}
	}

	/**
	 * Refreshes the grade curve list when a diameter percent table is renamed
	 * 
	 * @param pairedData
	 *            New pairedData renamed
	 * @param oldName
	 *            Old name of pairedData
	 */
	@Override
	public void onPairedDataRenamed(String oldName, PairedData pairedData) {
		try {
			// A rename rebuilds the whole list. The previous selection is kept only if its name
			// still exists.
			if (pairedData.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
				panel.refreshGradeCurveList();
			}
		} catch (NullPointerException e) {
			GradeCurvePanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
		}
	}



}
