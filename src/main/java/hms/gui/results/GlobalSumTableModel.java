/*
 * Builds the rows of a basin's summary table. loadRows walks the basin's elements in order, asks
 * the owning table for each element's stored result by name, and keeps one Row of preformatted
 * strings for each element that has a result. The selection filter and the alphabetic flag outlast
 * reloads, so each reload filters the fresh rows and then sorts them by name if the flag is set.
 * getValueAt reads the table's usUnits flag on every call. Each mutator except rebuild reloads and
 * fires a full data change.
 */
package hms.gui.results;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ParameterValue;
import hms.cache.SimulationResult;
import hms.gui.Disposable2;
import hms.gui.basin2.ElementView;
import hms.gui.filter.ItemFilter;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.summary.StatisticMeasure;
import hms.model.data.summary.StatisticType;
import hms.model.project.ElementType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Rows of the global summary table: one per basin element with a stored result, in the columns of
 * the table's headers (element, drainage area, peak discharge, time of peak, volume, sediment
 * load, sediment volume). The volume columns show depths while the table's linear units are on,
 * volumes otherwise.
 */
class GlobalSumTableModel extends AbstractTableModel implements Disposable2 {

    private final GlobalSumTable table;
    private final BasinModel2 basin;
    /**
     * Holds only Row instances; getValueAt casts each entry back to Row.
     */
    private final List<ElementView> rows = new ArrayList<>();
    /**
     * Set by sortAlphabetically and cleared by sortHydrologically; loadRows reads it to decide
     * whether to sort after filtering.
     */
    private boolean alphabetic;
    /**
     * Null keeps every element that has a result.
     */
    private ItemFilter selection;

    GlobalSumTableModel(GlobalSumTable table, BasinModel2 basin) {
        this.table = table;
        this.basin = basin;
        // Rows are filled here so the model has data at once; no event is fired because no
        // listener can be attached yet.
        loadRows();
    }

    String[] getColumnNames() {
        // Returns a copy, so a caller changing the array does not change the headers the model
        // reports.
        return table.headers.clone();
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return table.headers.length;
    }

    @Override
    public String getColumnName(int column) {
        return table.headers[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return String.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        Row record = (Row) rows.get(row);
        switch (column) {
            case 0: return record.name;
            case 1: return record.area;
            case 2: return record.peak;
            case 3: return record.peakTime;
            // With usUnits true, column 4 shows the depth string; with it false, the volume
            // string. Column 6 switches the same way, and columns past 6 give null.
            case 4: return table.usUnits ? record.depth : record.volume;
            case 5: return record.sedimentLoad;
            case 6: return table.usUnits ? record.sedimentDepth : record.sedimentVolume;
            default: return null;
        }
    }

    /** Reads the results again, keeping the order and the selection filter. */
    void rebuild() {
        // Fires no table event, so listeners learn of the new rows only from a later change
        // notification.
        loadRows();
    }

    void reloadData() {
        loadRows();
        fireTableDataChanged();
    }

    /** Sorts the rows by element name. */
    void sortAlphabetically() {
        alphabetic = true;
        // Sorts the current rows in place without reloading them.
        sortRows();
        fireTableDataChanged();
    }

    /** Puts the rows back in the basin's element order. */
    void sortHydrologically() {
        alphabetic = false;
        // Reloading restores the order because loadRows walks the elements in basin order and
        // skips the sort once the flag is cleared.
        loadRows();
        fireTableDataChanged();
    }

    /** Shows only the rows the filter keeps; the filter stays for later reloads. */
    void setSelection(ItemFilter filter) {
        selection = filter;
        loadRows();
        fireTableDataChanged();
    }

    /** The display precision changed: the values are formatted again. */
    void refreshValues() {
        // Each Row formats its strings once, in its constructor, so a new precision shows only
        // after every Row is rebuilt.
        reloadData();
    }

    @Override
    public void dispose() {
        // Fires no event; the rows are simply emptied.
        rows.clear();
        selection = null;
    }

    private void loadRows() {
        rows.clear();
        // Elements without a stored result get no row.
        for (BasinElement2 element : basin.getElementsOfType(ElementType.UNSPECIFIED)) {
            SimulationResult result = table.findResult(element.getName());
            if (result != null) {
                rows.add(new Row(result));
            }
        }
        if (selection != null) {
            // The filter works on the list in place, after all rows are built and before any sort.
            selection.filter(rows);
        }
        if (alphabetic) {
            sortRows();
        }
    }

    private void sortRows() {
        // List.sort is stable, so rows with equal names keep their basin order.
        rows.sort((a, b) -> DataUtil.nameComparator().compare(a.getName(), b.getName()));
    }

    /** The formatted summary values of one element's result. */
    private static final class Row implements ElementView {
        private final PropertyChangeSupport support = new PropertyChangeSupport(this);
        final String name;
        final String area;
        final String peak;
        final String peakTime;
        final String depth;
        final String volume;
        final String sedimentLoad;
        final String sedimentDepth;
        final String sedimentVolume;

        Row(SimulationResult result) {
            name = result.getName();
            // Precision is read from the settings when the row is built; a null or undefined area
            // gives an empty cell.
            area = format(result.getTimeSeries().area, ProjectDataRegistry.getSettings().getAreaPrecision());
            peak = number(result, StatisticType.OUTFLOW_MAXIMUM, ProjectDataRegistry.getSettings().getFlowPrecision());
            StatisticMeasure time = result.getStatistic(StatisticType.OUTFLOW_MAXIMUM_TIME);
            // Blank unless the statistic exists and holds an HecTime.
            peakTime = (time != null && time.getValue() instanceof HecTime)
                    ? DataUtil.formatTime((HecTime) time.getValue(), false) : "";
            depth = number(result, StatisticType.OUTFLOW_DEPTH, ProjectDataRegistry.getSettings().getDepthPrecision());
            // the result's summary volume (1000 M3 in SI), as the element summaries show it
            volume = format(result.getTimeSeries().outflowVolume, ProjectDataRegistry.getSettings().getVolumePrecision());
            sedimentLoad = number(result, StatisticType.SEDIMENT_LOAD_TOTAL, ProjectDataRegistry.getSettings().getVolumePrecision());
            sedimentDepth = number(result, StatisticType.SEDIMENT_OUTFLOW_TOTAL_DEPTH, ProjectDataRegistry.getSettings().getDepthPrecision());
            sedimentVolume = number(result, StatisticType.SEDIMENT_OUTFLOW_TOTAL_VOLUME, ProjectDataRegistry.getSettings().getVolumePrecision());
        }

        private static String number(SimulationResult result, StatisticType type, int precision) {
            StatisticMeasure measure = result.getStatistic(type);
            // A missing statistic or a value that is not an HecDouble gives an empty cell instead
            // of a failed cast.
            if (measure == null || !(measure.getValue() instanceof HecDouble)) {
                return "";
            }
            return format((HecDouble) measure.getValue(), precision);
        }

        private static String format(HecDouble value, int precision) {
            if (value == null || !value.isDefined()) {
                return "";
            }
            ParameterValue text = new ParameterValue();
            text.setValue(value);
            text.setPrecision(precision);
            return text.toString();
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public BasinInfo getId() {
            // Looked up by name on every call, not stored.
            return BasinLookup.find(name);
        }

        @Override
        public void addPropertyChangeListener(PropertyChangeListener listener) {
            support.addPropertyChangeListener(listener);
        }

        @Override
        public void removePropertyChangeListener(PropertyChangeListener listener) {
            support.removePropertyChangeListener(listener);
        }

        @Override
        public void dispose() {
            // Loops over the array of listeners returned by the support, so each removal leaves
            // the loop unchanged.
            for (PropertyChangeListener listener : support.getPropertyChangeListeners()) {
                support.removePropertyChangeListener(listener);
            }
        }
    }
}
