/*
 * Menu action that opens the coordinate system dialog over the main frame for the basin currently
 * recorded in ProjectDataRegistry.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CoordinateSystemAction extends AbstractAction {

    CoordinateSystemAction() {
        super(Messages.getString("GS_CoordinateSystem_L"), IconStore.getIcon("EX_Basin"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        BasinModel3 mBm3 = ProjectDataRegistry.getBasinRecord();
        hms.Hms.hmsDialogManager().showCoordinateSystemDialog(Hms.hmsFrame(), mBm3);

    }

}
