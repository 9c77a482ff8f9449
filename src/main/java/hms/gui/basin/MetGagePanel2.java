/*
 * Panel that lists every precipitation gage in the global data store and lets the user choose
 * which ones belong to the met model's gage context. For each gage the user sets Include and
 * Daily, plus an Index column when the compute settings enable it. The table's CachedTableModel is
 * filled from the store. apply writes the choices back by creating, retyping or removing gages in
 * the context. Listeners are attached in the constructor and detached in dispose. The label, table
 * and panel refreshes are queued on the Swing event thread, and the queued tasks check disposed
 * before they touch the panel.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ComboBoxEditor;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.HeaderRenderer;
import hms.gui.table.editor.ResultsTable;
import hms.model.data.DataSeriesModel;
import hms.model.data.ComputationCategory;
import hms.model.data.DataContext;
import hms.model.data.DataStore;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.met.MetModel;
import hms.model.met.gridded.ComputeOptions;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * <pre/>
 * Description: GUI to display and select inverse gage.
 * </pre>
 */
public class MetGagePanel2 extends BasePanel implements Editable, TableModelListener {

    /**
     * the met model
     */
    protected MetModel metStation;

    /**
     * the gage data
     */
    protected DataContext gageDataStore;

    /**
     * the met settings used by this model
     */
    protected ComputeOptions metSettings;

    /**
     * Label that identifies the name of this Met model.
     */
    protected JLabel nameLabel;

    /**
     * Table that lists gage choices.
     */
    protected ResultsTable gageTable;

    /**
     * Scroll pane around table.
     */
    protected JScrollPane scrollPane;

    /**
     * Watches the met model for events.
     */
    private MetNameListener metListener;

    /**
     * Settings listener used to receive settings change events.
     */
    private SettingsListener2 settingsListener;

    /**
     * The list listener receives added/removed events from the gage data store.
     */
    private GageListListener gageListListener;

    /**
     * Data store listener receives changes in the state of paired data objects.
     */
    private DataStoreListener dataListener;

    /**
     * The fields have to be set before buildLayout, which reads metStation and metSettings.
     */
    public MetGagePanel2(MetModel model) {

        metStation = model;
        gageDataStore = metStation.getGageContext();
        // This cast assumes the model's settings are ComputeOptions; any other type throws
        // ClassCastException.
        metSettings = (ComputeOptions) metStation.getSettings();

        // Register for model events of interest
        metListener = new MetNameListener(this, metStation);
        // apply replaces these two listeners with new instances, and dispose drops all four.
        settingsListener = new SettingsListener2(this, this, metSettings);
        gageListListener = new GageListListener(this, this, DataStore.getGageData());
        dataListener = new DataStoreListener(this, this, gageDataStore);

        buildLayout();
    }

    /**
     * Determines if the component is legal for the current type.
     */
    @Override
    public boolean needsSave(NodeType type) {

        // Only the MET node type can need saving. The check reads whichever table model is
        // current, which TableRefreshTask may have swapped in.
        if (type.equals(NodeType.MET)) {
            if (((CachedTableModel) gageTable.getModel()).isModified()) {

                return true;
            }
        }
        return false;
    }

    /**
     * Release resources associated with this panel.
     */
    @Override
    public void dispose() {

        // Each listener is set to null after detaching, so a second call to dispose, or one made
        // after apply has removed a listener, skips it.
        if (metListener != null) {
            metListener.detach();
            metListener = null;
        }
        if (settingsListener != null) {
            settingsListener.unregister();
            settingsListener = null;
        }
        if (gageListListener != null) {
            gageListListener.detach();
            gageListListener = null;
        }
        if (dataListener != null) {
            dataListener.unregister();
            dataListener = null;
        }

        // Free supportive object references
        metStation = null;
        // After these are cleared, buildTableData and configureEditability would throw if they
        // ran, which is why the queued tasks test disposed first.
        gageDataStore = null;
        metSettings = null;

        // Signal disposal
        disposed = true;
    }

    /**
     * Builds the layout of the GUI components.
     */
    public void buildLayout() {

        // DETERMINE FONT PROPERTIES TO POSSIBLY LATER MODIFY
        Font propFont = getFont();
        // Bold variant of the panel font, keeping its name and size.
        Font propFontBold = new Font(propFont.getName(), Font.BOLD, propFont.getSize());

        // CREATE COMPONENTS
        // metNameLabel, instanceName
        JLabel metNameLabel = new JLabel(Messages.getString("Met_Name_L"));
        metNameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        metNameLabel.setToolTipText(Messages.getString("Met_Name_TT"));
        metNameLabel.setFont(propFontBold);

        // name label
        nameLabel = new JLabel(metStation.name());
        nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
        nameLabel.setFont(propFontBold);
        
        // CREATE CONTAINER
        // name grouped by, numbers table
        JPanel namePanel = new JPanel();
        namePanel.setLayout(new FlowLayout(FlowLayout.LEADING));
        namePanel.add(metNameLabel);
        namePanel.add(nameLabel);

        // CREATE AND CONFIGURE TABLE
        CachedTableModel model = new CachedTableModel(buildTableData(), buildColumnNames());

        // The same steps are repeated in TableRefreshTask: editors, then widths, then editability.
        gageTable = new ResultsTable(model);
        configureColumnEditors(gageTable);
        configureColumnWidths(gageTable);
        configureEditability(gageTable);

        // register listener to handle event
        model.addTableModelListener(this);

        scrollPane = new JScrollPane(gageTable);
        // A four-column table gets a minimum width of 160 and a preferred width of 320; a
        // three-column table gets 120 and 240.
        scrollPane.setMinimumSize(new Dimension(model.getColumnCount() > 3 ? 160 : 120, 80));
        scrollPane.setPreferredSize(new Dimension(model.getColumnCount() > 3 ? 320 : 240, 120));
        // There is no horizontal scrolling; configureColumnWidths leaves the columns resizing to
        // fit the width.
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        // CREATE CONTAINER
        // inverse distance panel
        setLayout(new BorderLayout());
        add(namePanel, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * Constructs and returns the table data.
     */
    final Object[][] buildTableData() {
        // Lists every precipitation gage in the global store, not only those in this model's
        // context, and sorts them by name so row order is stable across refreshes.
        List gageList = DataStore.getGageData().getGages(GageType.PRECIP_GAGE);
        Collections.sort(gageList, DataEntry.byName());

        Object[][] gageData;

        // The row width must match buildColumnNames: 4 columns with the index enabled, otherwise
        // 3.
        if (metSettings.isIndexEnabled()) {
            gageData = new Object[gageList.size()][4];
        } else {
            gageData = new Object[gageList.size()][3];
        }

        for (int i = 0; i < gageList.size(); i++) {
            DataEntry g = (DataEntry) gageList.get(i);

            gageData[i][0] = g.getName();

            // A gage found in this model's context shows Include Yes, and Daily shows Yes only if
            // its kind is DAILY. A gage not found shows Include No and an empty Daily.
            DataSeriesModel pd = gageDataStore.findGage(g.getName());
            if (pd != null) {
                gageData[i][1] = Messages.getString("Inverse_Gage_Yes");

                if (pd.getKind().equals(ComputationCategory.DAILY)) {
                    gageData[i][2] = Messages.getString("Inverse_Gage_Yes");
                } else {
                    gageData[i][2] = Messages.getString("Inverse_Gage_No");
                }

                if (metSettings.isIndexEnabled()) {
                    // An undefined index is shown as an empty cell.
                    if (pd.getIndex().isDefined()) {
                        gageData[i][3] = pd.getIndex().toString();
                    } else {
                        gageData[i][3] = "";
                    }
                }
            } else {
                gageData[i][1] = Messages.getString("Inverse_Gage_No");
                // The empty Daily value is replaced with "No" by tableChanged when the user
                // switches Include to Yes.
                gageData[i][2] = "";

                if (metSettings.isIndexEnabled()) {
                    gageData[i][3] = "";
                }
            }
        }
        return gageData;
    }

    /**
     * Constructs and returns the column titles.
     */
    final String[] buildColumnNames() {
        String[] columnNames;

        // build column titles
        if (metSettings.isIndexEnabled()) {
            columnNames = new String[4];
        } else {
            columnNames = new String[3];
        }

        columnNames[0] = Messages.getString("Inverse_Gage_GageName_L");
        columnNames[1] = Messages.getString("Inverse_Gage_Include_L");
        columnNames[2] = Messages.getString("Inverse_Gage_DailyGage_L");

        if (metSettings.isIndexEnabled()) {
            // Unit system 1 appends the US index label; any other value appends the SI label.
            if (metStation.getUnitSystem() == 1) {
                columnNames[3] = Messages.getString("Inverse_Gage_Index_L") + " (" + Messages.getString("Inverse_Gage_Index_US") + ")";
            } else {
                columnNames[3] = Messages.getString("Inverse_Gage_Index_L") + " (" + Messages.getString("Inverse_Gage_Index_SI") + ")";
            }
        }

        return columnNames;
    }

    /**
     * Allow the settings listener object to signal the need to refresh table labels using this deferred approach.
     */
    protected void scheduleTableRefresh() {
        // Deferred with invokeLater so the table is rebuilt on the event thread after the current
        // event finishes.
        SwingUtilities.invokeLater(new TableRefreshTask(this, this));
    }

    /**
     * When columns autoResize mode is off, need to set the desired sizes.
     */
    protected void configureColumnWidths(ResultsTable table) {

        // Widths are set while auto-resize is off, and all-columns resizing is restored at the
        // end.
        table.setDefaultResizeMode(JTable.AUTO_RESIZE_OFF);
        TableColumnModel columnModel = table.getColumnModel();

        TableColumn tc;

        // Each column, including the optional index column, gets a minimum of 40, a preferred
        // width of 80 and a maximum of 300.
        tc = columnModel.getColumn(0);
        tc.setMinWidth(40);
        tc.setPreferredWidth(80);
        tc.setMaxWidth(300);

        tc = columnModel.getColumn(1);
        tc.setMinWidth(40);
        tc.setPreferredWidth(80);
        tc.setMaxWidth(300);

        tc = columnModel.getColumn(2);
        tc.setMinWidth(40);
        tc.setPreferredWidth(80);
        tc.setMaxWidth(300);

        if (table.getColumnCount() > 3) {
            tc = columnModel.getColumn(3);
            tc.setMinWidth(40);
            tc.setPreferredWidth(80);
            tc.setMaxWidth(300);
        }

        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    }

    /**
     * Configure column editors.
     */
    protected void configureColumnEditors(ResultsTable table) {

        TableColumnModel columnModel = table.getColumnModel();

        // column0 - gage name

        TableColumn tableColumn = columnModel.getColumn(0);

        // The name column gets a text editor, but configureEditability always makes this column
        // non-editable.
        AlignedCellRenderer cellRenderer = new AlignedCellRenderer();
        cellRenderer.setHorizontalAlignment(SwingConstants.LEADING);
        cellRenderer.setEditableOnly(true);
        tableColumn.setCellRenderer(cellRenderer);
        tableColumn.setHeaderRenderer(new HeaderRenderer());

        // configure table cell editor
        AlignedTextField field = new AlignedTextField();
        tableColumn.setCellEditor(new ComponentCellEditor(field));

        // column1 - include

        Vector include = new Vector<>();
        // Include offers only Yes and No, matching the strings that apply and tableChanged compare
        // against.
        include.add(Messages.getString("Inverse_Gage_Yes"));
        include.add(Messages.getString("Inverse_Gage_No"));

        tableColumn = columnModel.getColumn(1);

        cellRenderer = new AlignedCellRenderer();
        cellRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        tableColumn.setCellRenderer(cellRenderer);
        tableColumn.setHeaderRenderer(new HeaderRenderer());

        ComboBoxEditor editor = new ComboBoxEditor<String>();
        editor.setModel(new DefaultComboBoxModel<>(include));
        tableColumn.setCellEditor(new ComponentCellEditor(editor));

        // column2 - daily

        Vector tmp = new Vector();
        tmp.add(Messages.getString("Inverse_Gage_Yes"));
        tmp.add(Messages.getString("Inverse_Gage_No"));

        tableColumn = columnModel.getColumn(2);

        cellRenderer = new AlignedCellRenderer();
        cellRenderer.setEditableOnly(true);
        cellRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        tableColumn.setCellRenderer(cellRenderer);
        tableColumn.setHeaderRenderer(new HeaderRenderer());

        editor = new ComboBoxEditor<String>();
        editor.setModel(new DefaultComboBoxModel<String>(tmp));
        tableColumn.setCellEditor(new ComponentCellEditor(editor));

        // column3 - index (optional)

        if (table.getColumnCount() > 3) {
            tableColumn = columnModel.getColumn(3);

            cellRenderer = new AlignedCellRenderer();
            cellRenderer.setEditableOnly(true);
            cellRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
            tableColumn.setCellRenderer(cellRenderer);
            tableColumn.setHeaderRenderer(new HeaderRenderer());

            field = new AlignedTextField();
            tableColumn.setCellEditor(new ComponentCellEditor(field));
        }
    }

    /**
     * Configure which cells may be edited.
     */
    protected void configureEditability(ResultsTable table) {
        // When saving is permitted, Include, Daily and Index are editable and the name is not.
        // Rows, whose count is fixed, cannot be inserted, filled or deleted.
        if (metStation.savePermitted()) {
            table.setCellSelectionEnabled(true);

            CachedTableModel model = (CachedTableModel) table.getModel();

            model.setColumnEditable(false, 0);
            model.setColumnEditable(true, 1);
            model.setColumnEditable(true, 2);

            if (model.getColumnCount() > 3) {
                model.setColumnEditable(true, 3);
            }
            table.setInsertRowsAllowed(false);
            table.setFillAllowed(false);
            table.setDeleteRowsAllowed(false);

            // Loops over the rows of the table argument's model, which on a refresh may differ from
            // gageTable.
            for (int i = 0; i < model.getRowCount(); i++) {
                // Rows whose Include is "No" have Daily and Index locked cell by cell;
                // tableChanged unlocks them when Include becomes Yes.
                if (((String) model.getValueAt(i, 1)).compareTo(Messages.getString("Inverse_Gage_No")) == 0) {
                    model.setCellEditable(false, i, 2);
                    if (table.getColumnCount() > 3) {
                        model.setCellEditable(false, i, 3);
                    }
                }
            }
        } else {
            // Read-only mode: every column is locked, but cells can still be selected.
            table.setCellSelectionEnabled(true);

            CachedTableModel model = (CachedTableModel) table.getModel();

            model.setColumnEditable(false, 0);
            model.setColumnEditable(false, 1);
            model.setColumnEditable(false, 2);

            if (model.getColumnCount() > 3) {
                model.setColumnEditable(false, 3);
            }
            table.setInsertRowsAllowed(false);
            table.setFillAllowed(false);
            table.setDeleteRowsAllowed(false);
        }
    }

    /**
     * Apply changes from this panel to the model.
     */
    @Override
    public boolean apply() {

        // remove listeners to avoid unnecessary activity
        // while bulk settings applied
        if (settingsListener != null) {
            // Both listeners are removed for the bulk update and replaced with new instances at
            // the end; apply always returns true.
            settingsListener.unregister();
            settingsListener = null;
        }
        if (dataListener != null) {
            dataListener.unregister();
            dataListener = null;
        }

        // Since rows cannot be inserted or deleted, this count matches the number of gages the
        // table was built from.
        int rowNum = gageTable.getRowCount();
        gageTable.commitEdits(true);

        CachedTableModel model = (CachedTableModel) gageTable.getModel();
        String gageName;
        String include;
        String daily;
        DataSeriesModel pd;

        // get gage station names from table and create an inverse gage storm paired data
        // for each station
        for (int i = 0; i < rowNum; i++) {
            gageName = (String) model.getValueAt(i, 0);

            pd = gageDataStore.findGage(gageName);

            include = (String) model.getValueAt(i, 1);

            // With Include Yes, a gage missing from the context is created with its kind taken
            // from Daily. An existing gage whose kind disagrees with Daily is removed and
            // recreated, so a RECORDING gage with Daily set to Yes becomes DAILY. With Include No,
            // any existing gage is removed.
            if (include.compareTo(Messages.getString("Inverse_Gage_Yes")) == 0) {
                daily = (String) model.getValueAt(i, 2);

                if (pd == null) {
                    // Any Daily value other than Yes, including an empty string, creates a
                    // RECORDING gage.
                    if (daily.compareTo(Messages.getString("Inverse_Gage_Yes")) == 0) {
                        pd = gageDataStore.getOrCreateGage(gageName, ComputationCategory.DAILY);
                    } else {
                        pd = gageDataStore.getOrCreateGage(gageName, ComputationCategory.RECORDING);
                    }
                } else {
                    // determine if daily flag changed
                    if (pd.getKind().equals(ComputationCategory.RECORDING) && daily.compareTo(Messages.getString("Inverse_Gage_Yes")) == 0) {
                        gageDataStore.removeGage(gageName);
                        pd = gageDataStore.getOrCreateGage(gageName, ComputationCategory.DAILY);
                    } else if (pd.getKind().equals(ComputationCategory.DAILY) && daily.compareTo(Messages.getString("Inverse_Gage_No")) == 0) {
                        gageDataStore.removeGage(gageName);
                        pd = gageDataStore.getOrCreateGage(gageName, ComputationCategory.RECORDING);
                    }
                }
                // The Index text is passed to each included gage, but only when the index column
                // exists.
                if (pd != null) {
                    if (model.getColumnCount() > 3) {
                        pd.notifyDescriptionChanged((String) model.getValueAt(i, 3));
                    }
                }
            } else if (pd != null) {
                gageDataStore.removeGage(gageName);
            }
        }

        // reinstall listeners
        settingsListener = new SettingsListener2(this, this, metSettings);
        dataListener = new DataStoreListener(this, this, gageDataStore);

        return true;
    }

    /**
     * Description: Update station name used in the control panel.
     */
    @Override
    public void setText(String text) {
        // The label update is queued on the event thread; the task does nothing if the panel has
        // been disposed by then.
        SwingUtilities.invokeLater(new StatusTextTask(this, text));
    }

    /**
     * Refresh the whole panel.
     */
    @Override
    public void reload() {
        SwingUtilities.invokeLater(new PanelRefreshTask(this));
    }

    /**
     * This method listens for modifications to the Include column.
     */
    @Override
    public void tableChanged(TableModelEvent tme) {
        // only care about updates and only if updating Include column
        if ((tme.getType() == TableModelEvent.UPDATE) && (tme.getColumn() == 1)) {
            int firstRow = tme.getFirstRow();
            int lastRow = tme.getLastRow();

            CachedTableModel model = (CachedTableModel) gageTable.getModel();

            // set editability

            for (int i = firstRow; i <= lastRow; i++) {
                // Include Yes unlocks Daily and Index and fills an empty Daily with "No", matching
                // the RECORDING default in apply. Any other value locks both.
                if (((String) model.getValueAt(i, 1)).compareTo(Messages.getString("Inverse_Gage_Yes")) == 0) {
                    model.setCellEditable(true, i, 2);
                    if (((String) model.getValueAt(i, 2)).length() == 0) {
                        model.setValueAt(Messages.getString("Inverse_Gage_No"), i, 2);
                    }

                    if (model.getColumnCount() > 3) {
                        model.setCellEditable(true, i, 3);
                    }
                } else {
                    model.setCellEditable(false, i, 2);

                    if (model.getColumnCount() > 3) {
                        model.setCellEditable(false, i, 3);
                    }
                }
            }
        }
    }
}
