/*
 * Swing panel listing each subbasin of a met model beside its transposition value in a two-column
 * table. It is built for a model whose precipitation method is a StandardProjectStorm and whose
 * subbasins each use a TransposedPrecipMethod. The constructor attaches a name listener and a
 * table synchronizer, builds one row adapter per subbasin, then lays out the name header and
 * table. Model events reach the panel through setText and reload, which queue MetNameUpdater and
 * MetRowsUpdater on the event thread; both skip their work once dispose has set disposed. apply
 * pushes each value in the value column back to the model, looked up by subbasin name.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.HeaderRenderer;
import hms.gui.table.editor.ResultsTable;
import hms.model.data.DataUtil;
import hms.model.met.SubbasinMet;
import hms.model.met.MetModel;
import hms.model.met.gridded.StandardProjectStorm;
import hms.model.met.gridded.TransposedPrecipMethod;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MetPanel extends BasePanel implements Editor {

    /** The model backing the editor */
    protected MetModel model;

    /** The gridded met model */
    protected StandardProjectStorm metModel;

    /** The component model's name */
    protected JLabel nameLabel;

    /** The table */
    protected ResultsTable table;

    /** Handles incoming events */
    private MetNameListener eventHandler;

    /** Synchronizes table with model */
    private MetTableSync updater;

    /** A list of adapted objects */
    private Vector<MetRowAdapter> rows;

    /** Constructor */
    public MetPanel(MetModel m) {
        model = m;
        // The cast throws ClassCastException if the met model's precipitation method is not a
        // StandardProjectStorm.
        metModel = (StandardProjectStorm) model.getPrecipMethod();
        eventHandler = new MetNameListener(this,model);
        updater = new MetTableSync(this,this,model);
        // One MetRowAdapter per subbasin, each reloading this panel when its parameter changes.
        loadRows();
        buildLayout();
    }

    @Override
    public boolean needsSave(NodeType nodeType) {
        if (nodeType.equals(NodeType.MET)) {
            // Only the cached table's modified flag counts, and only for MET nodes; any other node
            // type returns false.
            if (((CachedTableModel) table.getModel()).isModified()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /** Clean up */
    @Override
    public void dispose() {
        if (eventHandler != null) {
            eventHandler.detach();
            // Nulling each helper after release keeps a second dispose call from releasing it
            // again.
            eventHandler = null;
        }
        if (updater != null) {
            updater.dispose();
            updater = null;
        }
        // Rows are disposed before model is cleared, and disposed is set last so queued name and
        // row updates become no-ops.
        clearRows();
        model = null;
        metModel = null;
        disposed = true;
    }

    /** Load the data */
    private void loadRows() {
        rows = new Vector<MetRowAdapter>();
        for (SubbasinMet s : model.getSubbasins()) {
            TransposedPrecipMethod metEvent = (TransposedPrecipMethod) s.getPrecipitation();
            MetRowAdapter row = new MetRowAdapter(this,this,metEvent);
            rows.add(row);
        }
    }

    /** Clears all the rows */
    private void clearRows() {
        // Disposes from a copy of the vector, so the loop never walks rows itself while adapters
        // are torn down; the live vector is emptied afterwards.
        Vector<MetRowAdapter> tempRows = new Vector<MetRowAdapter>();
        tempRows.addAll(rows);
        for (MetRowAdapter row : tempRows) {
            row.dispose();
        }
        rows.clear();
    }

    /** Adds a row adapter for the given subbasin data */
    void addRow(TransposedPrecipMethod metEvent) {
        MetRowAdapter row = new MetRowAdapter(this,this,metEvent);
        rows.add(row);
    }

    /** Removes the row adapter whose name matches the given subbasin data */
    void removeRow(TransposedPrecipMethod metEvent) {
        for (int i=0; i<rows.size(); i++) {
            MetRowAdapter row = rows.get(i);
            // Names are compared with DataUtil's comparator. Only the first match is removed and
            // disposed, and the break stops the loop before the shifted indexes are read.
            if (DataUtil.getComparator().compare(row.getMet().getName(), metEvent.getName()) == 0) {
                rows.remove(row);
                row.dispose();
                row = null;
                break;
            }
        }
    }

    /** Builds the user interface for the met editor */
    public void buildLayout() {
        // The title and the name label share a bold variant of the panel's current font.
        Font baseFont = this.getFont();
        Font boldFont = new Font(baseFont.getName(), Font.BOLD, baseFont.getSize());
        JLabel nameTitle = new JLabel(Messages.get("Met_Name_L"));
        nameTitle.setHorizontalTextPosition(SwingConstants.RIGHT);
        nameTitle.setToolTipText(Messages.get("Met_Name_TT"));
        nameTitle.setFont(boldFont);
        // Here model is still the MetModel field; the local CachedTableModel named model is
        // declared further down and shadows it from there on.
        nameLabel = new JLabel(model.name());
        nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
        nameLabel.setFont(boldFont);
        JPanel namePanel = new JPanel();
        namePanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        namePanel.add(nameTitle);
        namePanel.add(nameLabel);
        // The table is built before the column setup calls, which read columns 0 and 1 of its
        // column model.
        CachedTableModel model = new CachedTableModel(buildRowData(), columnHeaders());
        table = new ResultsTable(model);
        configureColumns(table);
        configureColumnWidths(table);
        configureSelection(table);
        JScrollPane tableScroller = new JScrollPane(table);
        tableScroller.setMinimumSize(new Dimension(80, 80));
        tableScroller.setPreferredSize(new Dimension(160, 120));
        tableScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        tableScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        tableScroller.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        setLayout(new BorderLayout());
        add(namePanel, BorderLayout.NORTH);
        add(tableScroller, BorderLayout.CENTER);
    }

    /** Configure the columns */
    protected void configureColumns(ResultsTable table) {
        TableColumnModel columnModel = table.getColumnModel();
        TableColumn leftColumn = columnModel.getColumn(0);
        AlignedCellRenderer leftRenderer = new AlignedCellRenderer();
        leftRenderer.setHorizontalAlignment(SwingConstants.LEADING);
        leftRenderer.setEditableOnly(true);
        leftColumn.setCellRenderer(leftRenderer);
        leftColumn.setHeaderRenderer(new HeaderRenderer());
        AlignedTextField leftEditor = new AlignedTextField();
        leftColumn.setCellEditor(new ComponentCellEditor(leftEditor));
        TableColumn rightColumn = columnModel.getColumn(1);
        AlignedCellRenderer rightRenderer = new AlignedCellRenderer();
        rightRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        rightColumn.setCellRenderer(rightRenderer);
        rightColumn.setHeaderRenderer(new HeaderRenderer());
        AlignedTextField rightEditor = new AlignedTextField();
        rightColumn.setCellEditor(new ComponentCellEditor(rightEditor));
    }

    /** Configures selection and editability */
    protected void configureSelection(ResultsTable table) {
        // In both branches column 0 (subbasin names) stays read-only; the value column is editable
        // only when the met model permits saving.
        if (model.savePermitted()) {
            table.setCellSelectionEnabled(true);
            CachedTableModel tableModel = (CachedTableModel) table.getModel();
            tableModel.setColumnEditable(false, 0);
            tableModel.setColumnEditable(true, 1);
            table.setSortable(false);
            table.setColumnsResizable(false);
            table.setRowSelectable(false);
        } else {
            table.setCellSelectionEnabled(true);
            CachedTableModel tableModel = (CachedTableModel) table.getModel();
            tableModel.setColumnEditable(false, 0);
            tableModel.setColumnEditable(false, 1);
            table.setSortable(false);
            table.setColumnsResizable(false);
            table.setRowSelectable(false);
        }
    }

    /** Configures column widths */
    protected void configureColumnWidths(ResultsTable table) {
        // Both columns share the same limits, 40 to 300 pixels with 80 preferred, and all columns
        // resize together as the panel width changes.
        table.setSortedColumn(0);
        TableColumnModel columnModel = table.getColumnModel();
        TableColumn leftColumn = columnModel.getColumn(0);
        leftColumn.setMinWidth(40);
        leftColumn.setPreferredWidth(80);
        leftColumn.setMaxWidth(300);
        TableColumn rightColumn = columnModel.getColumn(1);
        rightColumn.setMinWidth(40);
        rightColumn.setPreferredWidth(80);
        rightColumn.setMaxWidth(300);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    }

    /** Builds the row data */
    private Object[][] buildRowData() {
        List<SubbasinMet> list = this.model.getSubbasins();
        Object[][] rowData = new Object[list.size()][2];
        for (int i=0; i < list.size(); i++) {
            SubbasinMet subbasinMet = list.get(i);
            // Each subbasin's precipitation must be a TransposedPrecipMethod or the cast fails.
            // The value cell uses toString even when the value is unset, whereas MetRowsUpdater
            // writes an empty string in that case.
            TransposedPrecipMethod metEvent = (TransposedPrecipMethod) subbasinMet.getPrecipitation();
            rowData[i][0] = metEvent.getName();
            rowData[i][1] = metEvent.getValue().toString();
        }
        return rowData;
    }

    /** Returns the column headers */
    private String[] columnHeaders() {
        String[] headers = new String[2];
        headers[0] = Messages.get("SPS_SubbasinsTab_LeftCol");
        headers[1] = Messages.get("SPS_SubbasinsTab_RightCol");
        return headers;
    }

    /** Writes the table values to the model; false when a value is refused */
    @Override
    public boolean apply() {
        // This local count shadows the rows field that holds the adapters.
        int rows = table.getRowCount();
        table.setEditable(true);
        boolean noChanges = true;
        int selectedCol = 0;
        CachedTableModel tableModel = (CachedTableModel) table.getModel();
        for (int i=0; i<rows; i++) {
            // Column 0 holds the subbasin name, used to look the subbasin up in the model; column
            // 1 holds the text handed to setTransposition.
            String subbasin = (String) tableModel.getValueAt(i,selectedCol);
            TransposedPrecipMethod metBox = (TransposedPrecipMethod)
                model.getSubbasin(subbasin).getPrecipitation();
            int dialogResult =
                metBox.setTransposition((String) tableModel.getValueAt(i,1));
            // Any nonzero result from setTransposition marks the whole apply as failed, but the
            // loop still goes on to write the remaining rows.
            if (dialogResult != 0) {
                noChanges = false;
            }
        }
        return noChanges;
    }

    @Override
    public void setText(String text) {
        // The label change runs later on the event thread via MetNameUpdater.
        SwingUtilities.invokeLater(new MetNameUpdater(this, text));
    }

    @Override
    public void reload() {
        // The subbasin list is copied now, so the queued MetRowsUpdater works from this snapshot
        // even if the model's list changes before it runs.
        Vector<SubbasinMet> subbasins = new Vector<SubbasinMet>(model.getSubbasins());
        SwingUtilities.invokeLater(new MetRowsUpdater(this, subbasins));
    }
}
