/*
 * Action with a bundle label and an icon that asks the shared dialog manager to show the terrain
 * dialog, passing a null owner window.
 */
package hms.gui.actions;

import hms.Hms;
import hms.IconStore;
import hms.Messages;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class TerrainAction extends AbstractAction {

    public TerrainAction() {
        super( Messages.get( "CM_Terrain" ), IconStore.getIcon( "EX_Terrain" ) );
    }

    public void actionPerformed( final ActionEvent ae ) {
        Hms.hmsDialogManager().showTerrainDialog( (Window)null );
    }
}
