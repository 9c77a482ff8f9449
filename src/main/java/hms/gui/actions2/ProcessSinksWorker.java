/*
 * SwingWorker that runs sink filling for one terrain and coordinate system on a background thread.
 * doInBackground delegates to fillSinks, which computes the fill and then registers the sink fill
 * and sink location layers through the originating action. Exceptions are caught and shown as a
 * popup inside fillSinks, so done still runs and disposes the progress dialog.
 */
package hms.gui.actions2;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.geo.MathUtil;
import hms.geo.TerrainLayer;
import hms.gui.dsspath.ProgressDialog;

import javax.swing.SwingWorker;

class ProcessSinksWorker extends SwingWorker<Void, Void> {

	final ProgressDialog dialog;

	final MathUtil terrain;

	final String sinkUnitId;

	final String terrainId;

	final ProcessSinksAction processSinksAction;

	ProcessSinksWorker(final ProcessSinksAction processSinksAction, final MathUtil terrain, final String sinkUnitId, final String terrainId, final ProgressDialog dialog) {
		this.processSinksAction = processSinksAction;
		this.terrain = terrain;
		this.sinkUnitId = sinkUnitId;
		this.terrainId = terrainId;
		this.dialog = dialog;
	}

	/**
	 * Returns null on both the success and the error path, which is the only value a SwingWorker
	 * typed Void can produce.
	 */
	protected Void fillSinks() {
		try {
			// Compute types are registered only after computeDayTerrain returns. An exception skips
			// registration and is shown as an error popup.
			this.terrain.computeDayTerrain(this.sinkUnitId);
			this.processSinksAction.addComputeTypes(this.terrainId, this.sinkUnitId, TerrainLayer.SINK_FILL, TerrainLayer.SINK_LOCATIONS);
			return null;
		} catch (final Exception e) {
			// Only the exception message is passed on; the popup is requested from the background
			// thread.
			ErrorProcessor.notifyError(e.getMessage(), ErrorLevel.ERROR, ErrorDestination.POPUP);
		}
		return null;
	}

	@Override
	public void done() {
		// SwingWorker calls done on the event dispatch thread after doInBackground finishes,
		// whether it succeeded or failed.
		this.dialog.dispose();
	}

	@Override
	protected Void doInBackground() throws Exception {
		return this.fillSinks();
	}
}
