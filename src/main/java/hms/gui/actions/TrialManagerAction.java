/*
 * Action labelled from the message bundle, with an icon, that asks the shared dialog manager to
 * show the trial manager dialog, passing a null owner window.
 */
package hms.gui.actions;

import hms.Hms;
import hms.IconStore;
import hms.Messages;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class TrialManagerAction extends AbstractAction {

    public TrialManagerAction() {
        super( Messages.get( "CO_TrialMgr_L" ), IconStore.getIcon( "EX_Optimize" ) );
    }

    public void actionPerformed( final ActionEvent ae ) {
        Hms.hmsDialogManager().showTrialManagerDialog( (Window)null );
    }
}
