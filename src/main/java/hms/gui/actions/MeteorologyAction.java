/*
 * Action with a bundle label and an icon that asks the shared dialog manager to show the
 * meteorology dialog, passing a null owner window.
 */
package hms.gui.actions;

import hms.Hms;
import hms.IconStore;
import hms.Messages;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class MeteorologyAction extends AbstractAction {

    public MeteorologyAction() {
        super( Messages.get( "CM_Meteorology" ), IconStore.getIcon( "EX_Meteorology" ) );
    }

    public void actionPerformed( final ActionEvent ae ) {
        Hms.hmsDialogManager().showMeteorologyDialog( (Window)null );
    }
}
