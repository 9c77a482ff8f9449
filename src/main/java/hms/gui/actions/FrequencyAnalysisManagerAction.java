/*
 * Action with a bundle label and an icon that asks the shared dialog manager to show the frequency
 * analysis manager dialog, passing null for its argument.
 */
package hms.gui.actions;

import hms.Hms;
import hms.IconStore;
import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class FrequencyAnalysisManagerAction extends AbstractAction {

    public FrequencyAnalysisManagerAction() {
        super( Messages.get( "CO_FrequencyAnalysisManager_L" ), IconStore.getIcon( "EX_FrequencyAnalysis" ) );
    }

    public void actionPerformed( final ActionEvent ae ) {
        Hms.hmsDialogManager().showFrequencyAnalysisManagerDialog( null );
    }
}
