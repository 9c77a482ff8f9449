/*
 * Text-only action that opens the comp points dialog with no owner, handing the dialog manager the
 * basin record the registry holds when the action fires.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.model.data.ProjectDataRegistry;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class CompPointsAction extends AbstractAction {

    public CompPointsAction() {
        super( Messages.get( "PM_CompPoints_L" ) );
    }

    public void actionPerformed( final ActionEvent ae ) {
        Hms.hmsDialogManager().showCompPointsDialog( null, ProjectDataRegistry.getBasinRecord() );
    }
}
