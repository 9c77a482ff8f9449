/*
 * Loads the stored reaches on a background thread and then fills the table model on the event
 * thread. doInBackground only reads the reach list into loadedEntities. done then closes the
 * progress dialog and keeps the reaches whose names are reach elements of the basin. It wraps each
 * one in a row view, wires the model as a listener, reapplies the filter, resorts and notifies
 * table and property listeners.
 */
package hms.gui.reach;

import hms.basin.morphometry.Reach;
import hms.gui.basin2.ElementView;
import hms.gui.filter.ItemFilter;
import hms.gui.dsspath.ProgressDialog;
import hms.model.Identifiable;
import hms.model.project.ElementType;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.SwingWorker;

class ReachLoadWorker extends SwingWorker<Object, Object> {
    List<Reach> loadedEntities;
    final ProgressDialog progressDialog;
    final ReachTableModel model;

    ReachLoadWorker(final ReachTableModel model, final ProgressDialog progressDialog) {
        this.model = model;
        this.progressDialog = progressDialog;
    }

    /**
     * Returns null only as the worker result; the list reaches done through the loadedEntities
     * field.
     */
    protected Void loadEntities() {
        loadedEntities = model.basinData.getReachStore().getReaches();
        return null;
    }

    @Override
    public void done() {
        progressDialog.dispose();

        // Reaches are matched to basin elements by name only; stored reaches with other names get
        // no row.
        final Set<String> selection = model.basin.getElements(ElementType.REACH).stream().map(Identifiable::getName).collect(Collectors.toSet());
        loadedEntities.forEach( r -> {
                if (selection.contains(r.getName())) {
                    model.rows.add(ElementView.createHydroGridView(r));
                }
            });

        // Registers the model on every row present, not only on the rows just added.
        model.rows.forEach(view -> view.addPropertyChangeListener(model));

        ItemFilter filter = model.options;
        if (filter != null) {
            model.setOptions(filter);
        }
        model.resort();
        // The "entities" event carries no values, so listeners have to re-read the rows.
        model.listeners.firePropertyChange("entities", null, null);
        model.fireTableDataChanged();
    }

    @Override
    protected Object doInBackground() throws Exception {
        return loadEntities();
    }
}
