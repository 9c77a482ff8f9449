/*
 * Backs the lapse rate table with one LapseRateRow per subbasin and two columns, name and rate.
 * Rows are built in GageRecordComparator order at construction, and LapseTableSync then adds and
 * removes rows as subbasins change. Cell edits only update the row text, isCellModified reports
 * changes cell by cell, and applyRates writes every row to the model.
 */
package hms.gui.g.meteorology;

import hms.gui.table.editor.CachedData;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.met.GageRecordComparator;
import hms.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class LapseRateTableModel extends AbstractTableModel implements CachedData
{
    private final transient MetModel metModel;
    private final MetComponentType2 units;

    private final List<LapseRateRow> rows = new ArrayList<>();

    public LapseRateTableModel(MetModel metModel, MetComponentType2 units)
    {
        this.metModel = metModel;
        this.units = units;
        var subbasinMets = metModel.getSubbasins();
        // Sorting before the rows are built sets their display order.
        subbasinMets.sort(new GageRecordComparator());
        loadRows(subbasinMets.toArray(SubbasinMet[]::new));
    }

    private void loadRows(SubbasinMet[] models)
    {
        Arrays.stream(models).map(s -> s.getComponent(units))
                .forEach(c ->
                        rows.add(new LapseRateRow(c)));
    }

    void addRow(LapseRateRow row)
    {
        // Appended at the end, so later rows are not in comparator order.
        rows.add(row);
        fireTableDataChanged();
    }

    private void removeRow(LapseRateRow row)
    {
        // The row is disposed before removal so its model listener is released.
        row.dispose();
        rows.remove(row);
        fireTableDataChanged();
    }

    private void removeRows(LapseRateRow[] rows)
    {
        for(LapseRateRow lapseRateRow : rows)
        {
            lapseRateRow.dispose();
            this.rows.remove(lapseRateRow);
        }
        fireTableDataChanged();
    }

    void removeRowByName(String name)
    {
        // Only the first row with that name is removed.
        rows.stream()
                .filter(r -> r.getName()
                        .equals(name))
                .findFirst()
                .ifPresent(this::removeRow);
    }

    public void clearRows()
    {
        // Copies the rows to an array first, so removeRows iterates the array while it removes
        // entries from the list.
        removeRows(rows.toArray(LapseRateRow[]::new));
    }

    public void applyRates()
    {
        rows.forEach(LapseRateRow::applyToModel);
        fireTableDataChanged();
    }

    void refreshRows()
    {
        // Disposes every row's listener but leaves the rows in place.
        rows.forEach(LapseRateRow::dispose);
    }

    @Override
    public int getRowCount()
    {
        return rows.size();
    }

    @Override
    public int getColumnCount()
    {
        return 2;
    }
    
    @Override
    public String getColumnName(int column)
    {
        String lapseRateName;
        // Unit system 1 selects the USC label, and any other value selects the metric one.
        if(metModel.getUnitSystem() == 1)
        {
            lapseRateName = Messages.getString("LapseRate_USC_L");
        }
        else
        {
            lapseRateName = Messages.getString("LapseRate_Metric_L");
        }
        // Column 1 gets the rate heading, and every other index gets the subbasin heading.
        return column == 1 ? lapseRateName : Messages.getString("BarometricAtmosphericPressure_Subbasin_Heading");
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        var r = rows.get(rowIndex);
        if(0 == columnIndex)
        {
            return r.getName();
        }
        else if(1 == columnIndex)
        {
            return r.getLapseRate();
        }
        return null;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        var row = rows.get(rowIndex);
        if(columnIndex == 1)
        {
            // Only column 1 is stored; String.valueOf turns null into the text "null", which later
            // fails parsing and counts as changed.
            row.setLapseRate(String.valueOf(aValue));
        }
    }

    @Override
    public boolean isCellModified(int row, int column)
    {
        var rowData = rows.get(row);
        if(0 == column)
        {
            return false;
        }
        if(1 == column)
        {
            return rowData.hasChanged();
        }
        // Columns beyond 1 report modified.
        return true;
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        // The name column is never editable; the others are editable only while the model permits
        // saving.
        return metModel.savePermitted() && column != 0;
    }
}
