/*
 * Listens for compute-specification changes for a combined forecast dialog and queues a
 * ComputeRefreshTask on the Swing event thread for each one. unregister clears the dialog
 * reference, so tasks that were already queued find no dialog to close.
 */
package hms.gui.forecast;

import hms.model.data.DataChangeListener;
import hms.model.project.ComputeSpecification;

import javax.swing.SwingUtilities;

class ComputeChangeListener extends DataChangeListener {
    ForecastCombinedDialog frame;
    final ForecastCombinedDialog listener;

    public ComputeChangeListener(ForecastCombinedDialog listener,
                                 ForecastCombinedDialog dialog) {
        this.listener = listener;
        this.frame = dialog;
    }

    @Override
    public void unregister() {
        super.unregister();
        frame = null;
    }

    @Override
    public void onComputeSpecification(ComputeSpecification spec,
                                       Class<?> changeType) {
        SwingUtilities.invokeLater(new ComputeRefreshTask(this, spec));
    }
}
