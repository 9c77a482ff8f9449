/*
 * Menu action that recomputes drainage for the current basin's terrain. It reads the terrain name
 * and spatial reference, then asks for confirmation before overwriting existing flow-direction,
 * slope and accumulation files. It then shows a progress dialog and starts a
 * ProcessDrainageWorker, which does the computation and adds the flow layers.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.geo.MathUtil;
import hms.gui.dsspath.ProgressDialog;
import hms.map.MapPanel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.layer.BasinExtent;
import hms.model.data.ProjectDataRegistry;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

class ProcessDrainageAction extends BasinActionBase {


    ProcessDrainageAction() {
        super(Messages.getString("GS_ProcessDrainage_L"), IconStore.getIcon("EX_Basin"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Both values are copied out while the model is acquired, and the model is released in
        // finally, so neither the rest of this method nor the worker holds the model.
        BasinModel3 mBm3 = ProjectDataRegistry.getBasinRecord();
        BasinModel2 bm = mBm3.acquireModel();
        String basinName;
        String elementSet;
        try {
            BasinExtent bExt = bm.getExtent();
            basinName = bExt.getTerrainName();
            elementSet = bExt.getSpatialReference();
        } finally {
            mBm3.release();
        }
        MathUtil dataSelection = ProjectDataRegistry.getSelection(basinName);
        // Missing terrain data for the basin's terrain name stops the action with a
        // NullPointerException before any dialog opens.
        if (dataSelection == null) {
            throw new NullPointerException("Terrain Data is null");
        }
        if (dataSelection.hasFlowDirectionSlopeAndAccumulationFiles(elementSet)) {
            String message = Messages.getString("GS_ProcessDrainage_Warning");
            String title = Messages.getString("GS_ProcessDrainage_L");
            Object[] ops = new Object[2];
            ops[0] = Messages.getString("GS_ProcessDrainage_Continue");
            ops[1] = Messages.getString("GS_ProcessDrainage_Cancel");
            // The dialog returns the index of the chosen option, with Cancel focused by default.
            // Cancel is index 1, which equals NO_OPTION, and closing the window gives
            // CLOSED_OPTION, so either choice leaves the files and the layer cache untouched.
            int reply = JOptionPane.showOptionDialog(Hms.hmsFrame(), message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, ops, ops[ops.length - 1]);
            if (reply == JOptionPane.CLOSED_OPTION || reply == JOptionPane.NO_OPTION)
                return;
            MapPanel mapPanel = Hms.hmsFrame().getMapPanel();
            mapPanel.clearLayerCache();
        }
        ProgressDialog myProgress = new ProgressDialog();
        myProgress.setTitle(Messages.getString("Drainage_Process_Title") + " [" + basinName + "]");
        myProgress.setMessage(Messages.getString("Drainage_Process_Message"));
        myProgress.setLocationRelativeTo(Hms.hmsFrame());
        myProgress.setVisible(true);
        // Process drainage
        SwingWorker<Void, Void> worker = new ProcessDrainageWorker(this, dataSelection, elementSet, basinName, myProgress);
        worker.execute();

    }
}
