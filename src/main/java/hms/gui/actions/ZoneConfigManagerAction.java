/*
 * Text-only action that opens the zone config dialog with no owner, handing the dialog manager the
 * basin record the registry holds when the action fires.
 */
package hms.gui.actions;

import hms.Hms;
import hms.Messages;
import hms.model.data.ProjectDataRegistry;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ZoneConfigManagerAction extends AbstractAction {
    public ZoneConfigManagerAction() {
        super( Messages.get( "PM_ZoneConfigMgr_L" ) );
    }

    public void actionPerformed( final ActionEvent ae ) {
        Hms.hmsDialogManager().showZoneConfigDialog( null, ProjectDataRegistry.getBasinRecord() );
    }
}
