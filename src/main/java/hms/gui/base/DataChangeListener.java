package hms.gui.base;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;

import javax.swing.SwingUtilities;

/**
 * Rebuilds the paired data manager's list, on the event thread, when a table of the type it shows
 * is added, removed or renamed.
 */
class DataChangeListener extends PairedDataListener {

	final PairedDataManager outerView;

	protected PairedDataManager view;

	DataChangeListener(final PairedDataManager outer, final PairedDataManager view, final PairedDataContainer2 data) {
		super(data);
		this.outerView = outer;
		this.view = view;
	}

	@Override
	public void detach() {
		super.detach();
		this.view = null;
	}

	@Override
	public void onPairedDataAdded(PairedData pairedData) {
		refreshFor(pairedData);
	}

	@Override
	public void onPairedDataRemoved(PairedData pairedData) {
		refreshFor(pairedData);
	}

	@Override
	public void onPairedDataRenamed(String oldName, PairedData pairedData) {
		refreshFor(pairedData);
	}

	private void refreshFor(PairedData pairedData) {
		final PairedDataManager target = view;
		if (target != null && pairedData != null && pairedData.getType().equals(target.getTableType())) {
			SwingUtilities.invokeLater(target::refreshList);
		}
	}
}
