/*
 * Orders GridCell objects by their cells' identifiers through compareIdentifier. compare casts
 * both raw arguments, so passing anything other than a GridCell throws ClassCastException.
 */
package hms.basin.sqlite;

import app.grid.GridCell;

import java.util.Comparator;

/**
 * Utility class analogous to {@code Comparator} for {@code GridCell} objects.
 */
public class CellComparator implements Comparator {

    public int compareCells(final GridCell c1, final GridCell c2) {
        return c1.getCell().compareIdentifier(c2.getCell()) ;
    }
    
    @Override
    public int compare(Object first, Object second) {
        final GridCell c1 = (GridCell) first ;
        final GridCell c2 = (GridCell) second ;
        return compareCells(c1, c2) ;
    }
    
}
