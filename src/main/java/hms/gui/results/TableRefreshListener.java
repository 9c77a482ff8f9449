/*
 * Rebuilds the summary table's model whenever the program settings report an index change, reading
 * the table through the panel's package-visible field. A NullPointerException, for example when no
 * table has been built yet, is logged at SEVERE.
 */
package hms.gui.results;

import hms.model.DisplayListener;
import hms.model.ProgramSettings;

import java.util.logging.Level;

class TableRefreshListener extends DisplayListener {
	
	final CalibrationSummaryPanel owner;
	
	TableRefreshListener(final CalibrationSummaryPanel owner, final ProgramSettings settings) {
		super(settings);
		
		this.owner = owner;
	}
	
	@Override
	public void detach() { super.detach(); }
	
	@Override
	public void onIndexChanged(final int index) {
		try {
			((SummaryTableModel) owner.table.getModel()).rebuild();
		} catch (final NullPointerException e) {
			CalibrationSummaryPanel.LOG.log(Level.SEVERE, e, e::getMessage);
		}
	}
	
}
