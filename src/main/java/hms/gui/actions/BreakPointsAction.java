/*
 * Action with a bundle label and an icon that asks the shared dialog manager to show the break
 * points dialog, passing a null owner window.
 */
package hms.gui.actions;

import hms.Hms;
import hms.IconStore;
import hms.Messages;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class BreakPointsAction extends AbstractAction {

    public BreakPointsAction() {
        super( Messages.get( "GS_BreakPoints_L" ), IconStore.getIcon( "EX_BreakPoint" ) );
    }

    public void actionPerformed( final ActionEvent ae ) {
        Hms.hmsDialogManager().showBreakPointsDialog( (Window)null );
    }
}
