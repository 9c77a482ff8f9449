package hms.gui.datasource;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.MultiLineListRenderer;
import hms.gui.table.editor.ResultsTable;
import hms.model.Project;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * A table of information about data sources.
 */
public class DataSourceTable extends ResultsTable {

    private static final Logger logger = Logger.getLogger(DataSourceTable.class.getName());

    /**
     * Construct a data source table given a project model.
     *
     * @param project the model for the data source
     */
    DataSourceTable(Project project) {

        // include the project as source for all the entry items
        setModel(new DataSourceTableModel(project));

        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        setAutoFit(false);
        setColumnReordering(false);
        setShowGrid(false);
        setSortColumn(0);

        getTableHeader().setDefaultRenderer(new MultiLineListRenderer());

        // add renderers for each of the columns

        final List<String> columnList = new ArrayList<>(Arrays.asList(
                Messages.getString("DataSourceName"),
                Messages.getString("DataSourceType"),
                Messages.getString("DataSourcePath")));

        final StatusCellRenderer datasourcePathRenderer = new StatusCellRenderer(this);
        final AlignedCellRenderer alignedCellRenderer = new AlignedCellRenderer();
        alignedCellRenderer.setEditableOnly(true);

        columnList.forEach(column -> {
            try {
                TableColumn defaultColumn = getColumn(column);
                if (column.equals(Messages.getString("DataSourcePath"))) {
                    defaultColumn.setCellRenderer(datasourcePathRenderer);
                } else {
                    defaultColumn.setCellRenderer(alignedCellRenderer);
                }
            } catch (IllegalArgumentException ex) {
                // A column missing from the model is logged and skipped so the other renderers are
                // still set.
                logger.log(Level.SEVERE, ex, ex::getMessage);
            }
        });

        TableUtils.fitColumnWidths(this);
    }

    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        // Column 2 in the model is the path column, checked after conversion so it still works
        // when columns are moved.
        if (convertColumnIndexToModel(column) == 2) {
            // The row is used as an index into the model entries directly, which is right only
            // when view and model order match.
            final DataSourceEntry entry = getFilterModel().getEntries().get(row);
            var cellEditor = new FileChooserCellEditor(entry);
            cellEditor.setFileExtensions(new String[]{"dss", "tif", "tiff", "asc"});
            return cellEditor;
        }
        return super.getCellEditor(row, column);
    }

    void addFilter(DataSourceFilter filter) {
        // Refreshing is turned on before the filter changes, so the table redraws once the filter
        // is applied.
        setRefreshing(true);
        getFilterModel().addFilter(filter);
    }

    @Override
    public void refresh() {
        getFilterModel().reload();
    }

    void clearFilters() {
        getFilterModel().clearFilters();
    }

    void saveEntries() {
        setRefreshing(true);
        getFilterModel().saveEntries();
    }

    /** With false the columns keep their fitted widths instead of being stretched to the table width. */
    private void setAutoFit(boolean fit) {
        setAutoResizeMode(fit ? AUTO_RESIZE_SUBSEQUENT_COLUMNS : AUTO_RESIZE_OFF);
    }

    /** True before the rows are rebuilt: the edit in progress ends so it does not land on the new rows. */
    private void setRefreshing(boolean refreshing) {
        setEditing(refreshing);
    }

    DataSourceTableModel getFilterModel() {
        return ((DataSourceTableModel) this.getModel());
    }
}
