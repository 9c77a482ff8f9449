/*
 * Action labelled from the message bundle, with an icon, that asks the shared dialog manager to
 * show the grid data dialog, passing a null owner window.
 */
package hms.gui.actions;

import hms.Hms;
import hms.IconStore;
import hms.Messages;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class GridDataAction extends AbstractAction {

    public GridDataAction() {
        super( Messages.get( "CM_GridData" ), IconStore.getIcon( "EX_GridData" ) );
    }

    public void actionPerformed( final ActionEvent ae ) {
        Hms.hmsDialogManager().showGridDataDialog( (Window)null );
    }
}
