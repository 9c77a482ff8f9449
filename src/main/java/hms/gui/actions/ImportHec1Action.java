/*
 * Menu action that builds a new Hec1ImportDialog over the main frame for the current project each
 * time it fires and displays it.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.gui.Hec1ImportDialog;
import hms.model.data.DataStore;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ImportHec1Action extends AbstractAction {

    public ImportHec1Action() {
        super(Messages.get("FI_ImportHec1_L"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        (new Hec1ImportDialog(Hms.hmsFrame(), DataStore.getProject())).display();
    }
}
