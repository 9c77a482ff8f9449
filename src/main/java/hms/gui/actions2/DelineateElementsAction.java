/*
 * Menu action that creates a delineation dialog owned by the main frame and calls scheduleBuild on
 * it each time it runs. It reads no basin state here.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.gui.DelineateDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class DelineateElementsAction extends AbstractAction {

    DelineateElementsAction() {
        super(Messages.getString("GS_DelineateElements_L"), IconStore.getIcon("EX_Basin"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        DelineateDialog dialog1 = new DelineateDialog(Hms.hmsFrame());
        dialog1.scheduleBuild();
    }

}
