/*
 * Menu or toolbar action, labelled from the message bundle and given an icon from the icon store,
 * that asks the shared dialog manager to show the analysis manager dialog with no owner window.
 */
package hms.gui.actions;

import hms.Hms;
import hms.IconStore;
import hms.Messages;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class AnalysisManagerAction extends AbstractAction {
    public AnalysisManagerAction() {
        super( Messages.get( "CO_AnalysisManager_L" ), IconStore.getIcon( "EX_Analysis" ) );
    }

    public void actionPerformed( final ActionEvent ae ) {
        Hms.hmsDialogManager().showAnalysisManagerDialog( (Window)null );
    }
}
