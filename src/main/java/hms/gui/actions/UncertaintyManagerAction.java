/*
 * Action with a bundle label and an icon that asks the shared dialog manager to show the
 * uncertainty manager dialog, passing null for its argument.
 */
package hms.gui.actions;

import hms.Hms;
import hms.IconStore;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class UncertaintyManagerAction extends AbstractAction {

    public UncertaintyManagerAction() {
        super( Messages.get( "CO_UncertaintyManager_L" ), IconStore.getIcon("EX_UncertaintyAnalysis") );
    }

    public void actionPerformed( final ActionEvent ae ) {
        Hms.hmsDialogManager().showUncertaintyManagerDialog( null );
    }
}
