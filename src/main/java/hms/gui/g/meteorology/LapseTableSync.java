package hms.gui.g.meteorology;

import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.met.SubbasinObserver;

/**
 * Keeps the rows of the lapse rate table in step with the subbasins of the meteorologic model.
 */
class LapseTableSync extends SubbasinObserver
{
    final LapseRatePanel owner;

    LapseTableSync(LapseRatePanel gui, MetModel model)
    {
        super(model);
        this.owner = gui;
    }

    @Override
    public void subbasinAdded(SubbasinMet basin)
    {
        var comp = basin.getComponent(owner.units);
        // New subbasins are appended at the end, not in the sorted order used when the table is
        // built.
        var row = new LapseRateRow(comp);
        owner.tableModel.addRow(row);
    }

    @Override
    public void subbasinRemoved(SubbasinMet basin)
    {
        // Rows are matched by name; only the first match is removed.
        owner.tableModel.removeRowByName(basin.getName());
    }

}
