package hms.gui.reach;

import hms.basin.morphometry.ReachModel;
import hms.gui.Disposable2;
import hms.gui.SortOrder;
import hms.gui.basin2.ElementView;
import hms.gui.filter.ItemFilter;
import hms.gui.table.editor.CachedData;
import hms.model.Identifiable;
import hms.model.basin.BasinModel2;
import hms.model.data.DataUtil;
import hms.model.project.ElementType;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.swing.table.AbstractTableModel;

/**
 * Holds all of the shared behavior for table models represented the View ->
 * Basin Characteristics table.
 */
public abstract class CharacteristicsTableModel extends AbstractTableModel implements Disposable2, CachedData, PropertyChangeListener {

    //<editor-fold defaultstate="collapsed" desc="Debugging and Static Variables">
    private static final Logger LOGGER = Logger.getLogger(CharacteristicsTableModel.class.getName());
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Instance Variables">
    transient BasinModel2 basin;

    private final transient ElementType componentType;

    final ReachModel basinData;

    /**
     * List of all rows in table.
     */
    transient List<ElementView> rows;

    /**
     * Keys to lookup data. May include units. Some headers are set dynamically
     * by the table.
     */
    String[] columnNames;

    /**
     * The class for each column's data values
     */
    Class<?>[] columnClasses;

    /**
     * Options are applied via this filter.
     */
    ItemFilter options;

    /**
     * Holds desired sorting scheme.
     */
    SortOrder sortMode;

    final PropertyChangeSupport listeners;
    //</editor-fold>

    /**
     * Child classes should call super() to reach this constructor.
     */
    protected CharacteristicsTableModel(CharacteristicsTableModelBuilder builder) {
        this.basin = builder.basin;
        this.componentType = builder.componentType;
        this.sortMode = SortOrder.HYDROLOGIC;
        this.listeners = new PropertyChangeSupport(this);
        this.options = builder.options;

        // The progress handler is captured once, at construction.
        basinData = ReachModel.of(basin);

        rows = new ArrayList<>();
    }

    /**
     * Constructs a <em>CharacteristicsTableModelBuilder</em> which will be used
     * to create the table data objects for subbasin or reach
     * characteristics.
     *
     * @return A new reference to a CharacteristicsTableModelBuilder
     */
    public static CharacteristicsTableModelBuilder builder() {
        return new CharacteristicsTableModelBuilder();
    }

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
    public Class<?> getColumnClass(int column) {
        return columnClasses[column];
    }

    public void sortAlphabetically() {
        // Orders rows by name with the DataUtil collator, then records the mode.
        rows.sort((t1, t2) -> DataUtil.createCollator().compare(t1.getName(), t2.getName()));
        this.fireTableDataChanged();
        sortMode = SortOrder.ALPHABETIC;
    }

    public void sortHydrologically() {
        List<String> hydrologicOrder = basin.getElements().stream()
                .map(Identifiable::getName)
                .collect(Collectors.toList());

        // Order follows each row's position in the basin's element list. A name missing from that
        // list gets index -1 and sorts first.
        rows.sort(Comparator.comparingInt(node -> hydrologicOrder.indexOf(node.getName())));
        this.fireTableDataChanged();
        sortMode = SortOrder.HYDROLOGIC;
    }

    public void resort() {
        if (sortMode.equals(SortOrder.ALPHABETIC)) {
            sortAlphabetically();
        }

        if (sortMode.equals(SortOrder.HYDROLOGIC)) {
            sortHydrologically();
        }
    }

    /**
     * A null filter is ignored and the old one kept. Otherwise rows are reloaded before filtering,
     * so rows an earlier filter removed come back.
     */
    public void setOptions(ItemFilter options) {
        if (options == null) {
            return;
        }
        reload();
        options.filter(rows);
        // Only alphabetic mode is reapplied. In hydrologic mode, filtered rows keep the store's
        // order.
        if (sortMode.equals(SortOrder.ALPHABETIC)) {
            sortAlphabetically();
        }
        this.options = options;
        this.fireTableDataChanged();
    }

    public void reload() {
        rows.clear();

        // Subbasins are all taken from the store. Reaches are kept only if their names are among
        // the basin's reach names.
        if (componentType.equals(ElementType.SUBBASIN)) {
            basinData.getStore().getSubbasins().forEach(sub -> {
                rows.add(ElementView.createHydroView(sub));
            });
        } else if (componentType.equals(ElementType.REACH)) {

            Set<String> reaches = basin.getElements(ElementType.REACH).stream().map(Identifiable::getName).collect(Collectors.toSet());

            basinData.getReachStore().getReaches().forEach(r -> {
                if (reaches.contains(r.getName())) {
                    rows.add(ElementView.createHydroGridView(r));
                }
            });
        }

        // Detaches the model from every fresh row. refresh() attaches it again.
        rows.forEach(node -> node.removePropertyChangeListener(this));

        if (sortMode.equals(SortOrder.ALPHABETIC)) {
            sortAlphabetically();
        }

        this.fireTableDataChanged();
    }

    protected abstract void addTo(final Component parent);

    public void refresh4() {
        this.fireTableDataChanged();
    }

    /**
     * The subclasses write their edited rows to the store first, then come here to redraw.
     */
    @Override
    public void commit() {
        refresh4();
    }

    /**
     * Any property change on a row redraws the whole table.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        this.fireTableDataChanged();
    }

    @Override
    public void refresh() {
        rows.forEach((node) -> {
            node.addPropertyChangeListener(this);
        });
    }

    /**
     * Nothing in this class fires events through these listeners.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }
}
