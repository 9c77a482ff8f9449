/*
 * Text-only action that opens the multiple compute dialog for the registry's current project.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.gui.MultipleComputeDialog;
import hms.model.data.ProjectDataRegistry;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class MultipleComputeAction extends AbstractAction {
    /**
     * C'tor
     */
    public MultipleComputeAction() {
        super( Messages.get( "CO_MultipleCompute_L" ) );
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent ae) {
        // A new dialog is built each time the action fires. It is owned by the main frame and
        // bound to the project the registry holds at that moment.
        final MultipleComputeDialog mcd =
            new MultipleComputeDialog( Hms.hmsFrame(), ProjectDataRegistry.getProject() );
        mcd.display();
    }
}
