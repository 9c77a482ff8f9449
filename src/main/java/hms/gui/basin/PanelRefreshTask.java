/*
 * Refills a MetGagePanel2's gage table from the project's precipitation gages, one row per gage in
 * name order. The row count is first matched to the gage count. Each row then gets the gage name,
 * whether the panel's data store holds a series under that name, and whether that series is
 * non-recording. When the table has a fourth column, the row also gets the series index. Every
 * cell is written both as the shown value and as the cached value, with the same text.
 */
package hms.gui.basin;

import hms.Messages;
import hms.gui.table.editor.CachedTableModel;
import hms.model.data.DataSeriesModel;
import hms.model.data.ComputationCategory;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;

import java.util.Collections;
import java.util.List;

class PanelRefreshTask implements Runnable {
    final MetGagePanel2 owner;

    PanelRefreshTask(MetGagePanel2 panel) {
        owner = panel;
    }

    @Override
    public void run() {
        int existing = owner.gageTable.getRowCount();
        List precipGages = ProjectDataRegistry.getGageData().getEntriesOfType(GageType.PRECIP_GAGE);
        Collections.sort(precipGages, DataEntry.byName());
        int required = precipGages.size();
        // Example: 5 rows and 3 gages removes 2 rows; 2 rows and 3 gages appends 1.
        if(existing < required) {
            owner.gageTable.appendRows(required - existing);
        } else if(existing > required) {
            owner.gageTable.removeRows(existing - required);
        }
        CachedTableModel model = (CachedTableModel)owner.gageTable.getModel();
        for(int row = 0; row < required; row++) {
            DataEntry gageEntry = (DataEntry)precipGages.get(row);
            int col = 0;
            model.setValueAt(gageEntry.getName(), row, col);
            model.setCachedValue(gageEntry.getName(), row, col);
            col = 1;
            DataSeriesModel precipData = owner.gageDataStore.getGage(gageEntry.getName());
            // With a series, column 1 reads the Yes text; without one it reads No and the
            // remaining columns are blanked.
            if(precipData != null) {
                model.setValueAt(Messages.getText("Inverse_Gage_Yes"), row, col);
                model.setCachedValue(Messages.getText("Inverse_Gage_Yes"), row, col);
                col = 2;
                if(precipData.getKind().equals(ComputationCategory.NON_RECORDING)) {
                    model.setValueAt(Messages.getText("Inverse_Gage_Yes"), row, col);
                    model.setCachedValue(Messages.getText("Inverse_Gage_Yes"), row, col);
                } else {
                    model.setValueAt(Messages.getText("Inverse_Gage_No"), row, col);
                    model.setCachedValue(Messages.getText("Inverse_Gage_No"), row, col);
                }
                col = 3;
                // The index column exists only in some table layouts, so it is written only when
                // present; an unset index shows as an empty string.
                if(owner.gageTable.getColumnCount() > col) {
                    if(precipData.getIndex().hasValue()) {
                        model.setValueAt(precipData.getIndex().toString(), row, col);
                        model.setCachedValue(precipData.getIndex().toString(), row, col);
                    } else {
                        model.setValueAt("", row, col);
                        model.setCachedValue("", row, col);
                    }
                }
            } else {
                model.setValueAt(Messages.getText("Inverse_Gage_No"), row, col);
                model.setCachedValue(Messages.getText("Inverse_Gage_No"), row, col);
                col = 2;
                model.setValueAt("", row, col);
                model.setCachedValue("", row, col);
                col = 3;
                if(owner.gageTable.getColumnCount() > col) {
                    model.setValueAt("", row, col);
                    model.setCachedValue("", row, col);
                }
            }
        }
    }
}
