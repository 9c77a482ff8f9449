/*
 * Table for editing storm-area and pattern-name pairs of a HypotheticalStorm through an
 * AreaPatternTableModel. The constructor sets the model, then the per-column renderers and
 * editors, the editing actions and the resize mode. This class handles the insert, delete and
 * append commands by calling the model's row methods once per selected row, and passes other
 * commands to the superclass.
 */
package hms.gui.hypothetical;

import hms.gui.choice.PercentTableEditor;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.HeaderRenderer;
import hms.gui.table.editor.ResultsTable;
import hms.model.data.PairedDataType;
import hms.model.met.gridded.AreaPattern;
import hms.model.met.gridded.HypotheticalStorm;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * A table used to edit pairs of storm area and pattern name ({@link AreaPattern}s).
 */
class AreaPatternTable extends ResultsTable {
    /**
     * The model must be set first, because configureHeader looks up columns 0 and 1 in the column
     * model that JTable builds from it.
     */
    private AreaPatternTable( HypotheticalStorm model) { setModel( AreaPatternTableModel.create( model)); configureHeader(); configureEditing(); configureResize(); }

    static AreaPatternTable create( HypotheticalStorm model) { return new AreaPatternTable( model); }

    private void configureHeader() { getTableHeader().setDefaultRenderer( new HeaderRenderer()); configureColumns(); }

    private void configureColumns() { configureNameColumn(); configureValueColumn(); }

    /**
     * Column 0 holds the area text in the model; it gets a leading-aligned renderer and a plain
     * text editor.
     */
    private void configureNameColumn() {
        var column = getColumnModel().getColumn( 0);
        var renderer = new AlignedCellRenderer();
        renderer.setHorizontalAlignment( SwingConstants.LEADING);
        renderer.setEditableOnly( true);
        column.setCellRenderer( renderer);
        var stringEditor = new AlignedTextField();
        column.setCellEditor( new ComponentCellEditor( stringEditor));
    }

    /**
     * Column 1 holds the pattern name, edited through a PercentTableEditor over percent tables.
     */
    private void configureValueColumn() {
        var column = getColumnModel().getColumn( 1);
        var renderer = new AlignedCellRenderer();
        renderer.setHorizontalAlignment( SwingConstants.TRAILING);
        column.setCellRenderer( renderer);

        var editor = new PercentTableEditor( PairedDataType.PERCENT_TABLE);
        column.setCellEditor( new ComponentCellEditor( editor));
    }

    private void configureEditing() {
        setCellSelectionEnabled( true);
        setInsertRowEnabled( true);
        setAppendRowEnabled( true);
        setDeleteRowEnabled( true);
    }

    private void configureResize() { setAutoResizeMode( JTable.AUTO_RESIZE_ALL_COLUMNS); }

    @Override
    public void actionPerformed( ActionEvent ae) {
        var selection = getSelectedRows();
        switch ( ae.getActionCommand()) {
            case "insert_row" -> insertRows( selection);
            // deleteRows reads selection[0], so it needs at least one selected row. With rows A B
            // C D and rows 1 and 3 selected, it removes index 1 twice and leaves A D.
            case "delete_row" -> deleteRows( selection);
            case "append_row" -> appendRows( selection);
            default -> super.actionPerformed( ae);
        }
    }

    /**
     * Inserts at each selected index in ascending order, without adjusting for earlier inserts.
     * With rows A B C D and rows 1 and 3 selected, the result is A, blank, B, blank, C, D.
     */
    private void insertRows( int[] selection) { Arrays.stream( selection).forEach( row -> getPatternModel().insertRow( row)); }

    // removes as many rows as are selected, all at the first selected index
    private void deleteRows( int[] selection) { var start = selection[ 0]; Arrays.stream( selection).forEach( row -> getPatternModel().removeRow( start)); }

    /**
     * atEnd is read once, so every new blank goes to that index, after the trailing blank row. For
     * example, 4 rows with 2 rows selected become 6 rows.
     */
    private void appendRows( int[] selection) { var atEnd = getPatternModel().getRowCount(); Arrays.stream( selection).forEach( row -> getPatternModel().insertRow( atEnd)); }

    AreaPatternTableModel getPatternModel() { return (AreaPatternTableModel) getModel(); }

    List<AreaPattern> getPatterns() { return getPatternModel().getPatterns(); }
}
