/*
 * Action with a bundle label and an icon that asks the shared dialog manager to show the gage
 * dialog, passing a null owner window.
 */
package hms.gui.actions;

import hms.Hms;
import hms.IconStore;
import hms.Messages;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class GageAction extends AbstractAction {

    public GageAction() {
        super( Messages.get( "CM_Gage" ), IconStore.getIcon( "EX_Gage" ) );
    }

    public void actionPerformed( final ActionEvent ae ) {
        Hms.hmsDialogManager().showGageDialog( (Window)null );
    }
}
