/*
 * Action with a bundle label and an icon that asks the shared dialog manager to show the run
 * manager dialog, passing a null owner window.
 */
package hms.gui.actions;

import hms.Hms;
import hms.IconStore;
import hms.Messages;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class RunManagerAction extends AbstractAction {

    public RunManagerAction() {
        super( Messages.get( "CO_RunMgr_L" ), IconStore.getIcon( "EX_Run" ) );
    }

    public void actionPerformed( final ActionEvent ae ) {
        Hms.hmsDialogManager().showRunManagerDialog( (Window)null );
    }
}
