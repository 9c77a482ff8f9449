/*
 * Menu action that opens the georeference dialog over the main frame for the current basin record.
 * It does nothing when no basin is recorded.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class GeoreferenceElementsAction extends AbstractAction {

    GeoreferenceElementsAction() {
        super(Messages.getString("GS_GeoreferenceElements_L"), IconStore.getIcon("EX_Basin"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        BasinModel3 basinModel = ProjectDataRegistry.getBasinRecord();
        if (basinModel != null) {
            Hms.hmsDialogManager().showGeoreferenceDialog(Hms.hmsFrame(), basinModel);
        }
    }

}
