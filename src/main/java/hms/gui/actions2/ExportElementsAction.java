/*
 * Menu action that opens the export dialog over the main frame. Unlike the import action, it reads
 * no basin record first.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.IconStore;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ExportElementsAction extends AbstractAction {

    ExportElementsAction() {
        super(Messages.getString("GS_ExportElements_L"), IconStore.getIcon("EX_Basin"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        hms.Hms.hmsDialogManager().showExportDialog(Hms.hmsFrame());
    }

}
