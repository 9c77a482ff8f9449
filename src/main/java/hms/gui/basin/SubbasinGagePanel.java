/*
 * Shows and edits, for one met model, which precipitation gage and optional total depth each
 * subbasin uses, in a table with one row per subbasin. The constructor creates four listener
 * objects tied to the model, its precipitation method and the gage data store, builds one
 * SubbasinRow per station, and then lays out the label and table. The table takes its contents
 * from buildTableData rather than from the rows. apply writes the table back into each subbasin's
 * precipitation object. The setText, reload and update methods hand Runnables to the Swing event
 * thread. dispose releases the listeners and rows and sets the disposed flag that SetTextRunnable
 * checks.
 */
package hms.gui.basin;

import hms.NodeType;
import hms.Messages;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ComboBoxEditor;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.HeaderRenderer;
import hms.gui.table.editor.ResultsTable;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.met.GageRecordComparator;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.met.gridded.SpecifiedAverageMethod;
import hms.model.met.gridded.SpecifiedAveragePrecip;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.Collections;
import java.util.Iterator;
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
import javax.swing.table.TableColumn;

/**
 * Panel for assigning precipitation gages and depths to subbasins.
 *  
 */
public class SubbasinGagePanel extends BasePanel implements Editable {
    /**
     * The met model whose stations become table rows; dispose sets it to null.
     */
    protected MetModel model;

    /**
     * The model's precipitation method; its isDepthSpecified flag decides whether the table has a
     * third, depth column.
     */
    protected SpecifiedAverageMethod metOptions;

    /**
     * Holds the model name; SetTextRunnable changes it on the event thread.
     */
    protected JLabel nameLabel;

    protected ResultsTable gageTable;

    protected JScrollPane tableScroll;

    private MetNameListener modelListener;

    private RowSyncListener rowSync;

    private ParamWatcher paramWatcher;

    private DataWatcher dataWatcher;

    /**
     * One SubbasinRow per station, filled by loadSubbasins and addSubbasin and emptied by
     * disposeSubbasins.
     */
    private Vector<SubbasinRow> subbasinRows;

    /**
     * Construct a model panel.
     */
    public SubbasinGagePanel(MetModel model) {
        super();
        this.model = model;
        // The cast requires the model's precipitation method to be a SpecifiedAverageMethod; any
        // other kind throws ClassCastException here.
        this.metOptions = (SpecifiedAverageMethod) this.model.getPrecipMethod();
        modelListener = new MetNameListener(this, this.model);

        rowSync = new RowSyncListener(this, this, this.model);
        paramWatcher = new ParamWatcher(this, this, metOptions);
        dataWatcher = new DataWatcher(this, this, DataStore.getGageData());

        // The rows must exist before layout, but the table itself is filled by buildTableData,
        // which reads the model's stations directly.
        loadSubbasins();

        initLayout();
    }

    private void loadSubbasins() {
        subbasinRows = new Vector<SubbasinRow>();
        Iterator<SubbasinMet> iter = model.listStations().iterator();
        for (; iter.hasNext();) {
            SubbasinMet temp = iter.next();

            // Each station's precipitation must be a SpecifiedAveragePrecip, or the cast throws.
            SpecifiedAveragePrecip prec = (SpecifiedAveragePrecip) temp.getPrecipitation();
            SubbasinRow row = new SubbasinRow(this, this, prec);
            subbasinRows.add(row);
        }
    }

    void disposeSubbasins() {
        // Iterating over a copy keeps the loop unaffected if a row's dispose changes subbasinRows;
        // the list is cleared afterwards.
        Vector temp = new Vector();
        temp.addAll(subbasinRows);
        for (Iterator<SubbasinRow> iter = temp.iterator(); iter.hasNext();) {
            SubbasinRow s = iter.next();
            s.dispose();
        }
        subbasinRows.clear();
    }

    void addSubbasin(SpecifiedAveragePrecip sr) {
        SubbasinRow row = new SubbasinRow(this, this, sr);
        subbasinRows.add(row);
    }

    private void removeSubbasin(SpecifiedAveragePrecip sr) {
        for (int i = 0; i < subbasinRows.size(); i++) {
            SubbasinRow s = subbasinRows.get(i);
            // Names are matched with the shared collator, so names it treats as equal count as the
            // same subbasin. Only the first match is removed and disposed; if nothing matches, the
            // list is unchanged.
            if (DataUtil.getCollator().compare(s.getPrecip().getSubbasinName(), sr.getSubbasinName()) == 0) {
                subbasinRows.remove(s);
                s.dispose();
                s = null;
                return;
            }
        }
    }

    /**
     * Find out if any changes are pending.
     * 
     * @return true if unsaved changes are present on the panel, false if saved
     */
    @Override
    public boolean needsSave(NodeType type) {
        // Only the MET node type can report pending changes, and then only through the table
        // model's modified flag.
        if (type.equals(NodeType.MET)) {
            CachedTableModel mod = (CachedTableModel) gageTable.getModel();
            if (mod.isModified()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Call dispose to free memory and remove listeners.
     */
    @Override
    public void dispose() {
        // Each listener is released once and then nulled, so a second dispose call skips the ones
        // already released.
        if (modelListener != null) {
            modelListener.detach();
            modelListener = null;
        }
        if (rowSync != null) {
            rowSync.dispose();
            rowSync = null;
        }
        if (paramWatcher != null) {
            paramWatcher.dispose();
            paramWatcher = null;
        }
        if (dataWatcher != null) {
            dataWatcher.dispose();
            dataWatcher = null;
        }

        disposeSubbasins();
        model = null;
        metOptions = null;
        // Set last, after the rows are gone, so that a SetTextRunnable still queued leaves the
        // label alone.
        disposed = true;
    }

    /**
     * Initialize the basic layout of the panel.
     */
    public void initLayout() {
        Font smallFont = getFont();
        Font boldFont = new Font(smallFont.getName(), Font.BOLD, smallFont.getSize());

        JLabel nameL = new JLabel(Messages.getText("Met_Name_L"));
        nameL.setHorizontalTextPosition(SwingConstants.RIGHT);
        nameL.setToolTipText(Messages.getText("Met_Name_TT"));
        nameL.setFont(boldFont);

        nameLabel = new JLabel(model.name());
        nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
        nameLabel.setFont(boldFont);

        JPanel descP = new JPanel();
        descP.setLayout(new FlowLayout(FlowLayout.LEADING));
        descP.add(nameL);
        descP.add(nameLabel);

        // This local shadows the model field, so the getColumnCount calls below ask the table
        // model, not the met model.
        CachedTableModel model = new CachedTableModel(buildTableData(), columnNames());
        gageTable = new ResultsTable(model);
        setupEditors(gageTable);
        setupColumnWidths(gageTable);
        // setEditableColumns reads the gageTable field, so the table must be assigned before this
        // call.
        setEditableColumns(gageTable);

        tableScroll = new JScrollPane(gageTable);
        // With a depth column the widths grow by half: a minimum of 80 becomes 120, and a
        // preferred 160 becomes 240.
        int tSize = 80;
        if (model.getColumnCount() > 2) tSize = tSize * 3 / 2;
        tableScroll.setMinimumSize(new Dimension(tSize, 80));
        tSize = 160;
        if (model.getColumnCount() > 2) tSize = tSize * 3 / 2;
        tableScroll.setPreferredSize(new Dimension(tSize, 120));
        tableScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        tableScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        tableScroll.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        this.setLayout(new BorderLayout());
        this.add(descP, BorderLayout.NORTH);
        this.add(tableScroll, BorderLayout.CENTER);
    }

    // one row per subbasin: subbasin name, gage name and, if enabled, the depth
    final Object[][] buildTableData() {
        List stations = model.listStations();
        // Sorts the list returned by listStations in place, so the rows appear in
        // GageRecordComparator order.
        Collections.sort(stations, new GageRecordComparator());
        Object[][] res = null;

        // Three columns when depths are specified, otherwise two; this must match columnNames.
        if (metOptions.isDepthSpecified()) res = new Object[stations.size()][3];
        else res = new Object[stations.size()][2];

        for (int i = 0; i < stations.size(); i++) {
            SubbasinMet subbasin = (SubbasinMet) stations.get(i);
            SpecifiedAveragePrecip prec = (SpecifiedAveragePrecip) subbasin.getPrecipitation();

            res[i][0] = prec.getSubbasinName();
            String name = prec.getGageName();
            // A null or empty gage name is shown as the no-name choice, and apply turns that
            // choice back into an empty string.
            if ((name != null) && (name.length() > 0)) res[i][1] = prec.getGageName();
            else res[i][1] = Messages.getText("Hyeto_GagesNoName");

            if (metOptions.isDepthSpecified()) res[i][2] = prec.getTotalDepth().toString();
        }
        return res;
    }

    final String[] columnNames() {
        String[] res = null;
        if (metOptions.isDepthSpecified()) res = new String[3];
        else res = new String[2];

        res[0] = Messages.getText("Hyeto_Precip_Subbasin");
        res[1] = Messages.getText("Hyeto_Precip_Gage");
        if (metOptions.isDepthSpecified()) {
            // A unit system of 1 selects the US depth unit label; every other value selects the SI
            // label.
            if (model.getUnitSystem() == 1) res[2] = Messages.getText("Hyeto_Precip_Depth") + " ("
                    + Messages.getText("Hyeto_Precip_Depth_US") + ")";
            else res[2] = Messages.getText("Hyeto_Precip_Depth") + " (" + Messages.getText("Hyeto_Precip_Depth_SI") + ")";
        }
        return res;
    }

    /**
     * Builds the list for the gage combo box: the no-name entry first, then the precipitation gage
     * names sorted by name. For example, gages "B" and "A" give [no-name, "A", "B"].
     */
    Vector<String> gageNameChoices() {
        Vector<String> result = new Vector<String>();
        List gages = DataStore.getGageData().listElements(GageType.PRECIP_GAGE);

        Collections.sort(gages, DataEntry.byName());
        result.add(Messages.getText("Hyeto_GagesNoName"));
        for (int i = 0; i < gages.size(); i++) {
            result.add(((DataEntry) gages.get(i)).getName());
        }
        return result;
    }

    /**
     * Column 0 gets a leading-aligned renderer and a text field editor. Column 1 gets a combo box
     * over the gage choices. Column 2, present only with depths, gets a trailing renderer and a
     * text field.
     */
    protected void setupEditors(ResultsTable table) {
        TableColumn col = table.getColumnModel().getColumn(0);
        AlignedCellRenderer lrF = new AlignedCellRenderer();
        lrF.setHorizontalAlignment(SwingConstants.LEADING);
        lrF.setEditableOnly(true);
        col.setCellRenderer(lrF);
        col.setHeaderRenderer(new HeaderRenderer());

        AlignedTextField centeredTextField = new AlignedTextField();
        col.setCellEditor(new ComponentCellEditor(centeredTextField));

        // The choices are captured once here; refreshGageChoices builds a fresh list later.
        Vector gages = gageNameChoices();

        col = table.getColumnModel().getColumn(1);
        lrF = new AlignedCellRenderer();
        lrF.setHorizontalAlignment(SwingConstants.TRAILING);
        col.setCellRenderer(lrF);
        col.setHeaderRenderer(new HeaderRenderer());

        ComboBoxEditor combo = new ComboBoxEditor();
        combo.setModel(new DefaultComboBoxModel(gages));
        col.setCellEditor(new ComponentCellEditor(combo));

        if (metOptions.isDepthSpecified()) {
            col = table.getColumnModel().getColumn(2);
            lrF = new AlignedCellRenderer();
            lrF.setHorizontalAlignment(SwingConstants.TRAILING);
            col.setCellRenderer(lrF);
            col.setHeaderRenderer(new HeaderRenderer());

            centeredTextField = new AlignedTextField();
            col.setCellEditor(new ComponentCellEditor(centeredTextField));
        }
    }

    protected void setupColumnWidths(ResultsTable table) {
        table.applySortMode(0);

        TableColumn col = table.getColumnModel().getColumn(0);
        col.setMinWidth(40);
        col.setPreferredWidth(80);
        col.setMaxWidth(300);

        col = table.getColumnModel().getColumn(1);
        col.setMinWidth(40);
        col.setPreferredWidth(80);
        col.setMaxWidth(300);

        if (metOptions.isDepthSpecified()) {
            col = table.getColumnModel().getColumn(2);
            col.setMinWidth(40);
            col.setPreferredWidth(80);
            col.setMaxWidth(300);
        }

        // All columns share any resizing, each held between 40 and 300 pixels.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    }

    /**
     * The subbasin column is never editable. The gage and depth columns are editable only when the
     * model permits saving. Row insert, append and delete stay disabled in both cases.
     */
    protected void setEditableColumns(ResultsTable table) {
        if (model.savePermitted()) {
            table.setCellSelectionEnabled(true);
            CachedTableModel mod = (CachedTableModel) gageTable.getModel();
            mod.setColumnEditable(false, 0);
            mod.setColumnEditable(true, 1);
            if (metOptions.isDepthSpecified()) mod.setColumnEditable(true, 2);

            table.setInsertRowEnabled(false);
            table.setAppendRowEnabled(false);
            table.setDeleteRowEnabled(false);
        } else {
            table.setCellSelectionEnabled(true);
            CachedTableModel mod = (CachedTableModel) gageTable.getModel();
            mod.setColumnEditable(false, 0);
            mod.setColumnEditable(false, 1);
            if (metOptions.isDepthSpecified()) mod.setColumnEditable(false, 2);

            table.setInsertRowEnabled(false);
            table.setAppendRowEnabled(false);
            table.setDeleteRowEnabled(false);
        }
    }

    /**
     * Apply any changes on this panel to its associated model.
     * 
     * @return true if all values were applied successfully
     */
    @Override
    public boolean apply() {
        // The parameter watcher is taken down while apply writes into the precipitation objects
        // and is recreated at the end.
        if (paramWatcher != null) {
            paramWatcher.dispose();
            paramWatcher = null;
        }
        int nrows = gageTable.getRowCount();
        // The row count is read first, and then editing is stopped before any cell values are read
        // from the table model.
        gageTable.stopEditing(true);

        int r = 0;
        boolean result = true;

        CachedTableModel mod = (CachedTableModel) gageTable.getModel();

        for (int idx = 0; idx < nrows; idx++) {
            String s = (String) mod.getValueAt(idx, 0);

            // Each row's subbasin name in column 0 is used to look up its station in the model.
            SpecifiedAveragePrecip prec = (SpecifiedAveragePrecip) (model.getStation(s)).getPrecipitation();

            String name = (String) mod.getValueAt(idx, 1);
            // The no-name choice is stored as an empty gage name.
            if (name.compareTo(Messages.getText("Hyeto_GagesNoName")) == 0) prec.setGageName("");
            else prec.setGageName(name);

            // r stays 0 when there is no depth column, so only a nonzero return from sumDepths can
            // make the result false. A failing row does not stop the rows after it from being
            // applied.
            if (mod.getColumnCount() > 2) {
                name = (String) mod.getValueAt(idx, 2);
                r = prec.sumDepths(name);
            }
            if (r != 0) result = false;
        }

        paramWatcher = new ParamWatcher(this, this, metOptions);
        return result;
    }

    /**
     * Allows other threads to update label text
     */
    @Override
    public void setText(String msg) {
        // Posts the label change to the event thread, so other threads can call this method.
        SwingUtilities.invokeLater(new SetTextRunnable(this, msg));
    }

    /**
     * Force table to be rebuilt from model data.
     */
    @Override
    public void reload() {
        // The station list is copied and the copy sorted, leaving the list returned by the model
        // unsorted. A second copy is handed to the event thread.
        Vector temp = new Vector(model.listStations());
        Collections.sort(temp, new GageRecordComparator());
        Vector v = new Vector(temp);
        SwingUtilities.invokeLater(new SetSubbasinsRunnable(this, v));
    }

    /**
     * Finds the first row whose subbasin name the collator says equals sName, and writes the gage
     * name as both the displayed value and the cached value. If no row matches, nothing changes.
     */
    protected void setGageForSubbasin(String sName, String gName) {
        gageTable.stopEditing(true);
        CachedTableModel mod = (CachedTableModel) gageTable.getModel();
        int rows = mod.getRowCount();
        for (int i = 0; i < rows; i++) {
            String tempString = (String) mod.getValueAt(i, 0);

            if (DataUtil.getCollator().equals(sName, tempString)) {
                if (mod.getColumnCount() > 1) {
                    mod.setValueAt(gName, i, 1);
                    mod.setCachedValue(gName, i, 1);
                }
                break;
            }
        }
    }

    /**
     * Works like setGageForSubbasin, but on column 2, and only writes when the depth column
     * exists.
     */
    protected void setDepthForSubbasin(String sName, String dString) {
        gageTable.stopEditing(true);
        CachedTableModel mod = (CachedTableModel) gageTable.getModel();
        int rows = mod.getRowCount();
        for (int i = 0; i < rows; i++) {
            String tempString = (String) mod.getValueAt(i, 0);

            if (DataUtil.getCollator().equals(sName, tempString)) {
                if (mod.getColumnCount() > 2) {
                    mod.setValueAt(dString, i, 2);
                    mod.setCachedValue(dString, i, 2);
                }
                break;
            }
        }
    }

    /**
     * Updates gage names.
     */
    protected void refreshGageChoices() {
        // The choice list is built on the calling thread, and only its installation is deferred to
        // the event thread.
        Vector choices = gageNameChoices();

        SwingUtilities.invokeLater(new UpdateChoicesRunnable(this, choices));
    }

    /**
     * Updates name without doing a full reload.
     */
    protected void updateName(String newName) {
        // Queues a name update on the event thread instead of rebuilding the whole table.
        SwingUtilities.invokeLater(new UpdateNameRunnable(this, newName));
    }

    /**
     * Updates a row.
     */
    protected void updateRow(String subbasinName, String gageName) {
        // Queues an update of one subbasin's gage on the event thread.
        SwingUtilities.invokeLater(new UpdateRowRunnable(this, subbasinName, gageName));
    }

    /**
     * Reloads table.
     */
    protected void reloadTable() {
        // Queues a rebuild of the table on the event thread.
        SwingUtilities.invokeLater(new ReloadTableRunnable(this));
    }

}
