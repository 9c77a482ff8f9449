/*
 * Text-only action that opens the name edit dialog for the basin record the registry holds at the
 * moment the action fires.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.model.data.ProjectDataRegistry;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class EditNameAction extends AbstractAction {
    public EditNameAction() {
        super( Messages.get( "ED_Name_L" ) );
    }

    public void actionPerformed( final ActionEvent ae ) { 
    		Hms.hmsDialogManager().showNameEditDialog( ProjectDataRegistry.getBasinRecord() );
    	}
}
