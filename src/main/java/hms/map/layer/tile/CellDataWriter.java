/*
 * Hands out consecutive integer index ranges to named entries and maps names to ranges and ranges
 * to names. register appends a range just after the highest end so far, starting at 0. The draw
 * methods copy a variable's values into a RasterBuffer from that variable's range start, and
 * nameAt finds the entry that owns an index.
 */
package hms.map.layer.tile;

import hms.map.layer.raster.RasterBuffer;
import hms.model.data.SpatialVariable;

import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CellDataWriter {

    private final Map<String, IndexRange> entriesByName;
    /**
     * Sorted by range start through AbstractIndexRange.compareTo, which lets floorEntry find the
     * range that holds an index.
     */
    private final NavigableMap<IndexRange, String> entriesByRange;

    /**
     * One reused key whose index each nameAt call overwrites, so a lookup creates no object.
     */
    private final SingleIndexRange searchKey;

    public CellDataWriter() {
        entriesByName = new HashMap<>();
        entriesByRange = new TreeMap<>();
        searchKey = new SingleIndexRange(0);
    }

    public boolean isEmpty() {
        return entriesByName.isEmpty();
    }

    public void drawAll(RasterBuffer b, SpatialVariable v) {
        // Entries are looked up by the variable's source name, which must equal a name given to
        // register.
        if (!entriesByName.containsKey(v.getSourceName())) {
            Logger.getLogger(CellDataWriter.class.getName()).log(Level.WARNING, "Unable to initialize drawing of spatial results for " + v.getSourceName());
            return;
        }
        final float[] values = v.getFloatValues();
        b.fill(entriesByName.get(v.getSourceName()).getStart(), values, 0, values.length);
    }

    public void drawRange(RasterBuffer b, SpatialVariable v, float[] cellData, int offset) {
        if (!entriesByName.containsKey(v.getSourceName())) {
            Logger.getLogger(CellDataWriter.class.getName()).log(Level.WARNING, () -> "Unable to initialize drawing of spatial results for " + v.getSourceName());
            return;
        }
        IndexRange e = entriesByName.get(v.getSourceName());
        // Takes exactly the entry's count of values, starting at offset in cellData.
        b.fill(e.getStart(), cellData, offset, e.getCount());
    }

    public int countFor(SpatialVariable v) {
        int count = 0;
        IndexRange entry = entriesByName.get(v.getSourceName());
        if (entry != null) {
            count = entry.getCount();
        }
        return count;
    }

    public void register(String name, int size) {
        int lastIdx = -1;
        if (!entriesByRange.isEmpty()) {
            lastIdx = entriesByRange.lastKey().getEnd();
        }
        // Example: after register("A", 1) and register("B", 3), A holds 0 and B holds 1 to 3, so
        // the next entry starts at 4.
        lastIdx = lastIdx + 1;

        IndexRange entry;
        if (size == 1) {
            entry = new SingleIndexRange(lastIdx);
        } else {
            entry = new SpanIndexRange(lastIdx, lastIdx + size - 1);
        }
        // Registering a name again gives it a new range after the last one, and the name map keeps
        // only the newer range.
        entriesByName.put(name, entry);
        entriesByRange.put(entry, name);
    }

    public String nameAt(int index) {
        this.searchKey.index = index;
        if (index < 0 || index > entriesByRange.lastKey().getEnd()) {
            return null;
        }
        // The floor entry is the range with the greatest start not above index, so with A at 0 and
        // B at 1 to 3, index 2 finds B.
        return entriesByRange.floorEntry(searchKey).getValue();
    }

    public int getSize() {
        // One past the highest registered end, which equals the total number of registered
        // indices.
        return entriesByRange.lastKey().getEnd() + 1;
    }

    public int getCount(String name) {
        if (entriesByName.containsKey(name)) {
            return entriesByName.get(name).getCount();
        }
        return 0;
    }

    public int getStart(String name) {
        return entriesByName.get(name).getStart();
    }
}
