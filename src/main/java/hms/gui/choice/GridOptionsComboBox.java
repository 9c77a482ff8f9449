/*
 * Offers the project's grids of one DataType by name, with a none entry first; onGridAdded and
 * onGridRenamed rebuild the list while keeping the selection. Every setValue rebuilds the list
 * before selecting, and an added grid of the matching type also notifies options listeners. A
 * DataListener built over the same grid data is held until refresh or cleanup detaches it.
 */
package hms.gui.choice;

import hms.gui.Disposable2;
import hms.gui.dsspath.ComboBox;
import hms.model.ComputeLink;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataListener;
import hms.model.data.grid.DataSetCollection;
import hms.model.data.grid.DataType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class GridOptionsComboBox extends ComboBox<String> implements Disposable2
{
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * Field initializers run before the constructor body, so this data is already set when
     * populateAndSelect runs.
     */
    final DataSetCollection gridSource = ProjectDataRegistry.getGridData();

    final DataType quantity;

    private transient final DataListener gridOptions;

    public GridOptionsComboBox(DataType quantity)
    {
        this.quantity = quantity;
        populateAndSelect();
        this.gridOptions = new ExplorerTreeModel(this, gridSource);
    }

    @Override
    public void refresh()
    {
        // Detaches the grid listener rather than reloading items; the null guard covers a call
        // made before the constructor assigns the field.
        Optional.ofNullable(gridOptions).ifPresent(ComputeLink::detach);
    }

    ComboBox<String> populateAndSelect()
    {
        refreshList();
        setValue(noneItem);
        return this;
    }

    void onGridAdded(CropGrid g)
    {
        if (g.getType().equals(quantity))
        {
            String selected = value();
            // populateAndSelect resets to the none item, then setValue restores the earlier
            // choice; each step rebuilds the list.
            populateAndSelect().setValue(selected);
            fireOptionsChanged();
        }
    }

    final void onGridRenamed(CropGrid g, String oldName)
    {
        if (g.getType().equals(quantity))
        {
            String selected = value();
            // A selection equal to the old name follows the grid to its new name; unlike
            // onGridAdded, no options event fires here.
            selected = Objects.equals(selected, oldName) ? g.getName() : selected;
            populateAndSelect().setValue(selected);
        }
    }

    public DataType quantity()
    {
        return quantity;
    }

    private void refreshList()
    {
        List<String> names = gridSource.getGridsOfType(this.quantity).stream()
                .map(CropGrid::getName)
                .sorted(DataUtil.nameComparator())
                .collect(Collectors.toList());
        // Enabled only when at least one grid matches; the none item is added after this check, so
        // no matching grids leaves a disabled box holding only the none entry.
        this.setEnabled(!names.isEmpty());
        names.add(0, noneItem);
        setItems(names);
    }

    @Override
    public void setValue(String value)
    {
        refreshList();
        super.setValue(value);
    }

    // Other names callers use for the selected grid, null when none is selected.
    public String getSelectedGrid()
    {
        return getSelectedName();
    }

    public String getGridName()
    {
        return getSelectedName();
    }

    public String selectedGridName()
    {
        return getSelectedName();
    }

    /**
     * These three setters all delegate to setSelectedName.
     */
    public void setSelectedGrid(String name)
    {
        setSelectedName(name);
    }

    public void setGridName(String name)
    {
        setSelectedName(name);
    }

    public void selectGrid(String name)
    {
        setSelectedName(name);
    }

    /**
     * Stops following the project's grid data.
     */
    public void cleanup()
    {
        refresh();
    }

    public void addOptionsListener(PropertyChangeListener l)
    {
        changeSupport.addPropertyChangeListener(l);
    }

    private void fireOptionsChanged()
    {
        // PropertyChangeSupport fires even when old and new values are both null, so every call
        // reaches the listeners.
        changeSupport.firePropertyChange("GridOptionsChanged", null, null);
    }
}
