/*
 * Table model for the reach characteristics grid, with one ReachRow per reach element of the
 * basin, a name column and four numeric columns titled for the basin's unit system. Rows come
 * straight from a valid reach store during construction, or from a ReachLoadWorker when the store
 * must first be calculated. addTo clears the rows and starts a ReachRefreshWorker. Cell reads,
 * writes and modified flags are forwarded to the row by column index, and commit writes rebuilt
 * reaches back to the store and saves it.
 */
package hms.gui.reach;

import hms.Hms;
import hms.Messages;
import hms.basin.morphometry.Reach;
import hms.gui.basin2.ElementView;
import hms.gui.filter.ItemFilter;
import hms.gui.dsspath.ProgressDialog;
import hms.model.Identifiable;
import hms.model.project.ElementType;

import java.awt.Component;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

public class ReachTableModel extends CharacteristicsTableModel {

    /**
     * Package-visible so that ReachRefreshWorker logs through it.
     */
    static final Logger logger = Logger.getLogger(ReachTableModel.class.getName());

    // Dialog of the latest refresh; the single refresh listener forwards progress to it.
    private volatile ProgressDialog refreshDialog;

    ReachTableModel(final CharacteristicsTableModelBuilder model) {
        super(model);

        // A valid store is read synchronously, with no dialog or worker; this branch does not
        // resort, unlike the workers.
        if (basinData.getReachStore().isValid()) {
            final Set<String> selection = basin.getElements(ElementType.REACH).stream().map(Identifiable::getName).collect(Collectors.toSet());
            basinData.getReachStore().getReaches().forEach(reach -> {
                if (selection.contains(reach.getName())) {
                    rows.add(ElementView.createHydroGridView(reach));
                }
            });

            ItemFilter filter = this.options;
            if (filter != null) {
                setOptions(filter);
            }
            // The model listens to each row so that edits made through the setters reach it.
            rows.forEach(view -> view.addPropertyChangeListener(this));

        } else {
            ProgressDialog progressDialog = new ProgressDialog();
            progressDialog.setTitle("Calculating Reach Characteristics");
            progressDialog.setModal(true);
            progressDialog.setLocationRelativeTo(Hms.hmsFrame());

            // Progress events drive the dialog; the new value must be an
            // Integer or the cast fails.
            basinData.addListener( event -> {
                if (event.getPropertyName().equals("progress")) {
                    progressDialog.setProgress((Integer) event.getNewValue());
                }
            });

            // The worker is started before the modal dialog is shown; the dialog is shown later
            // with invokeLater, because setVisible on a modal dialog blocks until it closes. It is
            // not shown once the worker is done.
            ReachLoadWorker loadWorker = new ReachLoadWorker(this, progressDialog);
            loadWorker.execute();

            SwingUtilities.invokeLater(() -> {
                if (!loadWorker.isDone())
                    progressDialog.setVisible(true);
            });

        }
        // 1 selects the US customary unit system
        if (basin.getUnitSystem() == 1) {
            // This order fixes the indices used in setValueAt, getValueAt and isCellModified: 0
            // name, 1 length, 2 slope, 3 relief, 4 sinuosity.
            columnNames = new String[]{
                    Messages.getString("GlobalReachName"),
                    Messages.getString("GlobalReachLengthUsc"),
                    Messages.getString("GlobalReachSlopeUsc"),
                    Messages.getString("GlobalReachReliefUsc"),
                    Messages.getString("GlobalReachSinuosityUsc")};
        } else {
            columnNames = new String[]{
                    Messages.getString("GlobalReachName"),
                    Messages.getString("GlobalReachLengthMetric"),
                    Messages.getString("GlobalReachSlopeMetric"),
                    Messages.getString("GlobalReachReliefMetric"),
                    Messages.getString("GlobalReachSinuosityMetric")};
        }

    }

    @Override
    public void setValueAt(Object value, int row, int col) {
        // The value is cast to String, as the text-field editor supplies it. Column 0 and columns
        // past 4 are ignored.
        final ReachRow info = (ReachRow) rows.get(row);
        if (1 == col) {
            info.setLength((String) value);
        } else if (2 == col) {
            info.setSlope((String) value);
        } else if (3 == col) {
            info.setRelief((String) value);
        } else if (4 == col) {
            info.setSinuosity((String) value);
        }
    }

    @Override
    public Object getValueAt(int row, int col) {
        final ReachRow info = (ReachRow) rows.get(row);
        if (0 == col) {
            return info.getName();
        } else if (1 == col) {
            return info.getLengthText();
        } else if (2 == col) {
            return info.getSlopeText();
        } else if (3 == col) {
            return info.getReliefText();
        } else if (4 == col) {
            return info.getSinuosityText();
        }
        // Returned for any column past 4.
        return null;
    }

    @Override
    public boolean isCellModified(int row, int col) {
        final ReachRow info = (ReachRow) rows.get(row);
        if (0 == col) {
            return false;
        } else if (1 == col) {
            return info.isLengthModified();
        } else if (2 == col) {
            return info.isSlopeModified();
        } else if (3 == col) {
            return info.isReliefModified();
        } else if (4 == col) {
            return info.isSinuosityModified();
        }
        // Columns past 4 report as modified.
        return true;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // The name column is read-only
        return col != 0;
    }

    @Override
    protected void addTo(final Component parent) {
        // Emptying the rows and notifying first stops the table from showing stale rows while the
        // refresh runs; the worker adds rows back in done.
        rows.clear();
        fireTableDataChanged();

        ProgressDialog progressDialog = new ProgressDialog();
        progressDialog.setTitle("Calculating Reach Characteristics");
        progressDialog.setModal(true);
        progressDialog.setLocationRelativeTo(parent);

        // Only the first refresh adds a progress listener. It reads refreshDialog each time an
        // event arrives, so later refreshes only swap the field below, and volatile lets whichever
        // thread fires progress see the newest dialog.
        if (refreshDialog == null) {
            basinData.addListener( event -> {
                if (event.getPropertyName().equals("progress")) {
                    refreshDialog.setProgress((Integer) event.getNewValue());
                }
            });
        }
        refreshDialog = progressDialog;

        ReachRefreshWorker refreshWorker = new ReachRefreshWorker(this, progressDialog);
        refreshWorker.execute();

        SwingUtilities.invokeLater(() -> {
            if (!refreshWorker.isDone())
                progressDialog.setVisible(true);
        });
    }

    @Override
    public void commit() {
        // Only ReachRow rows are committed. buildEntity also makes each row wrap its new reach, so
        // later modified checks compare against the committed values.
        final List<Reach> reaches = rows.stream().filter(ReachRow.class::isInstance)
                .map(ReachRow.class::cast).map(ReachRow::buildEntity).toList();

        // Reaches are added to the store before it is saved, and super.commit runs last.
        basinData.getReachStore().addReaches(reaches);
        basinData.getReachStore().save();

        super.commit();
    }
}
