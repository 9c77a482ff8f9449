/*
 * Table model with one EntityRow per shown element and four columns: name, type, area and
 * description. The model listens to every row and redraws the whole table on any row event.
 * Reloading and adding both re-sort rows into the basin's element order. Rows dropped by
 * removeElement or clearRows are disposed.
 */
package hms.gui.inventory;

import hms.Messages;
import hms.model.Identifiable;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for the inventory table.
 */
class InventoryTableModel extends AbstractTableModel implements PropertyChangeListener {

    /**
     * Each row has this model as its property listener and is disposed when dropped.
     */
    private final transient List<EntityRow> rows;
    private final String[] columnNames;
    private final BasinModel2 basin;
    private List<BasinElement2> elements;

    /**
     * Creates the model for the given elements of the basin.
     */
    InventoryTableModel(List<BasinElement2> elements, BasinModel2 basin) {
        // The basin's unit system index picks the area unit suffix shown under the area header.
        String unit = unitSuffix(basin.getUnitSystem());

        this.basin = basin;
        this.elements = elements;
        this.columnNames = new String[]{
                Messages.getText("Global_Element_Inventory_Element"),
                Messages.getText("Global_Element_Inventory_Type"),
                Messages.getText("Global_Element_Inventory_Area") + "\n" + unit,
                Messages.getText("Global_Element_Inventory_Description")
        };
        this.rows = new ArrayList<>();
        reloadRows();
    }

    private void reloadRows() {
        // Old rows are disposed and unhooked before the new ones are built.
        clearRows();
        elements.forEach(e -> rows.add(new EntityRow(e)));
        rows.forEach(row -> row.addPropertyChangeListener(this));
        sortRows();
    }

    void setElements(List<BasinElement2> elements) {
        this.elements = elements;
        reloadRows();
        fireTableDataChanged();
    }

    void addElement(final BasinElement2 element) {
        final EntityRow row = new EntityRow(element);
        row.addPropertyChangeListener(this);
        rows.add(row);
        sortRows();
        fireTableDataChanged();
    }

    void removeElement(final BasinElement2 element) {
        // Matches rows by exact name; every matching row is disposed before all of them are
        // removed.
        rows.stream()
                .filter(row -> row.getName().equals(element.getName()))
                .forEach(row -> {
                    row.removePropertyChangeListener(this);
                    row.dispose();
                });
        rows.removeIf(row -> row.getName().equals(element.getName()));
        fireTableDataChanged();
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
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        EntityRow row = rows.get(rowIndex);
        if (0 == columnIndex) {
            return row.getName();
        }
        if (1 == columnIndex) {
            return row.getType();
        }
        if (2 == columnIndex) {
            return row.getArea();
        }
        if (3 == columnIndex) {
            return row.getDescription();
        }
        return null;
    }

    void renameElement(final String oldName, final String newName) {
        rows.forEach(row -> {
            // Matching ignores case, so renaming "Sub1" also renames a row named "SUB1".
            if (row.getName().equalsIgnoreCase(oldName)) {
                row.setName(newName);
            }
        });
    }

    void setAreaUnit(int index) {
        String unitName = unitSuffix(index);

        String newAreaUnit = Messages.getText("Global_Element_Inventory_Area")
                + "\n" + unitName;

        // Changes only the header text; the caller must fire a header-row event for it to show.
        columnNames[2] = newAreaUnit;
    }

    private String unitSuffix(final int index) {
        String suffix = "";

        // Index 1 gives "(MI2)", index 2 gives "(KM2)", and any other index gives an empty suffix.
        if (index == 1) suffix = "(MI2)";
        if (index == 2) suffix = "(KM2)";

        return suffix;
    }

    private void clearRows() {
        rows.forEach(row -> {
            row.dispose();
            row.removePropertyChangeListener(this);
        });
        rows.clear();
    }

    void sortRows() {
        List<String> order = basin.getElements()
                .stream()
                .map(Identifiable::getName)
                .collect(Collectors.toList());

        // Rows are ordered by their name's position in the basin; a name that is not found gets -1
        // and sorts first. Example: basin order C, A, B with rows A, B, X gives X, A, B. List.sort
        // is stable, so ties keep their order.
        rows.sort(Comparator.comparingInt(row -> order.indexOf(row.getName())));
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Any row event redraws all rows, which also triggers InventoryTable's width refit.
        fireTableDataChanged();
    }
}
