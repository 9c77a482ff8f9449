package hms.gui.basin.table;

import hms.model.basin.GridType;
import hms.model.basin.loss.GriddedScsLoss;
import hms.model.basin.loss.GriddedScsListener;
import hms.model.basin.loss.ScsLossParameter;

/**
 * Detects events from the {@code GriddedScsLoss} element that is edited by the gridded curve number editor.
 * These events indicate there is a need to update the {@code LossTableModel} for the column values.
 */
class CurveNumberRowListener extends GriddedScsListener {
    /**
     * element is the loss the table refreshes. LossTableModel passes the same object for listened
     * and element.
     */
    final GriddedScsLoss element;
    final LossTableModel table;

    /**
     * Creates the gridded curve number element listener
     *
     * @param table The {@code LossTableModel} that this listener notifies when there is a change in the gridded curve number element.
     * @param listened The {@code GriddedScsLoss} element this listener is listening for
     * @param element The {@code GriddedScsLoss} element that is being updated/edited in this table
     */
    CurveNumberRowListener(LossTableModel table, GriddedScsLoss listened, GriddedScsLoss element) {
        super(listened);
        this.table = table;
        this.element = element;
    }

    @Override
    public void onCurveNumberTypeChanged(GridType curveNumberType) {
        // A type change only re-reads cell values; the entry text is left as it is.
        table.updateCellValues(element, ScsLossParameter.CURVE_NUMBER);
    }

    @Override
    public void onCurveNumberGridChanged(String gridName) {
        // The entry is updated with the new name before the cells are refreshed, so the refresh
        // sees the new name.
        table.updateEntry(element, ScsLossParameter.CURVE_NUMBER, gridName);
        table.updateCellValues(element, ScsLossParameter.CURVE_NUMBER);
    }
}
