/*
 * Loads a SubbasinTableModel's subbasins off the event thread, then fills its rows on the event
 * thread. doInBackground registers an error listener on the basin store and reads the subbasin
 * cache into loadedSubbasins. done closes the progress dialog, turns each subbasin into an
 * attached row view, applies options, resorts, shows any collected errors and notifies listeners
 * and the table.
 */
package hms.gui.reach;

import hms.Hms;
import hms.basin.morphometry.Subbasin;
import hms.gui.basin2.ElementView;
import hms.gui.dsspath.MessageDialog;
import hms.gui.dsspath.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingWorker;

class SubbasinLoadTask extends SwingWorker<Object, Object> {

    /**
     * Written by the background load and read in done(), which SwingWorker runs after
     * doInBackground has finished.
     */
    List<Subbasin> loadedSubbasins;
    private final List<String> errors = new ArrayList<>();

    final ProgressDialog dialog;
    final SubbasinTableModel owner;

    SubbasinLoadTask(SubbasinTableModel owner, ProgressDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    protected Void load() {
        // collect any errors reported by the loader
        owner.basinData.getStore().addListener(event -> {
            if ("error".equals(event.getPropertyName())) {
                errors.add(String.valueOf(event.getNewValue()));
            }
        });
        loadedSubbasins = owner.basinData.getSubbasinCache().getSubbasins();
        return null;
    }

    @Override
    public void done() {
        // Disposed first so the modal progress dialog the owner queued stops blocking.
        dialog.dispose();

        loadedSubbasins.forEach(subbasin ->
            owner.rows.add(ElementView.createHydroView(subbasin)));

        // Every entry in rows is attached, including any that were already there before this load.
        owner.rows.forEach(view -> view.attachTo(owner));

        if (null != owner.options) {
            owner.setOptions(owner.options);
        }

        owner.resort();

        // The error dialog is modal, so the property change and table refresh below wait until the
        // user closes it.
        if (!errors.isEmpty()) {
            final MessageDialog dialog = new MessageDialog(errors.toArray(String[]::new));
            dialog.setModal(true);
            dialog.setLocationRelativeTo(Hms.hmsFrame());
            dialog.setVisible(true);
        }

        owner.listeners.firePropertyChange("entities", null, null);
        owner.fireTableDataChanged();
    }

    @Override
    protected Object doInBackground() throws Exception {
        // The result is always null; only the fields this task fills matter.
        return load();
    }
}
