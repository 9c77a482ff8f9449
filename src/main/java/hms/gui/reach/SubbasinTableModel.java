/*
 * Table model for subbasin characteristics: column 0 is the subbasin name and columns 1 to 11 are
 * measurements whose headers depend on the basin's unit system. Rows come from the basin's
 * subbasin cache, read directly when it is already loaded or through SubbasinLoadTask behind a
 * modal progress dialog; addTo clears the rows and recomputes them with SubbasinReloadTask. Edits
 * arrive as strings through setValueAt and go to each BasinRow, and commit turns every BasinRow
 * into an entity, saves them to the cache and reloads it before the superclass commit.
 */
package hms.gui.reach;

import hms.Hms;
import hms.Messages;
import hms.basin.morphometry.ReachModel;
import hms.gui.basin2.ElementView;
import hms.gui.dsspath.ProgressDialog;

import java.awt.Component;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Table model listing the characteristics of each subbasin.
 */
public class SubbasinTableModel extends CharacteristicsTableModel {
    
    /**
     * Package-visible so SubbasinReloadTask can log the exception it catches.
     */
    static final Logger logger = Logger.getLogger(SubbasinTableModel.class.getName());

    // Dialog of the latest reload; the single reload listener forwards progress to it.
    private volatile ProgressDialog reloadDialog;

    SubbasinTableModel(CharacteristicsTableModelBuilder builder) {
        super(builder);

        // A loaded cache is turned into rows synchronously; no task or dialog is created in this
        // branch.
        if (basinData.getSubbasinCache().isLoaded()) {
            basinData.getSubbasinCache().getSubbasins().forEach(subbasin ->
                rows.add(ElementView.createHydroView(subbasin)));

            // Options are applied before the views are attached here, the reverse of the order in
            // the tasks' done().
            if (null != options) {
                setOptions(options);
            }

            rows.forEach(view -> view.attachTo(this));
        } else {
            ProgressDialog dialog = new ProgressDialog();
            dialog.setTitle("Calculating Subbasin Characteristics");
            dialog.setModal(true);
            dialog.setLocationRelativeTo(Hms.hmsFrame());
            // A listener is registered on each construction; it forwards progress only from
            // ReachModel sources and casts the new value to int.
            basinData.addListener(event -> {
                if (event.getSource() instanceof ReachModel && event.getPropertyName().equals("progress"))
                    dialog.setProgress((int) event.getNewValue());
            });
            // The task starts before the dialog is queued, so a load that has already finished
            // leaves the dialog unshown.
            SubbasinLoadTask loadTask = new SubbasinLoadTask(this, dialog);
            loadTask.execute();
            // A modal setVisible blocks until the dialog is disposed, so it is queued here and the
            // constructor returns; the task's done() disposes it. It is not shown once the task is done.
            SwingUtilities.invokeLater(() -> {
                if (!loadTask.isDone())
                    dialog.setVisible(true);
            });
        }
        
        // Set after rows are prepared; these headers must match the keys SubbasinColumnSetup looks
        // up for the same unit system.
        if (basin.getUnitSystem() == 1) {
            columnNames = new String[]{
                    Messages.getText("GlobalSubbasinName"),
                    Messages.getText("GlobalLongestFlowpathLengthUsc"),
                    Messages.getText("GlobalLongestFlowpathSlopeUsc"),
                    Messages.getText("GlobalCentroidalFlowpathLengthUsc"),
                    Messages.getText("GlobalCentroidalFlowpathSlopeUsc"),
                    Messages.getText("GlobalTenEightyFiveFlowpathLengthUsc"),
                    Messages.getText("GlobalTenEightyFiveFlowpathSlopeUsc"),
                    Messages.getText("GlobalBasinSlopeUsc"),
                    Messages.getText("GlobalBasinReliefUsc"),
                    Messages.getText("GlobalReliefRatio"),
                    Messages.getText("GlobalElongationRatio"),
                    Messages.getText("GlobalDrainageDensityUsc")};
        } else {
            columnNames = new String[]{
                    Messages.getText("GlobalSubbasinName"),
                    Messages.getText("GlobalLongestFlowpathLengthMetric"),
                    Messages.getText("GlobalLongestFlowpathSlopeMetric"),
                    Messages.getText("GlobalCentroidalFlowpathLengthMetric"),
                    Messages.getText("GlobalCentroidalFlowpathSlopeMetric"),
                    Messages.getText("GlobalTenEightyFiveFlowpathLengthMetric"),
                    Messages.getText("GlobalTenEightyFiveFlowpathSlopeMetric"),
                    Messages.getText("GlobalBasinSlopeMetric"),
                    Messages.getText("GlobalBasinReliefMetric"),
                    Messages.getText("GlobalReliefRatio"),
                    Messages.getText("GlobalElongationRatio"),
                    Messages.getText("GlobalDrainageDensityMetric")};
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // Values are cast to String, so editors must supply strings; column 0 has no branch,
        // matching isCellEditable.
        BasinRow basinRow = (BasinRow) rows.get(row);
        if (1 == column) {
            basinRow.setLongestFlowpathLength((String) value);
        } else if (2 == column) {
            basinRow.setLongestFlowpathSlope((String) value);
        } else if (3 == column) {
            basinRow.setCentroidalFlowpathLength((String) value);
        } else if (4 == column) {
            basinRow.setCentroidalSlope((String) value);
        } else if (5 == column) {
            basinRow.setTenEightyFiveFlowpathLength((String) value);
        } else if (6 == column) {
            basinRow.setTenEightyFiveSlope((String) value);
        } else if (7 == column) {
            basinRow.setBasinSlope((String) value);
        } else if (8 == column) {
            basinRow.setBasinRelief((String) value);
        } else if (9 == column) {
            basinRow.setReliefRatio((String) value);
        } else if (10 == column) {
            basinRow.setElongationRatio((String) value);
        } else if (11 == column) {
            basinRow.setDrainageDensity((String) value);
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Column order follows columnNames; any index above 11 returns null.
        BasinRow basinRow = (BasinRow) rows.get(row);
        if (0 == column) {
            return basinRow.getName();
        } else if (1 == column) {
            return basinRow.getLongestFlowpathLengthText();
        } else if (2 == column) {
            return basinRow.getLongestFlowpathSlopeText();
        } else if (3 == column) {
            return basinRow.getCentroidalLengthText();
        } else if (4 == column) {
            return basinRow.getCentroidalSlopeText();
        } else if (5 == column) {
            return basinRow.getTenEightyFiveLengthText();
        } else if (6 == column) {
            return basinRow.getTenEightyFiveSlopeText();
        } else if (7 == column) {
            return basinRow.getBasinSlopeText();
        } else if (8 == column) {
            return basinRow.getBasinReliefText();
        } else if (9 == column) {
            return basinRow.getReliefRatioText();
        } else if (10 == column) {
            return basinRow.getElongationRatioText();
        } else if (11 == column) {
            return basinRow.getDrainageDensityText();
        }
        return null;
    }

    @Override
    public boolean isCellModified(int row, int column) {
        BasinRow basinRow = (BasinRow) rows.get(row);
        // The name column never counts as modified; an index outside 0 to 11 reports true.
        if (0 == column) {
            return false;
        } else if (1 == column) {
            return basinRow.isLongestFlowpathLengthModified();
        } else if (2 == column) {
            return basinRow.isLongestFlowpathSlopeModified();
        } else if (3 == column) {
            return basinRow.isCentroidalLengthModified();
        } else if (4 == column) {
            return basinRow.isCentroidalSlopeModified();
        } else if (5 == column) {
            return basinRow.isTenEightyFiveLengthModified();
        } else if (6 == column) {
            return basinRow.isTenEightyFiveSlopeModified();
        } else if (7 == column) {
            return basinRow.isBasinSlopeModified();
        } else if (8 == column) {
            return basinRow.isBasinReliefModified();
        } else if (9 == column) {
            return basinRow.isReliefRatioModified();
        } else if (10 == column) {
            return basinRow.isElongationRatioModified();
        } else if (11 == column) {
            return basinRow.isDrainageDensityModified();
        }
        return true;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Every measurement column is editable and the name column never is.
        return (column != 0);
    }

    @Override
    protected void addTo(Component parent) {
        // Rows are cleared and the table notified first so old values disappear while the reload
        // runs.
        rows.clear();
        fireTableDataChanged();

        ProgressDialog dialog = new ProgressDialog();
        dialog.setTitle("Calculating Subbasin Characteristics");
        dialog.setModal(true);
        dialog.setLocationRelativeTo(Hms.hmsFrame());

        // Only the first reload registers a progress listener; it reads the volatile reloadDialog
        // on each event, so later reloads redirect progress by replacing the field. The
        // constructor's own listener stays registered separately.
        if (reloadDialog == null) {
            basinData.addListener(event -> {
                if (event.getSource() instanceof ReachModel && event.getPropertyName().equals("progress"))
                    reloadDialog.setProgress((int) event.getNewValue());
            });
        }
        // Assigned after the registration check, so the first call registers and later calls only
        // swap the target dialog.
        reloadDialog = dialog;

        SubbasinReloadTask reloadTask = new SubbasinReloadTask(this, dialog);
        reloadTask.execute();
        // As in the constructor, the modal dialog is queued and skipped if the reload has already
        // finished.
        SwingUtilities.invokeLater(() -> {
            if (!reloadTask.isDone())
                dialog.setVisible(true);
        });
    }

    @Override
    public void commit() {
        // Only rows that are BasinRow instances are saved; any other rows are filtered out before
        // the cast.
        basinData.getSubbasinCache().saveSubbasins(rows.stream()
                .filter(BasinRow.class::isInstance)
                .map(BasinRow.class::cast)
                .map(BasinRow::buildEntity)
                .toList());

        // The cache is reloaded right after saving and before the superclass commit runs.
        basinData.getSubbasinCache().reload();

        super.commit();
    }
}
