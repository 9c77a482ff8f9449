package hms.gui.evapotranspiration;

import hms.gui.basin2.ElementView;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.met.MetEventHandler;
import hms.model.met.evap.EtType;

/**
 * Listens for {@link MetModel} changes in order to refresh the model when changes occur.
 *
 */
class EvapTableMetListener extends MetEventHandler {

    /** The associated {@link EvapTableModel}. */
    final EvapTableModel table;

    EvapTableMetListener(EvapTableModel table, MetModel metModel) {
        super(metModel);
        this.table = table;
    }

    /**
     * Refreshes data when a new entry is added to {@link MetModel}.
     * 
     * @param subbasin {@link SubbasinMet}
     */
    @Override
    public void handleRecord(SubbasinMet subbasin) {
        // Any existing row with the same name is unhooked and removed first so an added entry
        // replaces rather than duplicates it.
        table.rows.stream().filter((row) -> row.getName().equals(subbasin.getName())).forEach((row) -> {
            row.removePropertyChangeListener(table);
        });

        table.rows.removeIf((row) -> row.getName().equals(subbasin.getName()));

        // The replacement row is appended at the end, not placed in sort order, and only when the
        // method is an EtType.
        if (table.method instanceof EtType) {
            ElementView v = ElementView.createMetView(subbasin.getEvapotranspiration());
            v.addPropertyChangeListener(table);
            table.rows.add(v);
        }

        table.fireTableDataChanged();
    }

    /**
     * Refreshes data when an entry is removed from {@link MetModel}.
     * 
     * @param subbasin {@link SubbasinMet}
     */
    @Override
    public void handleRecordEnd(SubbasinMet subbasin) {
        // The listener is removed before the row is dropped so the discarded view no longer
        // refires the table.
        table.rows.stream().filter((row) -> row.getName().equals(subbasin.getName())).forEach((row) -> {
            row.removePropertyChangeListener(table);
        });

        table.rows.removeIf((row) -> row.getName().equals(subbasin.getName()));

        table.fireTableDataChanged();
    }
}
