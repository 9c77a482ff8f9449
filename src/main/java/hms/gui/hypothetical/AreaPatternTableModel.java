/*
 * Table model that wraps the area-dependent patterns of a HypotheticalStorm in AreaPatternRow
 * objects. A blank row is kept at the end for new input, and setValueAt and removeRow restore it
 * after a change. Cell edits go to the row objects, and row property changes refire a full
 * data-changed event. getPatterns turns the rows back into AreaPattern values and drops invalid
 * ones.
 */
package hms.gui.hypothetical;

import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.table.editor.CachedData;
import hms.model.met.gridded.AreaDependentMethod;
import hms.model.met.gridded.AreaPattern;
import hms.model.met.gridded.HypotheticalStorm;
import hms.model.met.gridded.PatternMethod;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The Table model for the AreaDependent Pattern Table. It manages rows of {@link AreaPatternRow}.
 */
class AreaPatternTableModel extends AbstractTableModel implements Disposable2, CachedData, PropertyChangeListener {
    private final List<AreaPatternRow> rows = new ArrayList<>();
    private final String[] columnNames = new String[ 2];
    private final Class<?>[] columnClasses;
    /**
     * Read once at construction; it decides the area column label.
     */
    private final int unitSystem;
    private final transient PatternMethod dependency;

    private AreaPatternTableModel( HypotheticalStorm model) {
        unitSystem = model.getUnitSystem(); dependency = model.getPatternMethod();
        initColumnNames();
        columnClasses = new Class[] { String.class, String.class};
        initRows();
    }

    static AreaPatternTableModel create( HypotheticalStorm model) { return new AreaPatternTableModel( model); }

    private void initColumnNames() {
        // Unit system 1 selects the US area label key; any other value selects the SI key.
        if ( unitSystem == 1) {
            columnNames[0] = Messages.getText( "Hypothetical_AreaDependent_AreaUS");
        } else { columnNames[0] = Messages.getText( "Hypothetical_AreaDependent_AreaSI"); }
        columnNames[1] = Messages.getText( "Hypothetical_AreaDependent_Pattern");
    }

    /**Creates the rows we use to wrap {@link AreaPattern}s for editing and displaying in the table model. This uses {@link #addBlankRowIfNeeded()} to add a
     * blank row to the list*/
    private void initRows() {
        clearRows();
        // Only an AreaDependentMethod supplies rows; any other pattern method leaves just the
        // blank row.
        if ( dependency instanceof AreaDependentMethod regular) {
            var patterns = regular.getPatterns();
            for ( AreaPattern pattern : patterns) { var rowValue = AreaPatternRow.create( pattern); rows.add( rowValue); }
        }
        addBlankRowIfNeeded();
    }

    // keeps an empty row at the end of the table for new entries
    private void addBlankRowIfNeeded() {
        // The isEmpty check runs first, so getLastRowIndex is never called on an empty list. For
        // example, [A, blank] is left alone, but once the blank is filled, [A, B] gains a new
        // blank.
        if ( rows.isEmpty() || ! rows.get( getLastRowIndex()).isEmpty()) { rows.add( AreaPatternRow.createEmpty()); fireTableDataChanged(); }
    }

    private int getLastRowIndex() {
        if ( rows.isEmpty()) { throw new IllegalArgumentException( "can't perform on an empty list"); }
        return rows.size() - 1;
    }

    /**
     * The removed row is unregistered before the table is told. A blank row is then added back if
     * the list is now empty or ends in a filled row.
     */
    void removeRow( int row) { rows.remove( row).removePropertyChangeListener( this); fireTableDataChanged(); addBlankRowIfNeeded(); }

    /**
     * Adds no trailing blank of its own; row must lie between 0 and the current row count.
     */
    void insertRow( int row) { var newRow = AreaPatternRow.createEmpty(); newRow.addPropertyChangeListener( this); rows.add( row, newRow); fireTableDataChanged(); }

    /**
     * Listeners are removed before the list is cleared, so dropped rows stop refiring table
     * events.
     */
    private void clearRows() { rows.forEach( rowValue -> rowValue.removePropertyChangeListener( this)); rows.clear(); }

    /**
     * Leaves the list empty, without adding a blank row.
     */
    @Override
    public void refresh() { clearRows(); }

    @Override
    public void propertyChange( PropertyChangeEvent evt) { fireTableDataChanged(); }

    @Override
    public void setValueAt( Object aValue, int rowIndex, int columnIndex) {
        AreaPatternRow row = rows.get( rowIndex);
        // aValue must not be null, because its text is taken with toString. Columns other than 0
        // and 1 change nothing, but the blank-row check still runs.
        if ( 0 == columnIndex) { row.setArea( aValue.toString()); }
        if ( 1 == columnIndex) { row.setPatternName( aValue.toString()); }
        addBlankRowIfNeeded();
    }

    @Override
    public boolean isCellModified( int rowIndex, int columnIndex) {
        var row = rows.get( rowIndex);
        return switch ( columnIndex) {
            case 0 -> row.isAreaChanged();
            case 1 -> row.isPatternChanged();
            // Any column other than 0 and 1 is reported as modified.
            default -> true;
        };
    }

    @Override
    public boolean isCellEditable( int rowIndex, int columnIndex) { return true; }

    @Override
    public Object getValueAt( int rowIndex, int columnIndex) {
        AreaPatternRow row = rows.get( rowIndex);
        if ( 0 == columnIndex) { return row.getArea(); }
        if ( 1 == columnIndex) { return row.getPatternName(); }
        return null;
    }

    @Override
    public int getRowCount() { return rows.size(); }

    @Override
    public int getColumnCount() { return columnNames.length; }

    @Override
    public Class<?> getColumnClass( int columnIndex) { return columnClasses[ columnIndex]; }

    @Override
    public String getColumnName( int column) { return columnNames[ column]; }

    List<AreaPattern> getPatterns() {
        List<AreaPattern> list = new ArrayList<>();
        // Every row is converted, including the trailing blank. Only patterns passing isValid are
        // kept, and the result is an unmodifiable copy.
        for ( var row : rows) { var candidate = row.toPattern(); if ( candidate.isValid()) { list.add( candidate); } }
        return List.copyOf( list);
    }
}
