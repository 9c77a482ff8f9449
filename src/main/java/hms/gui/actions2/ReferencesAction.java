/*
 * Menu action that opens a data source dialog built from the current project; when DataStore has
 * no project the action does nothing.
 */
package hms.gui.actions2;

import hms.Messages;
import hms.gui.datasource.DataSourceDialog;
import hms.model.data.DataStore;

import java.awt.event.ActionEvent;
import java.util.Optional;

import javax.swing.AbstractAction;

class ReferencesAction extends AbstractAction {

    ReferencesAction() {
        super(Messages.getText("FI_References_L"));
    }

    public void actionPerformed(ActionEvent event) {
        Optional.ofNullable(DataStore.getProject()).ifPresent(DataSourceDialog::new);
    }
}
