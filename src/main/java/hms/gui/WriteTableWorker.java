/*
 * Runs the wizard's table write on a background thread, then advances the wizard past its
 * processing card once doInBackground ends, even if the write failed.
 */
package hms.gui;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

class WriteTableWorker extends SwingWorker {
    final ParameterValueSampleCreator wizard;

    WriteTableWorker(ParameterValueSampleCreator wizard) {
        this.wizard = wizard;
    }

    protected Void doWrite() {
        wizard.writeTable();
        return null;
    }

    @Override
    protected void done() {
        SwingUtilities.invokeLater(() -> wizard.goNext());
    }

    @Override
    protected Object doInBackground() throws Exception {
        return doWrite();
    }
}
