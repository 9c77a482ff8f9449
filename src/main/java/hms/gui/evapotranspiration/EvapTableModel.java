package hms.gui.evapotranspiration;

import hms.gui.Disposable2;
import hms.gui.SortOrder;
import hms.gui.basin2.ElementView;
import hms.gui.filter.ItemFilter;
import hms.gui.filter.NoFilter;
import hms.gui.table.editor.CachedData;
import hms.model.ModelMethod;
import hms.model.data.DataUtil;
import hms.model.met.MetComponent;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.met.MetEventHandler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.table.AbstractTableModel;

/**
 * Provides an implementation independent model for an Evapotranspiration Table. Both {@link ElementView}
 * and {@link MonthlyEvapRates} can be viewed with this implementation.
 *
 */
public abstract class EvapTableModel extends AbstractTableModel implements Disposable2, CachedData, PropertyChangeListener {

    /** {@link MetModel} */
    transient MetModel meteorology;

    /** {@link ModelMethod} */
    final transient ModelMethod method;

    /** Contains the rows of this table */
    transient List<ElementView> rows;

    /** Holds the column names. */
    String[] columnNames;

    /** Shows the current sort order. */
    SortOrder sortMode;

    /** Provides the current display mode. */
    private ItemFilter displayMode;

    /** Listener for {@link MetModel} changes. */
    transient MetEventHandler metListener;

    /**
     * Rows are only filled when the method is the met model's evapotranspiration method; otherwise
     * the table starts empty but still listens to the met model.
     */
    EvapTableModel(EvapTableModelBuilder builder) {
        meteorology = builder.meteorology;
        method = builder.method;
        sortMode = SortOrder.HYDROLOGIC;
        // Starts in hydrologic order with the default filter; rows are not sorted here, so they
        // keep the order the met model returns them in.
        displayMode = NoFilter.newBuilder().build();
        rows = new ArrayList<>();

        if (method.equals(meteorology.getEvapType()))
            meteorology.getComponents(MetComponentType2.EVAPOTRANSPIRATION).forEach((state) -> rows.add(ElementView.createMetView(state)));

        // Each row reports edits back through propertyChange, which refires the whole table;
        // dispose must remove these same registrations.
        rows.forEach((row) -> row.addPropertyChangeListener(this));
        metListener = new EvapTableMetListener(this, meteorology);
    }

    /**
     * Returns a {@link EvapTableModelBuilder}.
     * 
     * @return {@link EvapTableModelBuilder}
     */
    public static EvapTableModelBuilder builder() {
        return new EvapTableModelBuilder();
    }

    /**
     * Passes all column names to {@link EvapTableModel#columnNames}.
     */
    abstract void initColumns();

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    /**
     * Sorts this table in Alphabetical order.
     */
    public void sortAlphabetic() {
        // Sorts by name using the shared name comparator; the sort mode is recorded only after
        // listeners are notified.
        rows.sort((ElementView o1, ElementView o2) -> DataUtil.getNameComparator().compare(o1.getName(), o2.getName()));
        fireTableDataChanged();
        sortMode = SortOrder.ALPHABETIC;
    }

    /**
     * Sorts this table in Hydrologic order.
     */
    public void sortHydrologic() {
        List<String> order = meteorology.getComponents().stream().map(MetComponent::getName)
                .collect(Collectors.toList());
        // Rows are ranked by their name's position in the met component list; a name not found
        // gets -1 and sorts before all found ones. indexOf makes this quadratic in row count.
        rows.sort(Comparator.comparingInt(o -> order.indexOf(o.getName())));
        fireTableDataChanged();
        sortMode = SortOrder.HYDROLOGIC;
    }

    /**
     * Filters the model based off of user input.
     * 
     * @param displayMode {@link ItemFilter}
     */
    public void setDisplayMode(ItemFilter displayMode) {
        // Rebuilds the full row list first so a previous filter's removals do not carry over; the
        // new filter then removes from the fresh list.
        reload();

        rows.forEach((row) -> row.removePropertyChangeListener(this));
        displayMode.filter(rows);
        rows.forEach((row) -> row.addPropertyChangeListener(this));

        // Hydrologic order needs no re-sort here because reload rebuilds rows in met model order.
        if (sortMode.equals(SortOrder.ALPHABETIC))
            sortAlphabetic();

        this.displayMode = displayMode;
        fireTableDataChanged();
    }

    /**
     * Refreshes this table.
     */
    public void reload() {
        // Listeners on the old rows are removed before clearing, so discarded rows no longer
        // fire into this model.
        rows.forEach((row) -> row.removePropertyChangeListener(this));
        rows.clear();
        if (method.equals(meteorology.getEvapType()))
            meteorology.getComponents(MetComponentType2.EVAPOTRANSPIRATION).forEach((state) -> rows.add(ElementView.createMetView(state)));

        rows.forEach((row) -> row.addPropertyChangeListener(this));

        // reload fires twice in alphabetic mode, once from sortAlphabetic and once below.
        if (sortMode.equals(SortOrder.ALPHABETIC))
            sortAlphabetic();

        fireTableDataChanged();
    }

    /**
     * Reapplies the current display mode.
     */
    void reapplyDisplayMode() {
        // Reruns reload and the filter with the stored mode, so rows removed by the filter stay
        // hidden after a refresh.
        setDisplayMode(displayMode);

    }

    /**
     * Writes every row's values back to its model.
     */
    public void refreshAll() {
        // Commits every row in parallel, so commit order across rows is unspecified; the table is
        // redrawn only after all commits finish.
        rows.parallelStream().map(Disposable2.class::cast).forEach(Disposable2::commit);
        fireTableDataChanged();
    }

    /**
     * Refreshes this table when its properties have changed.
     * 
     * @param evt {@link PropertyChangeEvent}
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        fireTableDataChanged();
    }

    /**
     * Removes all listeners.
     */
    @Override
    public void dispose() {
        // Listener removal uses the current rows only; rows dropped by reload without removal are
        // not reached here.
        rows.forEach((row) -> row.removePropertyChangeListener(this));
        metListener.detach();
    }
}
