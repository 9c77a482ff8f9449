package hms.gui.table.editor;

import hms.ParameterValue;
import hms.model.data.ProjectDataRegistry;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

/**
 * This table model keeps a copy of the model in its original form.
 */


public class CachedTableModel
        extends FlaggedTableModel
        implements CachedData {

    /**
     * Each inner list is one row of values as they stood when the cache was last built;
     * isCellModified compares live cells against it.
     */
    private List<List<Object>> cache;

    public CachedTableModel() {
        super();
        // The superclass constructor may already have fired events that reach the overrides below
        // before this field exists, so the cache is built explicitly here once construction is
        // done.
        rebuildCache();
    }

    public CachedTableModel(Object[][] data, Object[] names) {
        super(data, names);
        rebuildCache();
    }

    /**
     * A String typed into a cell is turned back into the wrapper type the cell already holds, so
     * the cell keeps its type and limits. A failed parse keeps the old value in the cell.
     */
    @Override
    public void setValueAt(Object newValue, int rowIndex, int columnIndex) {
        if (newValue instanceof String) {
            Object oldValue = getValueAt(rowIndex, columnIndex);
            if ((oldValue instanceof String)) {
                // Do nothing
            } else if (oldValue instanceof BooleanValue) {
                boolean temp = Boolean.parseBoolean((String) newValue);
                newValue = new BooleanValue(temp);
            } else if (oldValue instanceof IntRangeValue) {
                // Parsing uses the default locale, so "1,234" reads as 1234 in an English locale.
                // The fraction is truncated by the int cast, so "7.9" becomes 7.
                DecimalFormat format = (DecimalFormat) DecimalFormat.getInstance();
                try {
                    int temp = (int) (format.parse((String) newValue).doubleValue());
                    IntRangeValue val = (IntRangeValue) oldValue;
                    // The old minimum and maximum are carried over; this line does not clamp the
                    // value into that range.
                    newValue = new IntRangeValue(temp, val.getTo(), val.getLimit());
                } catch (NumberFormatException | ParseException r) {
                    // Do nothing, the old value will stay and it will look as if the entry was rejected
                    newValue = oldValue;
                }
            } else if (oldValue instanceof ChoiceValue) {
                ChoiceValue val = (ChoiceValue) oldValue;
                newValue = new ChoiceValue((String) newValue, val.getItems());
            } else if (oldValue instanceof DoubleValue) {
                DecimalFormat format = (DecimalFormat) DecimalFormat.getInstance();
                try {
                    double temp = format.parse((String) newValue).doubleValue();
                    newValue = new DoubleValue(temp);
                } catch (NumberFormatException | ParseException r) {
                    // Do nothing, the old value will stay and it will look as if the entry was rejected
                    newValue = oldValue;
                }
            } else if (oldValue instanceof IntValue) {
                DecimalFormat format = (DecimalFormat) DecimalFormat.getInstance();
                try {
                    double temp = format.parse((String) newValue).doubleValue();
                    newValue = new IntValue((int) temp);
                } catch (NumberFormatException | ParseException r) {
                    // Do nothing, the old value will stay and it will look as if the entry was rejected
                    newValue = oldValue;
                }
            } else if (oldValue instanceof ParameterValue) {
                // A copy is edited rather than the old value, so the cached original is left
                // unchanged. The text is parsed with the model's decimal separator mode.
                ParameterValue newVal = new ParameterValue((ParameterValue) oldValue);
                int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
                newVal.setValue((String) newValue, separator);
                newValue = newVal;
            } else {
                // Leave newValue alone
            }
        } else if (newValue instanceof Integer) {
            Object oldValue = getValueAt(rowIndex, columnIndex);
            if (oldValue instanceof IntValue) {
                int temp = ((Integer) newValue).intValue();
                newValue = new IntValue(temp);
            } else if (oldValue instanceof IntRangeValue) {
                int temp = ((Integer) newValue).intValue();
                IntRangeValue val = (IntRangeValue) oldValue;
                newValue = new IntRangeValue(temp, val.getTo(), val.getLimit());
            } else {
                // Leave newValue alone
            }
        } else if (newValue instanceof Double) {
            Object oldValue = getValueAt(rowIndex, columnIndex);
            if (oldValue instanceof DoubleValue) {
                double temp = ((Double) newValue).doubleValue();
                newValue = new DoubleValue(temp);
            } else {
                // Leave newValue alone
            }
        } else if (newValue instanceof Boolean) {
            Object oldValue = getValueAt(rowIndex, columnIndex);
            if (oldValue instanceof BooleanValue) {
                boolean temp = ((Boolean) newValue).booleanValue();
                newValue = new BooleanValue(temp);
            }
        } else {
            // Leave newValue alone
        }
        super.setValueAt(newValue, rowIndex, columnIndex);
    }

    /**
     * This replaces only the cache, not the table data, so afterwards every cell that differs from
     * these rows reads as modified.
     */
    public void setRows(Object[][] rows) {
        cache.clear();
        // Each row is copied into its own ArrayList, so later changes to the caller's array do not
        // reach the cache. The cell objects themselves are shared.
        List<List<Object>> temp = Arrays.stream(rows).<List<Object>>map(line -> new ArrayList<>(Arrays.asList(line))).collect(Collectors.toCollection(ArrayList::new));
        cache.addAll(temp);
    }

    /**
     * The listener is told the cell changed so that renderers can redraw its modified state.
     */
    public void setCachedValue(Object obj, int row, int col) throws ArrayIndexOutOfBoundsException {
        cache.get(row).set(col, obj);
        fireTableCellUpdated(row, col);
    }

    public Object getCachedValue(int row, int col) {
        return cache.get(row).get(col);
    }

    /**
     * Returns the cached values for every cell of the table.
     */
    public Object[][] getCachedData() {
        // The size comes from the live table, so this throws if the cache holds fewer rows or
        // columns than the table.
        int numberOfRows = getRowCount();
        int numberOfCols = getColumnCount();
        Object[][] origData = new Object[numberOfRows][numberOfCols];
        for (int i = 0; i < numberOfRows; i++) {
            for (int j = 0; j < numberOfCols; j++) {
                origData[i][j] = getCachedValue(i, j);
            }
        }
        return origData;
    }

    @Override
    public boolean isCellModified(int row, int column) {
        // An empty cache means nothing counts as modified, including in a table that has rows.
        if (cache.isEmpty()) return false;
        boolean isMod = false;
        // A null live cell throws NullPointerException, which is caught, so null is reported as
        // unmodified.
        try {
            Object data = getValueAt(row, column);
            // This relies on equals in the value types; a type that does not override it compares
            // by identity and would always look modified against a copied cache.
            if (!data.equals(cache.get(row).get(column))) {
                isMod = true;
            }
        } catch (NullPointerException e) {
        }
        return isMod;
    }

    // Checks whether any cell differs from the cache
    public boolean isModified() {
        boolean modified = false;
        int numberOfRows = getRowCount();
        int numberOfCols = getColumnCount();
        for (int i = 0; i < numberOfRows; i++) {
            for (int j = 0; j < numberOfCols; j++) {
                if (isCellModified(i, j)) {
                    modified = true;
                    break;
                }
            }
            if (modified) break;
        }
        return modified;
    }

    /**
     * Forces the cache to be rebuilt using the current table data
     */
    private void rebuildCache() {
        // This can be called from the superclass constructor through fireTableStructureChanged,
        // before field initialisers run, so the list is created lazily.
        if (cache == null) {
            cache = new ArrayList<>();
        }
        cache.clear();
        for (int i = 0; i < getRowCount(); i++) {
            List<Object> rowData = new ArrayList<>();
            for (int j = 0; j < getColumnCount(); j++) {
                // Values are copied so that in-place edits to a live value object do not also
                // change the cached original.
                rowData.add(copyValue(getValueAt(i, j)));
            }
            cache.add(rowData);
        }
    }

    /**
     * end is inclusive: start=2, end=4 caches 3 rows at positions 2, 3 and 4. It must run after
     * the rows are already in the table.
     */
    private void cacheInsertedRows(int start, int end) {
        int count = end - start + 1;

        for (int i = 0; i < count; i++) {
            List<Object> rowData = new ArrayList<>();
            for (int j = 0; j < getColumnCount(); j++) {
                rowData.add(copyValue(getValueAt(start + i, j)));
            }
            cache.add(start + i, rowData);
        }
    }

    /**
     * Types not listed here are cached as null.
     */
    private Object copyValue(Object obj) {
        if (obj instanceof String) {
            return (String) obj;
        } else if (obj instanceof BooleanValue) {
            return new BooleanValue((BooleanValue) obj);
        } else if (obj instanceof IntRangeValue) {
            return new IntRangeValue((IntRangeValue) obj);
        } else if (obj instanceof ChoiceValue) {
            return new ChoiceValue((ChoiceValue) obj);
        } else if (obj instanceof DoubleValue) {
            return new DoubleValue((DoubleValue) obj);
        } else if (obj instanceof IntValue) {
            return new IntValue((IntValue) obj);
        } else if (obj instanceof Integer) {
            return obj;
        } else if (obj instanceof Double) {
            return obj;
        } else if (obj instanceof Boolean) {
            return obj;
        } else if (obj instanceof ParameterValue) {
            return new ParameterValue((ParameterValue) obj);
        }
        return null;
    }

    /**
     * end is inclusive. Removing at start repeatedly works because the later rows shift down into
     * that position each time.
     */
    private void removeCachedRows(int start, int end) {
        // Remove the row at start once for every deleted row
        int count = end - start + 1;

        for (int i = 0; i < count; i++) {
            cache.remove(start);
        }
    }

    // Override the dispatch methods to handle the cache
    @Override
    public void fireTableRowsDeleted(int start, int end) {
        // The superclass is notified first, so flag syncing happens before the cache is trimmed.
        super.fireTableRowsDeleted(start, end);
        removeCachedRows(start, end);
    }

    @Override
    public void fireTableRowsInserted(int start, int end) {
        super.fireTableRowsInserted(start, end);
        cacheInsertedRows(start, end);
    }

    @Override
    public void fireTableStructureChanged() {
        super.fireTableStructureChanged();
        rebuildCache();
    }

    // Replaces the cache with the current table values
    public void snapshotCache() {
        // Unlike rebuildCache, values are stored without copying, so an in-place change to a live
        // value also changes its cached original.
        cache.clear();
        for (int i=0; i<getRowCount(); i++) {
            // Each row is created with capacity, not size, so add(j, ...) in order fills it from
            // zero.
            cache.add(i, new Vector(getColumnCount()));
            for (int j=0; j<getColumnCount(); j++) {
                Object valueAt = getValueAt(i, j);
                cache.get(i).add(j, valueAt);
            }
        }
    }

    // Other names callers use for isModified and isCellModified.
    public boolean isCellModified() {
        return isModified();
    }

    public boolean isCellChanged(int row, int column) {
        return isCellModified(row, column);
    }

    public boolean hasChanges() {
        return isModified();
    }

    public boolean hasChangedCells() {
        return isModified();
    }

    // The name the zone table uses for getValues.
    public Object[][] getData() {
        return getValues();
    }

    // Other names callers use for setCachedValue, setColumnEditable and setCellEditable.
    public void setCachedValueAt(Object obj, int row, int col) {
        setCachedValue(obj, row, col);
    }

    public void setOriginalValueAt(Object obj, int row, int col) {
        setCachedValue(obj, row, col);
    }

    public void setEditable(boolean editable, int column) {
        setColumnEditable(editable, column);
    }

    public void setEditable(boolean editable, int row, int column) {
        setCellEditable(editable, row, column);
    }
}
