package hms.gui.basin.table;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

/**
 * Keeps the panel's paired-data option lists and cell values in step with additions, removals and
 * renames in the registry. Types that map to no column are ignored.
 */
class TableDataListener extends PairedDataListener {

    final MCungeTablePanel owner;

    TableDataListener(MCungeTablePanel pnl, PairedDataContainer2 pairedDataContainer) {
        super(pairedDataContainer);
        owner = pnl;
    }

    /**
     * An addition only needs the options refreshed, because no cell can already refer to the new
     * entry.
     */
    @Override
    public void onPairedDataAdded(PairedData pd) {
        // when new paired data has been added, if
        // it is the same type as this control, refresh the options
        if (pd.getType().equals(PairedDataType.DISTANCE_ELEVATION_TABLE)) {
            owner.refreshTableOptions(MCungeTablePanel.crossSectionColumn,
                    PairedDataType.DISTANCE_ELEVATION_TABLE);
        } else if (pd.getType().equals(PairedDataType.STAGE_FLOW_TABLE)) {
            owner.refreshTableOptions(MCungeTablePanel.elevDischargeColumn,
                    PairedDataType.STAGE_FLOW_TABLE);
        } else if (pd.getType().equals(PairedDataType.ELEVATION_AREA_TABLE)) {
            owner.refreshTableOptions(MCungeTablePanel.elevAreaColumn,
                    PairedDataType.ELEVATION_AREA_TABLE);
        } else if (pd.getType().equals(PairedDataType.ELEVATION_WIDTH_TABLE)) {
            owner.refreshTableOptions(MCungeTablePanel.elevWidthColumn,
                    PairedDataType.ELEVATION_WIDTH_TABLE);
        } else if (pd.getType().equals(PairedDataType.ELEVATION_PERIMETER_TABLE)) {
            owner.refreshTableOptions(MCungeTablePanel.elevPerimeterColumn,
                    PairedDataType.ELEVATION_PERIMETER_TABLE);
        }
    }

    /**
     * Options are refreshed first, and then cells that named the removed entry fall back to
     * ReachEditor.defaultName, which the refreshed list always contains.
     */
    @Override
    public void onPairedDataRemoved(PairedData pd) {
        // when data has been removed, if
        // it is the same type as this control, refresh the options
        if (pd.getType().equals(PairedDataType.DISTANCE_ELEVATION_TABLE)) {
            owner.refreshTableOptions(MCungeTablePanel.crossSectionColumn,
                    PairedDataType.DISTANCE_ELEVATION_TABLE);
            // find table cells using pd.getPatternName() and replace with ReachEditor.defaultName
            owner.replaceCellValue(pd.getPatternName(), ReachEditor.defaultName,
                    18);
        } else if (pd.getType().equals(PairedDataType.STAGE_FLOW_TABLE)) {
            owner.refreshTableOptions(MCungeTablePanel.elevDischargeColumn,
                    PairedDataType.STAGE_FLOW_TABLE);
            // find table cells using pd.getPatternName() and replace with ReachEditor.defaultName
            owner.replaceCellValue(pd.getPatternName(), ReachEditor.defaultName,
                    19);

        } else if (pd.getType().equals(PairedDataType.ELEVATION_AREA_TABLE)) {
            owner.refreshTableOptions(MCungeTablePanel.elevAreaColumn,
                    PairedDataType.ELEVATION_AREA_TABLE);
            // find table cells using pd.getPatternName() and replace with ReachEditor.defaultName
            owner.replaceCellValue(pd.getPatternName(), ReachEditor.defaultName,
                    20);
        } else if (pd.getType().equals(PairedDataType.ELEVATION_WIDTH_TABLE)) {
            owner.refreshTableOptions(MCungeTablePanel.elevWidthColumn,
                    PairedDataType.ELEVATION_WIDTH_TABLE);
            // find table cells using pd.getPatternName() and replace with ReachEditor.defaultName
            owner.replaceCellValue(pd.getPatternName(), ReachEditor.defaultName,
                    21);
        } else if (pd.getType().equals(PairedDataType.ELEVATION_PERIMETER_TABLE)) {
            owner.refreshTableOptions(MCungeTablePanel.elevPerimeterColumn,
                    PairedDataType.ELEVATION_PERIMETER_TABLE);
            // find table cells using pd.getPatternName() and replace with ReachEditor.defaultName
            owner.replaceCellValue(pd.getPatternName(), ReachEditor.defaultName,
                    22);
        }
    }

    /**
     * The type check uses the renamed data; the old name is only needed to find the cells to
     * update.
     */
    @Override
    public void onPairedDataRenamed(String oldName, PairedData newData) {

        if (newData.getType().equals(PairedDataType.DISTANCE_ELEVATION_TABLE)) {
            owner.refreshTableOptions(MCungeTablePanel.crossSectionColumn,
                    PairedDataType.DISTANCE_ELEVATION_TABLE);
            // Cells that held oldName are updated to the new name, which already appears among the
            // refreshed options.
            owner.replaceCellValue(oldName, newData.getPatternName(),
                    18);
        } else if (newData.getType().equals(PairedDataType.STAGE_FLOW_TABLE)) {
            owner.refreshTableOptions(MCungeTablePanel.elevDischargeColumn,
                    PairedDataType.STAGE_FLOW_TABLE);
            // cells using oldName should be replaced
            owner.replaceCellValue(oldName, newData.getPatternName(), 19);
        } else if (newData.getType().equals(PairedDataType.ELEVATION_AREA_TABLE)) {
            owner.refreshTableOptions(MCungeTablePanel.elevAreaColumn,
                    PairedDataType.ELEVATION_AREA_TABLE);
            owner.replaceCellValue(oldName, newData.getPatternName(), 20);
        } else if (newData.getType().equals(PairedDataType.ELEVATION_WIDTH_TABLE)) {
            owner.refreshTableOptions(MCungeTablePanel.elevWidthColumn,
                    PairedDataType.ELEVATION_WIDTH_TABLE);
            owner.replaceCellValue(oldName, newData.getPatternName(), 21);
        } else if (newData.getType().equals(PairedDataType.ELEVATION_PERIMETER_TABLE)) {
            owner.refreshTableOptions(MCungeTablePanel.elevPerimeterColumn,
                    PairedDataType.ELEVATION_PERIMETER_TABLE);
            owner.replaceCellValue(oldName, newData.getPatternName(), 22);
        }

    }
}
