/*
 * Edits frequency storm depths for one subbasin station as a two-column table of duration label
 * and depth, one row per entry of FrequencyHypotheticalMethod.DURATIONS_MINUTES. Three listeners
 * tie it to the model: met model events refresh values and headers, method state changes recompute
 * which depth cells are editable, and record depth changes reload the values. refreshValues fills
 * the table on the event thread, and apply parses the table text back into depths on the record.
 * dispose detaches all three listeners and sets disposed, which a queued refresh checks before it
 * runs.
 */
package hms.gui.basin;

import hec.heclib.util.HecDoubleArray;
import hms.Messages;
import hms.NodeType;
import hms.ParameterValue;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.HeaderRenderer;
import hms.gui.table.editor.ResultsTable;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetModel;
import hms.model.met.gridded.EventRecord;
import hms.model.met.gridded.FrequencyHypotheticalMethod;
import hms.util.NumberUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.Arrays;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SubbasinFrequencyPanel extends BasePanel {

    /**
     * Class logger
     */
    final static Logger logger = Logger.getLogger(SubbasinFrequencyPanel.class.getName());

    /**
     * The met model whose precipitation method and named station supply the method and record
     * fields below.
     */
    protected MetModel subbasin;
    protected FrequencyHypotheticalMethod model;
    protected EventRecord metRecord;
    protected ResultsTable table;
    protected JScrollPane scrollPane;

    private EditStateListener modelListener;
    private FrequencyDataListener dataListener;
    private SubbasinPanelListener panelListener;

    public SubbasinFrequencyPanel(MetModel subbasin, String name) {
        this.subbasin = subbasin;
        // The casts assume the precipitation method is frequency-based and the station's
        // precipitation is an EventRecord; otherwise the constructor throws ClassCastException.
        model = (FrequencyHypotheticalMethod) this.subbasin.getPrecipMethod();
        metRecord = (EventRecord) this.subbasin.getStation(name).getPrecipitation();

        // listeners
        panelListener = new SubbasinPanelListener(this, this.subbasin);
        modelListener = new EditStateListener(this, model);
        dataListener = new FrequencyDataListener(this, metRecord);

        buildUi();
    }

    @Override
    public boolean needsSave(NodeType nodeType) {
        // Only met nodes can need saving, and only when the cached table model reports a
        // modification.
        return nodeType.equals(NodeType.MET) &&
                ((CachedTableModel) table.getModel()).isModified();
    }

    @Override
    public void dispose() {
        // Each listener is detached at most once; the null checks make repeated dispose calls
        // harmless.
        if (panelListener != null) {
            panelListener.detach();
            panelListener = null;
        }
        if (modelListener != null) {
            modelListener.detach();
            modelListener = null;
        }
        if (dataListener != null) {
            dataListener.detach();
            dataListener = null;
        }
        subbasin = null;
        model = null;
        metRecord = null;
        // Set last, after the references are cleared; a refresh already queued on the event thread
        // sees it and returns early.
        disposed = true;
    }

    public void buildUi() {
        Font font = getFont();
        Font labelFont = new Font(font.getName(), Font.BOLD, font.getSize());

        // components
        JLabel nameLabel = new JLabel(Messages.getText("Met_Subbasin_Name_L"));
        nameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        nameLabel.setToolTipText(Messages.getText("Met_Subbasin_Name_TT"));
        nameLabel.setFont(labelFont);

        JLabel valueLabel = new JLabel(metRecord.getName());
        valueLabel.setHorizontalAlignment(SwingConstants.LEADING);
        valueLabel.setFont(labelFont);

        // header panel
        JPanel headerPanel = new JPanel();
        headerPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        headerPanel.add(nameLabel);
        headerPanel.add(valueLabel);

        // table (columns receive separate renderers)
        CachedTableModel tableModel = new CachedTableModel(buildTableData(), buildHeaders());
        table = new ResultsTable(tableModel);
        // updateEditableCells reads the table field, so it must come after the assignment;
        // refreshValues only queues work, and the queued run fills the cells after buildUi has
        // finished.
        updateEditableCells();
        configureColumns(table);
        configureTable(table);
        applyPermissions(table);
        refreshValues();
        scrollPane = new JScrollPane(table);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        setLayout(new BorderLayout());
        add(headerPanel, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Provide the table rows of duration labels and depths.
     *
     * @return array of row data
     */
    private Object[][] buildTableData() {
        // Depths are paired with durations by index alone: row i shows duration i and the record's
        // depth at index i.
        HecDoubleArray depthValues = metRecord.getDepthValues();

        Object[][] rowData = new Object[FrequencyHypotheticalMethod.DURATIONS_MINUTES.length][2];
        for (int i = 0; i < FrequencyHypotheticalMethod.DURATIONS_MINUTES.length; i++) {
            int duration = FrequencyHypotheticalMethod.DURATIONS_MINUTES[i];
            rowData[i][0] = durationLabel(duration);
            rowData[i][1] = NumberUtils.formatHecDouble(depthValues.value(i));
        }
        return rowData;
    }

    private String durationLabel(int duration) {
        // binarySearch needs DURATIONS_MINUTES sorted ascending; this method is only called with
        // values taken from that array, so the search finds a match, and its index picks the label
        // from FrequencyPanel.depthLabels.
        int durationIndex = Arrays.binarySearch(FrequencyHypotheticalMethod.DURATIONS_MINUTES, duration);
        return FrequencyPanel.depthLabels[durationIndex];
    }

    /**
     * Provide column headers.
     *
     * @return array of column header strings
     */
    private String[] buildHeaders() {
        String[] colNames = new String[2];
        colNames[0] = Messages.getText("FreqSubbasin_DurationHeader");
        // US customary units
        if (model.getUnitSystem() == 1) {
            colNames[1] = Messages.getText("FreqSubbasin_DepthHeader_US");
        } else {
            colNames[1] = Messages.getText("FreqSubbasin_DepthHeader_SI");
        }

        return colNames;
    }

    /**
     * Update the column headers to match the current precipitation value units.
     */
    protected void refreshHeaders() {
        // Headers are built on the calling thread and applied on the event thread; only the header
        // values change, so each column keeps its header renderer.
        final String[] colNames = buildHeaders();
        SwingUtilities.invokeLater(() -> {
            TableColumnModel columnModel = table.getColumnModel();
            columnModel.getColumn(0).setHeaderValue(colNames[0]);
            columnModel.getColumn(1).setHeaderValue(colNames[1]);
            repaint();
        });
    }

    /**
     * Configure table options prior to population.
     *
     * @param table the reference table
     */
    protected void configureTable(ResultsTable table) {
        table.applySortMode(0);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    }

    /**
     * Set column widths, alignments and editors prior to population.
     *
     * @param table the reference table
     */
    protected void configureColumns(ResultsTable table) {
        TableColumnModel columnModel = table.getColumnModel();

        // Column 0 holds duration labels and column 1 holds depth text; each column gets its own
        // renderer, header renderer and text field editor.
        TableColumn leftCol = columnModel.getColumn(0);
        AlignedCellRenderer leftRen = new AlignedCellRenderer();
        leftRen.setHorizontalAlignment(SwingConstants.LEADING);
        leftRen.setEditableOnly(true);
        leftCol.setCellRenderer(leftRen);
        leftCol.setHeaderRenderer(new HeaderRenderer());
        AlignedTextField leftEdit = new AlignedTextField();
        leftCol.setCellEditor(new ComponentCellEditor(leftEdit));

        TableColumn rightCol = columnModel.getColumn(1);
        AlignedCellRenderer rightRen = new AlignedCellRenderer();
        rightRen.setHorizontalAlignment(SwingConstants.TRAILING);
        rightRen.setEditableOnly(true);
        rightCol.setCellRenderer(rightRen);
        rightCol.setHeaderRenderer(new HeaderRenderer());

        AlignedTextField rightEdit = new AlignedTextField();
        rightCol.setCellEditor(new ComponentCellEditor(rightEdit));
    }

    /**
     * Configure editable cells and selection modes.
     *
     * @param table the reference table
     */
    protected void applyPermissions(ResultsTable table) {
        CachedTableModel model1;
        // Both branches enable cell selection and disable row operations and differ only in the
        // column edit flags; with save permission, column 1 is editable unless the method uses a
        // uniform depth-duration curve.
        if (subbasin.savePermitted()) {
            table.setCellSelectionEnabled(true);

            model1 = (CachedTableModel) table.getModel();
            model1.setEditable(false, 0);
            model1.setEditable(!model.isUniformDepthDuration(), 1);

            // disable row operations
            table.setInsertRowEnabled(false);
            table.setAppendRowEnabled(false);
            table.setDeleteRowEnabled(false);
        } else {
            // disable all editing
            table.setCellSelectionEnabled(true);

            model1 = (CachedTableModel) table.getModel();
            model1.setEditable(false, 0);
            model1.setEditable(false, 1);

            // disable row operations
            table.setInsertRowEnabled(false);
            table.setAppendRowEnabled(false);
            table.setDeleteRowEnabled(false);
        }
    }

    /**
     * Update editable frequency cells according to the model parameters.
     */
    final void updateEditableCells() {
        CachedTableModel tableModel = (CachedTableModel) table.getModel();

        // clear any previous editable settings
        for (int i = 0; i < 15; i++) {
            tableModel.setEditable(false, i, 1);
        }

        int lastDuration = durationIndex(model.getTotalDuration().getMinutes());
        for (int i = 0; i <= lastDuration; i++) {
            tableModel.setEditable(true, i, 1);
        }

        int firstDepth = depthIndex(model.getTimeInterval().getMinutes());
        for (int i = 0; i < firstDepth; i++) {
            tableModel.setEditable(false, i, 1);
        }

        table.repaint();
    }

    @Override
    public boolean apply() {
        // detach the data listener while depths are written
        if (dataListener != null) {
            dataListener.detach();
            dataListener = null;
        }
        boolean result = true;
        // Ends any active cell edit before the cell text is read below.
        table.stopEditing(true);
        CachedTableModel tableModel = (CachedTableModel) table.getModel();
        int rowCount = tableModel.getRowCount();
        // One depth per table row; because row operations are disabled, the row count equals the
        // length of DURATIONS_MINUTES and index i names the same duration in both.
        HecDoubleArray depthValues = new HecDoubleArray(rowCount);
        ParameterValue depthParam = new ParameterValue();
        for (int i = 0; i < rowCount; i++) {
            // Each row starts at this fixed constant and keeps it when the cell text parses to no
            // set value.
            depthValues.set(i, -3.4028234663852886E38);
            // The project settings version is passed to parse and is read again for every row.
            int version = ProjectDataRegistry.getSettings().getVersion();
            depthParam.parse((String) tableModel.getValueAt(i, 1), version);
            if (depthParam.isSet()) {
                depthValues.set(i, depthParam.getValue().value());
            }
        }

        // Every value, set or not, is written to the record under its duration in minutes.
        for (int i = 0; i < depthValues.numberElements(); i++) {
            int duration = FrequencyHypotheticalMethod.DURATIONS_MINUTES[i];
            metRecord.setDepth(duration, depthValues.element(i));
        }

        // restore data listener
        dataListener = new FrequencyDataListener(this, metRecord);
        // result is never changed, so apply always returns true.
        return result;
    }

    @Override
    public void reload() {
        refreshValues();
    }

    /**
     * Update the values in the precipitation table to match the model.
     */
    public void refreshValues() {
        // The depths are read on the calling thread and the table is changed later on the event
        // thread; the disposed check stops the queued run after dispose has cleared model and
        // metRecord.
        final HecDoubleArray depthValues = metRecord.getDepthValues();
        SwingUtilities.invokeLater(() -> {
            if (disposed) return;
            int lastDuration = durationIndex(model.getTotalDuration().getMinutes());
            int firstDepth = depthIndex(model.getTimeInterval().getMinutes());
            table.stopEditing(true);
            CachedTableModel tableModel = (CachedTableModel) table.getModel();
            for (int i = 0; i < depthValues.numberElements(); i++) {
                // A row shows its depth only when the method isn't uniform, the value is defined
                // and positive, and the row lies from firstDepth to lastDuration; every other row
                // is blanked. Example: total duration 360 and interval 60 give rows 4 to 7.
                if (!model.isUniformDepthDuration()
                        && depthValues.element(i).isDefined()
                        && depthValues.element(i).value() > 0
                        && i >= firstDepth && i <= lastDuration) {
                    String s = NumberUtils.formatHecDouble(depthValues.element(i));
                    tableModel.setValueAt(s, i, 1);
                    // The cached copy is set to the same text as the shown value, keeping the two
                    // in step.
                    tableModel.setCachedValue(s, i, 1);
                } else {
                    tableModel.setValueAt("", i, 1);
                    tableModel.setCachedValue("", i, 1);
                }
            }
        });
    }

    /**
     * Convert the selected duration to an index in the meteorological depth
     * set.
     *
     * @param duration the total duration in minutes
     * @return the table row index corresponding to the duration
     */
    private static int durationIndex(int duration) {
        final int durationIndex;
        // Example: 1440 minutes gives row 9. A duration not listed gives 0, which limits the
        // editable and shown rows to row 0 at most.
        switch (duration) {
            case 60:
                durationIndex = 4;
                break;
            case 120:
                durationIndex = 5;
                break;
            case 180:
                durationIndex = 6;
                break;
            case 360:
                durationIndex = 7;
                break;
            case 720:
                durationIndex = 8;
                break;
            case 1440:
                durationIndex = 9;
                break;
            case 2880:
                durationIndex = 10;
                break;
            case 4320:
                durationIndex = 11;
                break;
            case 5760:
                durationIndex = 12;
                break;
            case 10080:
                durationIndex = 13;
                break;
            case 14400:
                durationIndex = 14;
                break;
            default:
                durationIndex = 0;
        }
        return durationIndex;
    }

    /**
     * Convert the time interval to the first editable row index.
     *
     * @param interval the time interval in minutes
     * @return the first editable table row index
     */
    private static int depthIndex(int interval) {
        final int depthIndex;
        // Any interval not listed, such as 360 minutes, falls to the default of 7.
        switch (interval) {
            case 5:
                depthIndex = 0;
                break;
            case 10:
                depthIndex = 1;
                break;
            case 15:
                depthIndex = 2;
                break;
            case 30:
                depthIndex = 3;
                break;
            case 60:
                depthIndex = 4;
                break;
            case 120:
                depthIndex = 5;
                break;
            case 180:
                depthIndex = 6;
                break;
            default:
                depthIndex = 7;
        }
        return depthIndex;
    }

}
