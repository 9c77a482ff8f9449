/*
 * Loads one named basin on a SwingWorker background thread. It records the basin's proxy in the
 * dialog's shared basins list so that releaseResources can release it when the dialog closes.
 */
package hms.gui.evapotranspiration;

import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;

import javax.swing.SwingWorker;

class BasinLoadWorker extends SwingWorker {
final String basinName;
final EtDialog dialog;

BasinLoadWorker(
        EtDialog etDialog,
        String basinName0
) {
    super();
    dialog = etDialog;
    basinName = basinName0;
}

protected Void loadBasin() {
    BasinModel3 basinProxy = ProjectDataRegistry.getProject()
            .getBasinProxy(this.basinName);
    // The proxy is added before acquireModel, so it is already in the list if acquiring throws.
    dialog.basins.add(basinProxy);
    basinProxy.acquireModel();
    return null;
}

@Override
protected Object doInBackground() throws Exception {
    return loadBasin();
}
}
