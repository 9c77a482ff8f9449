/*
 * Action with a bundle label and an icon that asks the shared dialog manager to show the paired
 * data dialog, passing a null owner window.
 */
package hms.gui.actions;

import hms.Hms;
import hms.IconStore;
import hms.Messages;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class PairedDataAction extends AbstractAction {

    public PairedDataAction() {
        super( Messages.get( "CM_PairedData" ), IconStore.getIcon( "EX_PairedData" ) );
    }

    public void actionPerformed( final ActionEvent ae ) {
        Hms.hmsDialogManager().showPairedDataDialog( (Window)null );
    }
}
