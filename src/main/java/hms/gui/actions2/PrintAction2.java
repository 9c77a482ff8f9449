/*
 * Menu action, labelled from the message bundle, that sends each invocation to the main frame's
 * print method.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class PrintAction2 extends AbstractAction {

    PrintAction2() {
        super(Messages.getText("FI_Print_L"));
    }

    public void actionPerformed(ActionEvent event) {
        Hms.hmsFrame().print();
    }
}
