/*
 * Table model with one row per subbasin whose transform method is TABULAR_TRANSFORM. It has three
 * String columns: subbasin, table and passes. reload rebuilds the rows from the basin manager in
 * their original order, registers listeners on all elements, and subscribes this model to every
 * row's property changes. Rows are read straight from items by index and cast to
 * UnitHydrographRow, so every item must be one. Column 0 is read-only.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.basin2.ElementView;
import hms.gui.table.editor.IntValue;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.TabularParameter;
import hms.model.basin.transform.TransformMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class UserUnitHydrographTableModel extends TableModelBase {

    UserUnitHydrographTableModel(final ComputationBuilder data) {
        super(data);
    }

    @Override
    void reload() {
        columnNames = new String[]{Messages.getText("Global_UserUH_Subbasin"), Messages.getText("Global_UserUH_Table"), Messages.getText("Global_UserUH_Passes")};
        columnClasses = new Class[columnNames.length];
        Arrays.fill(columnClasses, String.class);

        // Items are emptied before the rebuild so repeated reloads do not duplicate rows.
        items.clear();

        // Every element returned for the computation method is cast to Subbasin, so a non-subbasin
        // there throws ClassCastException. The LinkedHashSet drops repeats while keeping their
        // first order.
        basinManager.getElementsByMethod(computationMethod)
                .stream()
                .map(Subbasin.class::cast)
                .filter(e -> e.getTransform().getTransformMethod().equals(TransformMethod.TABULAR_TRANSFORM))
                .collect(Collectors.toCollection(LinkedHashSet::new))
                .forEach(subbasin -> Optional.ofNullable(subbasin.getTransform()).ifPresent(uhgTransform -> items.add(ElementView.createTransformView(uhgTransform))));

        // Listeners go on every basin element, not only the tabular subbasins that became rows.
        basinManager.getElements().forEach(this::addListener);
        // Subscribing this model to each row lets row property changes reach the table.
        items.forEach(e -> e.addPropertyChangeListener(this));
    }

    @Override
    public List<String> getColumnNames() {
        return new ArrayList<>(List.of(TabularParameter.NUMBER_PASSES.getLabel(false)));
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        final UnitHydrographRow item = (UnitHydrographRow)items.get(rowIndex);
        if (0 == columnIndex) {
            return item.getName();
        } else if (1 == columnIndex) {
            return item.getTableName();
        } else if (2 == columnIndex) {
            // Passes text is parsed as an int, so a non-numeric value such as an empty string
            // throws NumberFormatException.
            return new IntValue(Integer.valueOf(item.getPasses()));
        }
        return null;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        final UnitHydrographRow item = (UnitHydrographRow)items.get(rowIndex);
        if (1 == columnIndex) {
            // Column 1 edits change the table name through setName, not the subbasin name.
            item.setName(String.valueOf(aValue));
        } else if (2 == columnIndex) {
            item.setPasses(String.valueOf(aValue));
        }
    }

    @Override
    public boolean isCellModified(int rowIndex, int columnIndex) {
        final UnitHydrographRow item = (UnitHydrographRow)items.get(rowIndex);
        if (0 == columnIndex) {
            return false;
        }
        if (1 == columnIndex) {
            return item.hasNameChanged();
        }
        if (2 == columnIndex) {
            return item.hasPassesChanged();
        }
        // Unknown columns report as unmodified here, unlike the lag-graph and Snyder models.
        return false;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex != 0;
    }
}
