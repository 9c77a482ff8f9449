package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.NodeType;
import hms.gui.NewComponentDialog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Opens the dialog for creating a new basin in the project.
 */
public class CreateBasinAction extends AbstractAction {

    public CreateBasinAction() {
        super( Messages.get( "CM_CreateBasin" ) );
    }

    public void actionPerformed( final ActionEvent ae ) {
       // Opens a new component dialog of type BASIN owned by the main frame.
       new NewComponentDialog( Hms.hmsFrame(), NodeType.BASIN ).display();
    }
}
