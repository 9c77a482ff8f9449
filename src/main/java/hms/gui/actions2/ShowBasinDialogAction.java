/*
 * Action that opens the generate-mesh dialog over the main frame for the current basin record, or
 * does nothing when no basin is recorded.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ShowBasinDialogAction extends AbstractAction {

    /**
     * No name or icon is set, so any label must come from whoever installs the action.
     */
    ShowBasinDialogAction() {

    }


    @Override
    public void actionPerformed(ActionEvent e) {
        BasinModel3 mBm3 = ProjectDataRegistry.getBasinRecord();
        if (mBm3 != null) {
            hms.Hms.hmsDialogManager().showGenerateMeshDialog(Hms.hmsFrame(), mBm3);
        }
    }
}
