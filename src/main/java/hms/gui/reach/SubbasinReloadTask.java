/*
 * Recomputes the reach data for a SubbasinTableModel in the background and loads the result into
 * its rows on the event thread. Unlike the initial load it calls computeReaches(true) on the basin
 * store, and any exception becomes an empty list plus a logged message, so done() still closes the
 * dialog and refreshes the table. Store errors reported while it runs are collected and shown
 * together in one modal dialog.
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

class SubbasinReloadTask extends SwingWorker<Object, Object> {

    List<Subbasin> loadedSubbasins;
    private final List<String> errors = new ArrayList<>();

    final ProgressDialog dialog;
    final SubbasinTableModel owner;

    SubbasinReloadTask(SubbasinTableModel owner, ProgressDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    protected Void load() {
        try {
            // collect any errors reported by the loader
            owner.basinData.getStore().addListener(event -> {
                if ("error".equals(event.getPropertyName())) {
                    errors.add(String.valueOf(event.getNewValue()));
                }
            });
            loadedSubbasins = owner.basinData.getStore().computeReaches(true);
        } catch (Exception e) {
            // addTo clears the rows before starting this task, so a failed recompute leaves the
            // table empty.
            loadedSubbasins = new ArrayList<>();
            // The owner's logger is used because it is package-visible.
            SubbasinTableModel.logger.log(java.util.logging.Level.SEVERE, e, e::getMessage);
        }
        return null;
    }

    @Override
    public void done() {
        // Disposing here releases the modal dialog queued by addTo, if it was shown.
        dialog.dispose();

        loadedSubbasins.forEach(subbasin ->
            owner.rows.add(ElementView.createHydroView(subbasin)));

        // Views are attached before setOptions and resort, so each one is linked to the owner when
        // options are applied.
        owner.rows.forEach(view -> view.attachTo(owner));

        if (null != owner.options) {
            owner.setOptions(owner.options);
        }

        owner.resort();

        // The modal error dialog holds back the notifications below until it is closed.
        if (!errors.isEmpty()) {
            final MessageDialog dialog = new MessageDialog(errors.toArray(String[]::new));
            dialog.setModal(true);
            dialog.setLocationRelativeTo(Hms.hmsFrame());
            dialog.setVisible(true);
        }

        // Listeners receive the entities change before the table itself is told its data changed.
        owner.listeners.firePropertyChange("entities", null, null);
        owner.fireTableDataChanged();
    }

    @Override
    protected Object doInBackground() throws Exception {
        return load();
    }
}
