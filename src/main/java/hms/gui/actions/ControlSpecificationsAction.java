/*
 * Action labelled from the message bundle, with an icon, that asks the shared dialog manager to
 * show the control specifications dialog, passing a null owner window.
 */
package hms.gui.actions;

import hms.Hms;
import hms.IconStore;
import hms.Messages;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ControlSpecificationsAction extends AbstractAction {

    public ControlSpecificationsAction() {
        super( Messages.get( "CM_Control" ), IconStore.getIcon( "EX_ControlSpecifications" ) );
    }

    public void actionPerformed( final ActionEvent ae ) {
        Hms.hmsDialogManager().showControlSpecificationsDialog( (Window)null );
    }
}
