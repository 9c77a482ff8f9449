/*
 * Presents the owner dialog's pathnameList as a table. The model keeps no copy: the row count and
 * every cell are read from that list on each call, so rows show the list as it stands at that
 * moment.
 */
package hms.gui.dsspath;

import hec.heclib.dss.DSSPathname;

import javax.swing.table.AbstractTableModel;

/**
 * Shows the dialog's filtered pathnames, one row each, one column per pathname part A to F.
 */
class DssTableModel extends AbstractTableModel {

    private static final String[] COLUMNS = {"A", "B", "C", "D", "E", "F"};

    final DssPathDialog owner;

    DssTableModel(DssPathDialog owner) {
        this.owner = owner;
    }

    @Override
    public int getRowCount() {
        return owner.pathnameList.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMNS[column];
    }

    @Override
    public Object getValueAt(int row, int column) {
        DSSPathname pathname = owner.pathnameList.get(row);
        // Columns 0 to 5 map to parts A to F in order; any other index falls to the default and
        // returns the F part.
        switch (column) {
            case 0: return pathname.aPart();
            case 1: return pathname.bPart();
            case 2: return pathname.cPart();
            case 3: return pathname.dPart();
            case 4: return pathname.ePart();
            default: return pathname.fPart();
        }
    }
}
