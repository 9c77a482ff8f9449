/*
 * Action with a bundle label and an icon that opens the basin dialog through the shared dialog
 * manager, passing a null owner window.
 */
package hms.gui.actions;

import hms.Hms;
import hms.IconStore;
import hms.Messages;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class BasinAction extends AbstractAction {

    public BasinAction() {
        super( Messages.get( "CM_Basin" ), IconStore.getIcon( "EX_Basin" ) );
    }

    public void actionPerformed( final ActionEvent ae ) {
        Hms.hmsDialogManager().showBasinDialog( (Window)null );
    }
}
