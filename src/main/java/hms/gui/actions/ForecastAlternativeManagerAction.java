/*
 * Action labelled from the message bundle, with an icon, that asks the shared dialog manager to
 * show the forecast alternative manager dialog, passing a null owner window.
 */
package hms.gui.actions;

import hms.Hms;
import hms.IconStore;
import hms.Messages;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ForecastAlternativeManagerAction extends AbstractAction {

    public ForecastAlternativeManagerAction() {
        super( Messages.get( "CO_ForecastAltMgr_L" ), IconStore.getIcon( "EX_ForecastAlternative" ) );
    }

    public void actionPerformed( final ActionEvent ae ) {
        Hms.hmsDialogManager().showForecastAlternativeManagerDialog( (Window)null );
    }
}
