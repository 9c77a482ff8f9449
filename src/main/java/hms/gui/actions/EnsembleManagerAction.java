/*
 * Action with a bundle label and an icon that asks the shared dialog manager to show the ensemble
 * manager dialog, passing null for its argument.
 */
package hms.gui.actions;

import hms.Hms;
import hms.IconStore;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class EnsembleManagerAction extends AbstractAction {

    public EnsembleManagerAction() {
        super( Messages.get( "CO_EnsembleManager_L" ), IconStore.getIcon("EX_EnsembleAnalysis") );
    }

    public void actionPerformed( final ActionEvent ae ) {
        Hms.hmsDialogManager().showEnsembleManagerDialog( null );
    }
}
