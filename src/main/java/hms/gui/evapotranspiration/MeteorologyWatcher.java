/*
 * Closes the dialog's frame when the meteorology proxy it watches reports a change.
 */
package hms.gui.evapotranspiration;

import hms.model.met.MetProxy;
import hms.model.met.MetProxyWatcher;

import javax.swing.SwingUtilities;

class MeteorologyWatcher extends MetProxyWatcher {
final EtDialog dialog;

MeteorologyWatcher(
        EtDialog etDialog,
        MetProxy proxy
) {
    super(proxy);
    dialog = etDialog;
}

@Override
public void onChange() {
    // Detaches from the proxy before scheduling the frame's disposal on the event thread.
    super.detach();
    SwingUtilities.invokeLater(dialog.frame2::dispose);
}

}
