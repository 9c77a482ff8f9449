/*
 * Watches the meteorology model and closes the dialog when an evapotranspiration entry arrives
 * whose type is not equal to the dialog's method.
 */
package hms.gui.evapotranspiration;

import hms.model.met.MetEventHandler;
import hms.model.met.MetModel;
import hms.model.met.evap.EtType;

import javax.swing.SwingUtilities;
import java.awt.event.WindowEvent;

class CoefficientWatcher extends MetEventHandler {

final EtDialog dialog;

CoefficientWatcher(
        EtDialog etDialog,
        MetModel model
) {
    super(model);

    dialog = etDialog;

}

@Override
public void handleEntry(EtType etType) {
    if (!etType.equals(dialog.method)) {
        // Dispatching WINDOW_CLOSING first lets DialogCloseListener start its cleanup. dispose
        // then removes the frame, and both steps run on the event thread.
        SwingUtilities.invokeLater(() -> {
            dialog.frame2.dispatchEvent(new WindowEvent(dialog.frame2, WindowEvent.WINDOW_CLOSING));
            dialog.frame2.dispose();
        });
    }
}
}
