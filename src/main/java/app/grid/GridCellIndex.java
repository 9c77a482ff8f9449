/*
 * Groups grid cells under the subbasin key they were added with; the linked map keeps keys in
 * first-added order, so the flattened list returns each subbasin's cells together, in that order.
 */
package app.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cells read from one discretization file, grouped by the subbasin that owns them.
 */
public class GridCellIndex {

    private final Map<Object, List<GridCell>> cells = new LinkedHashMap<>();

    public void add(Object subbasin, GridCell cell) {
        cells.computeIfAbsent(subbasin, k -> new ArrayList<>()).add(cell);
    }

    /**
     * Returns the list the index itself holds for a known key, or an immutable empty list for an
     * unknown one.
     */
    public List<GridCell> getCells(Object subbasin) {
        return cells.getOrDefault(subbasin, Collections.emptyList());
    }

    public boolean hasCells(Object subbasin) {
        return !getCells(subbasin).isEmpty();
    }

    public List<GridCell> getAllCells() {
        List<GridCell> all = new ArrayList<>();
        cells.values().forEach(all::addAll);
        return all;
    }
}
