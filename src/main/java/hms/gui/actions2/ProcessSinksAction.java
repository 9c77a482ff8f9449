/*
 * Menu action that fills sinks in the terrain assigned to the current basin. It copies the terrain
 * id and coordinate system from the basin's spatial properties while holding the model, then looks
 * the terrain up in the registry. When a sink fill file already exists for that coordinate system,
 * it asks before overwriting it. It then shows a progress dialog and starts a ProcessSinksWorker,
 * which does the computation off the event thread and closes the dialog when done.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.geo.MathUtil;
import hms.gui.dsspath.ProgressDialog;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.layer.BasinExtent;
import hms.model.data.ProjectDataRegistry;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

class ProcessSinksAction extends BasinActionBase {

	ProcessSinksAction() {
		super(Messages.getText("GS_ProcessSinks_L"), IconStore.getIcon("EX_Basin"));
	}

	@Override
	public void actionPerformed(final ActionEvent ae) {
		// Do not trust the sink fill file to exist, check!

		// If the file exist we'll need to warn the operator this will cause
		// data to be lost ..
		final BasinModel3 record = ProjectDataRegistry.getBasinRecord();
		String terrainId;
		String sinkUnitId;
		{
			// The model is held only long enough to copy two strings. The release in finally runs
			// even if reading the spatial properties throws.
			final BasinModel2 basin = record.acquireModel();
			try {
				BasinExtent ms = basin.getSpatialProperties();
				terrainId = ms.getTerrain();
				sinkUnitId = ms.getCoordinateSystem();
			} finally {
				record.release();
			}
		}

		// Se ha selezionato del terreno e lo abbiamo in memoria?
		final MathUtil terrain = ProjectDataRegistry.getSelection(terrainId);
		// An id that is not loaded in the registry stops the action with an explicit message,
		// before any dialog is shown.
		if (terrain == null) {
			throw new NullPointerException("Terrain Data is null");
		}

		if (terrain.hasSinkFillFile(sinkUnitId)) {
			final String title1 = Messages.getText("GS_ProcessSinks_Warning");
			final String title2 = Messages.getText("GS_ProcessSinks_L");
			final String continue_ = Messages.getText("GS_ProcessSinks_Continue");
			final String cancel = Messages.getText("GS_ProcessSinks_Cancel");
			final Object[] buttons = { continue_, cancel };
			// Result 0 is continue and 1 is cancel; buttons[1] makes cancel the default choice.
			final int option = JOptionPane.showOptionDialog(Hms.hmsFrame(), title1, title2, JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, buttons, buttons[1]);

			if (option == JOptionPane.CLOSED_OPTION || option == 1) {
				// CANCEL
				return;
			}

			// The map layer cache is cleared only when an existing fill is about to be replaced,
			// after the user has agreed.
			Hms.hmsFrame().getMapPanel().clearLayerCache();
		}

		final ProgressDialog dialog = new ProgressDialog();
		dialog.setTitle(Messages.getText("SinkFill_Process_Title") + " [" + terrainId + "]");
		dialog.setMessage(Messages.getText("SinkFill_Process_Message"));
		dialog.setLocationRelativeTo(Hms.hmsFrame());
		// The dialog is made visible before the worker starts. The worker's done method is what
		// disposes it.
		dialog.setVisible(true);

		final ProcessSinksWorker worker = new ProcessSinksWorker(this, terrain, sinkUnitId, terrainId, dialog);
		worker.execute();
	}
}
