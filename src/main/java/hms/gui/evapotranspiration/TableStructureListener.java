/*
 * When the meteorology reports a count change, rebuilds the table model's columns and display
 * mode, announces the structure change, and then lets the table reconfigure its columns.
 */
package hms.gui.evapotranspiration;

import hms.model.met.MetEventHandler;
import hms.model.met.MetModel;

class TableStructureListener extends MetEventHandler {

    final EtTableView table;

    TableStructureListener(EtTableView table, MetModel metData) {
        super(metData);
        this.table = table;
    }

    @Override
    public void handleCount(int count) {
        table.model.initColumns();
        table.model.reapplyDisplayMode();
        table.model.fireTableStructureChanged();
        table.configureColumns();
    }
}
