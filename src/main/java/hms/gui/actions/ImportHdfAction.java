/*
 * Menu action that calls the dialog manager's showImportHdf over the main frame for the project
 * held in the data store when it fires.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.model.data.DataStore;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ImportHdfAction extends AbstractAction {

    public ImportHdfAction() {
        super(Messages.get("FI_ImportHdf_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Hms.hmsDialogManager().showImportHdf(Hms.hmsFrame(), DataStore.getProject());
    }

}
