package hms.gui.actions2;

import hms.Hms;
import hms.Messages;
import hms.IconStore;
import hms.gui.dsspath.ProgressDialog;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;

/**
 * Action that computes the grid cell geometry of the current basin
 */
@SuppressWarnings("serial")
public class ComputeGridCellsAction extends AbstractAction
{
	/** Constructs a compute grid cells action */
	public ComputeGridCellsAction() {
		super(Messages.getString("GS_ComputeGridCells"), IconStore.getIcon("EX_GridRegion"));
	}

	/**
	 * The model stays acquired and in computation mode until the modal dialog closes, because
	 * setVisible blocks this thread.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
        Hms.hmsDialogManager().setBusy(true);

        // The basin record is not null-checked before it is acquired.
        BasinModel3 bm3 = ProjectDataRegistry.getBasinRecord();
        BasinModel2 bm2 = bm3.acquireModel();

        ProgressDialog dialog = new ProgressDialog();
        dialog.setTitle("Computing Grid Cell Geometry");
        dialog.setModal(true);
        dialog.setLocationRelativeTo(Hms.hmsFrame());

        // Only "progress" events update the dialog; their new value must be an Integer.
        bm2.addProgressListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if("progress".equals(evt.getPropertyName())) {
                    dialog.setProgress((Integer)evt.getNewValue());
                }
            }
        });

        // Computation mode starts before the worker runs, and the worker is started before the
        // blocking dialog is shown.
        bm2.startComputation();

        BasinComputeWorker worker = new BasinComputeWorker(this, bm2, dialog);
        worker.execute();

        dialog.setVisible(true);

        // Computation ends, the model is released and the busy state cleared only after the dialog
        // is dismissed.
        bm2.endComputation();
        bm3.release();
        Hms.hmsDialogManager().setBusy(false);
    }
}
