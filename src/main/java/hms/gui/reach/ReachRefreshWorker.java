/*
 * Recalculates reach characteristics on a background thread and refills the table model on the
 * event thread. loadEntities asks the reach store to synchronize and keeps the resulting list.
 * done follows the same steps as the initial load: it closes the dialog, keeps reaches named as
 * basin reach elements, adds row views, registers the model as a listener, reapplies the filter,
 * resorts and notifies. ReachTableModel.addTo clears the rows before it starts this worker, so
 * done fills an empty list.
 */
package hms.gui.reach;

import hms.basin.morphometry.Reach;
import hms.gui.basin2.ElementView;
import hms.gui.filter.ItemFilter;
import hms.gui.dsspath.ProgressDialog;
import hms.model.Identifiable;
import hms.model.project.ElementType;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.swing.SwingWorker;

class ReachRefreshWorker extends SwingWorker<Object, Object> {
    List<Reach> loadedEntities;
    final ProgressDialog progressDialog;
    final ReachTableModel model;

    ReachRefreshWorker(final ReachTableModel model, final ProgressDialog progressDialog) {
        this.model = model;
        this.progressDialog = progressDialog;
    }

    protected Void loadEntities() {
        try {
            // A failed calculation is logged and leaves loadedEntities empty, so done() adds no
            // rows.
            loadedEntities = model.basinData.getReachStore().synchronize(true);

        } catch (Exception e) {
            ReachTableModel.logger.log(Level.SEVERE, e, e::getMessage);
            loadedEntities = Collections.emptyList();
        }
        return null;
    }

    @Override
    public void done() {
        // Disposing here closes the modal dialog if it is showing. Once the worker is done, the
        // model's invokeLater check also stops a dialog that was not yet shown.
        progressDialog.dispose();

        // Rows are created only for reaches whose names match a reach element of the basin.
        final Set<String> selection = model.basin.getElements(ElementType.REACH).stream().map(Identifiable::getName).collect(Collectors.toSet());
        loadedEntities.forEach( r -> {
            if (selection.contains(r.getName())) {
                model.rows.add(ElementView.createHydroGridView(r));
            }
        });

        // Every row, old or new, gets the model as a listener, so cell edits reach the table
        // model.
        model.rows.forEach(view -> view.addPropertyChangeListener(model));

        ItemFilter filter = model.options;
        if (filter != null) {
            model.setOptions(filter);
        }
        model.resort();
        model.listeners.firePropertyChange("entities", null, null);
        model.fireTableDataChanged();
    }

    @Override
    protected Object doInBackground() throws Exception {
        return loadEntities();
    }
}
