/*
 * Forwards two basin events, a zone configuration update and an element removal, to the owning
 * summary panel, which rebuilds its selection combo from the basin's current computation points. A
 * NullPointerException raised while doing so is logged at SEVERE through the panel's logger and
 * not passed back to the caller.
 */
package hms.gui.results;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;
import hms.model.basin.ZoneConfiguration;

import java.util.logging.Level;

class BasinModelListener extends BasinListenerAdapter3 {
	final CalibrationSummaryPanel owner;
	
	BasinModelListener(final CalibrationSummaryPanel owner, final BasinModel2 basin) {
		super(basin);
		
		this.owner = owner;
	}
	
	@Override
	public void unregister() { super.unregister(); }
	
	@Override
	public void onBasinUpdated(final ZoneConfiguration cfg) {
		try {
			owner.refreshSelection();
		} catch (final NullPointerException e) {
			CalibrationSummaryPanel.LOG.log(Level.SEVERE, e, e::getMessage);
		}
	}
	
	@Override
	public void onElementRemoved(final BasinElement2 element) {
		try {
			owner.refreshSelection();
		} catch (final NullPointerException e) {
			CalibrationSummaryPanel.LOG.log(Level.SEVERE, e, e::getMessage);
		}
	}
}
