/*
 * Text-only action, labelled from the message bundle, that asks the shared dialog manager to show
 * the backgrounds dialog each time it fires.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class BackgroundsAction extends AbstractAction {

    public BackgroundsAction() {
        super( Messages.get( "VM_Backgrounds_L" ) );
    }

    public void actionPerformed( final ActionEvent ae ) {
        Hms.hmsDialogManager().showBackgroundsDialog();
    }
}
