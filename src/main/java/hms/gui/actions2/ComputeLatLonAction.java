/*
 * Asks the user to confirm, saves the project, then runs a CentroidSampler over the current basin
 * in a BasinProcessWorker while a modal ProgressDialog shows its progress.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.Messages;
import hms.basin.network.CentroidSampler;
import hms.gui.dsspath.ProgressDialog;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class ComputeLatLonAction extends AbstractAction {

  public ComputeLatLonAction() {
    super(Messages.getText("GS_ComputeLatLon"));
  }

  @Override
  public void actionPerformed(ActionEvent actionevent) {
    String msg = Messages.getText("GS_ComputeLatLonMessage");
    String title = Messages.getText("GS_ComputeLatLonTitle");

    // A No answer ends the action before the project is saved.
    if (JOptionPane.showConfirmDialog(Frame.getFrames()[0], msg, title, JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
      return;
    } else {
      // auto-save
      Hms.hmsDialogManager().saveProject(true);

      BasinModel3 basinRecord = ProjectDataRegistry.getBasinRecord();
      // The acquireModel call inside this try is paired with the release in the finally block.
      try {
        BasinModel2 basin = basinRecord.acquireModel();
        ProgressDialog progressDialog = new ProgressDialog();
        progressDialog.setTitle(Messages.getText("GS_ComputeLatLonComputing"));
        progressDialog.setModal(true);
        progressDialog.setLocationRelativeTo(Hms.hmsFrame());

        // setup the sampler
        CentroidSampler sampler = new CentroidSampler();
        // Only "progress" events are forwarded; their new value is cast to Integer and passed to
        // the dialog.
        sampler.addProgressListener(new PropertyChangeListener() {
          @Override
          public void propertyChange(PropertyChangeEvent event) {
            if ("progress".equals(event.getPropertyName()))
              progressDialog.setProgress((Integer)event.getNewValue());
          }
        });

        // setup the worker
        BasinProcessWorker worker = new BasinProcessWorker(this, sampler, basin, progressDialog);

        // go, compute, and then show progress
        worker.execute();
        // setVisible on a modal dialog blocks here until the dialog is hidden, so the basin record
        // is released only after the dialog closes, not when execute returns.
        progressDialog.setVisible(true);
      } finally {
        basinRecord.release();
      }
    }
  }
}
