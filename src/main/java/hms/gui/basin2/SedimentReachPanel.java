/*
 * Shows and edits the SWAT sediment settings of a basin's elements, one row per element returned
 * by getFilteredList, across ten columns: reach name, diameter table, erosion limit, deposition
 * limit, temperature method, average temperature, temperature gage, bed width, bed depth and
 * active bed factor. The constructor makes helpers for paired data and gage data, makes one
 * selector per SWAT element, and then calls buildTable. getRowData turns each element's
 * DepositionContext into display strings, and applyChanges parses those strings back into the
 * context. tableChanged and onRefresh decide which of columns 4 to 6 can be edited, based on the
 * deposition limit and temperature method in each row. The shared updatesSuspended flag makes
 * setSelectedElement ignore calls while the table is being built or applied.
 */
package hms.gui.basin2;

import hms.Messages;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ComboBoxEditor;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.MultiLineListRenderer;
import hms.gui.table.editor.ReachTableListener;
import hms.gui.table.editor.ResultsTable;
import hms.model.Project;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel3;
import hms.model.basin.ComponentComparator;
import hms.model.basin.ComponentOrderComparator;
import hms.model.basin.sediment.DepositionContext;
import hms.model.basin.sediment.DepositionLimit;
import hms.model.basin.sediment.ErosionLimit;
import hms.model.basin.sediment.SedimentMethod;
import hms.model.data.DataUtil;
import hms.model.data.PairedData;
import hms.model.data.PairedDataComparator;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageType;
import hms.util.FileUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Registers itself with the ResultsTable as a reach-table listener and with its CachedTableModel
 * as a model listener, so edits to the deposition-limit and temperature-method cells come back
 * through tableChanged.
 */
public class SedimentReachPanel
extends PanelBase
implements ReachTableListener, TableModelListener {
    /**
     * Built on the project's paired-data container; release calls refresh on it and then drops the
     * reference.
     */
    private DiameterTableListener3 diameterHelper;
    /**
     * Built on the project's gage data source; release detaches it and then drops the reference.
     */
    private GageChangeListener2 gageHelper;
    /**
     * Holds one selector for each SWAT element, each built on that element's diameter table;
     * release detaches every entry and clears the list.
     */
    private List<SwatElementSelector> reaches = new Vector<SwatElementSelector>();

    /**
     * The helpers are created before populateReaches and buildTable, and the flag bl is passed
     * through buildTable to buildLayout.
     */
    public SedimentReachPanel(Project project, BasinModel3 basin, List<String> list, boolean bl) {
        super(project, basin, list);
        PairedDataContainer2 pairedDataContainer = ProjectDataRegistry.getPairedDataContainer();
        DataSource2 dataSource = ProjectDataRegistry.getGageData();
        this.diameterHelper = new DiameterTableListener3(this, this, pairedDataContainer);
        this.gageHelper = new GageChangeListener2(this, this, dataSource);
        this.populateReaches(list);
        this.buildTable(bl);
    }

    /**
     * The inherited selectionMode chooses the source: INITIAL_SELECTION asks the basin for the
     * elements named in list that use the SWAT method, and ALL_ELEMENTS takes every SWAT element
     * of the basin.
     */
    protected void populateReaches(List<String> list) {
        List list2 = null;
        if (this.selectionMode.equals(ReachSelectionMode.INITIAL_SELECTION)) {
            list2 = this.basin.getSelectedElements(list, SedimentMethod.SWAT);
        } else if (this.selectionMode.equals(ReachSelectionMode.ALL_ELEMENTS)) {
            list2 = this.basin.getElements(SedimentMethod.SWAT);
        }
        int n = list2.size();
        for (int i = 0; i < n; ++i) {
            // Each selector is tied to the diameter table of one element's deposition context, so
            // there is one selector for each element found.
            DepositionContext depositionContext = ((BasinModel)list2.get(i)).getDepositionContext();
            SwatElementSelector reachNameUpdater = new SwatElementSelector(this, this, depositionContext.getDiameterTable());
            this.reaches.add(reachNameUpdater);
        }
    }

    @Override
    public String getDescription() {
        // Gives the localized SWAT reach title followed by the basin name in brackets, for example
        // "<title> [Upper] ".
        String title = Messages.getString("Global_SedimentSWATReach_Title");
        return title.concat(" [" + this.basin.name() + "] ");
    }

    @Override
    protected String getTitle() {
        // Builds a one-line print header of project, basin and method, with each part separated by
        // three spaces.
        String header = Messages.getString("Global_Print_Project") + " " + this.project.name();
        header = header.concat("   " + Messages.getString("Global_Print_Basin") + " " + this.basin.name());
        header = header.concat("   " + Messages.getString("Global_Print_Method"));
        header = header.concat(" " + Messages.getString("Global_SedimentSWATReach_Title"));
        return header;
    }

    @Override
    public String getFileName() {
        // Joins the basin name, a space, the localized title and ".txt", then passes the result
        // through FileUtil.toValidFileName so the name can be used for a file.
        StringBuilder stringBuilder = new StringBuilder(this.basin.name());
        stringBuilder.append(" ");
        stringBuilder.append(Messages.getString("Global_SedimentSWATReach_Title"));
        stringBuilder.append(".txt");
        return FileUtil.toValidFileName(stringBuilder.toString());
    }

    @Override
    public void release() {
        // The superclass is released first, and then each helper is shut down once and set to
        // null, so a second call to release skips them.
        super.release();
        if (this.diameterHelper != null) {
            this.diameterHelper.refresh();
            this.diameterHelper = null;
        }
        if (this.gageHelper != null) {
            this.gageHelper.detach();
            this.gageHelper = null;
        }
        if (this.reaches.size() > 0) {
            SwatElementSelector reachNameUpdater;
            // Loops over a copy so the loop does not depend on this.reaches staying unchanged
            // while each selector detaches; the list itself is cleared afterwards.
            ArrayList<SwatElementSelector> arrayList = new ArrayList<SwatElementSelector>(this.reaches);
            Iterator<SwatElementSelector> iterator2 = arrayList.iterator();
            while (iterator2.hasNext()) {
                reachNameUpdater = iterator2.next();
                reachNameUpdater.detach();
                reachNameUpdater = null;
            }
            arrayList.clear();
            this.reaches.clear();
        }
    }

    @Override
    public int getElementType() {
        return 8;
    }

    @Override
    public SedimentMethod getSedimentMethod() {
        return SedimentMethod.SWAT;
    }

    /**
     * Builds the model from getRowData, installs a renderer, a multi-line header and an editor on
     * each of the ten columns, and sets which columns can be edited. It then applies the per-row
     * editability of columns 4 to 6, fixes the column widths, selects the first row and lays out
     * the scroll pane. The updatesSuspended flag stays set the whole time.
     */
    public void buildTable(boolean bl) {
        TableColumn tableColumn;
        this.register();
        this.updatesSuspended = true;
        // The header text for average temperature, bed width and bed depth depends on the basin's
        // unit system.
        Object[] columnNames = this.getColumnNames(this.basin.getUnitSystem());
        Object[][] rowData = this.getRowData();
        CachedTableModel cachedTableModel = new CachedTableModel(rowData, columnNames);
        this.table = new ResultsTable(cachedTableModel);
        // Both listeners are attached before any cell is written, so later edits in columns 3 and
        // 4 reach tableChanged.
        this.table.addReachTableListener(this);
        cachedTableModel.addTableModelListener(this);
        TableColumnModel tableColumnModel = this.table.getColumnModel();
        // Column 0 shows the reach name; it gets a text editor, but the whole column is made
        // read-only further down.
        TableColumn tableColumn2 = tableColumnModel.getColumn(0);
        AlignedCellRenderer alignedCellRenderer = new AlignedCellRenderer();
        // Reach names are leading-aligned; the other columns are trailing-aligned.
        alignedCellRenderer.setHorizontalAlignment(SwingConstants.LEADING);
        alignedCellRenderer.setEditableOnly(true);
        tableColumn2.setCellRenderer(alignedCellRenderer);
        tableColumn2.setHeaderRenderer(new MultiLineListRenderer());
        AlignedTextField alignedTextField = new AlignedTextField();
        tableColumn2.setCellEditor(new ComponentCellEditor(alignedTextField));
        // The choices for the diameter-table column are the localized "no table" label followed by
        // every diameter-percent table in the registry, sorted by PairedDataComparator;
        // applyChanges turns that label back into an empty name.
        Vector<String> diameterTableNames = new Vector<String>();
        List diameterTables = ProjectDataRegistry.listElements(PairedDataType.DIAMETER_PERCENT_TABLE);
        Collections.sort(diameterTables, new PairedDataComparator());
        diameterTableNames.add(Messages.getString("Global_SedimentSWATReach_TableNoName"));
        for (int i = 0; i < diameterTables.size(); ++i) {
            diameterTableNames.add(((PairedData)diameterTables.get(i)).getName());
        }
        // Column 1 picks the diameter table from the list just built.
        TableColumn tableColumn3 = tableColumnModel.getColumn(1);
        AlignedCellRenderer alignedCellRenderer2 = new AlignedCellRenderer();
        alignedCellRenderer2.setHorizontalAlignment(SwingConstants.TRAILING);
        alignedCellRenderer2.setEditableOnly(true);
        tableColumn3.setCellRenderer(alignedCellRenderer2);
        tableColumn3.setHeaderRenderer(new MultiLineListRenderer());
        ComboBoxEditor comboBoxEditor = new ComboBoxEditor();
        comboBoxEditor.setModel(new DefaultComboBoxModel(diameterTableNames));
        tableColumn3.setCellEditor(new ComponentCellEditor(comboBoxEditor));
        // The two erosion-limit labels are sorted by the shared collator, so their order in the
        // drop-down follows the localized text and not the order in which they were added.
        Vector<String> lengthDepthChoices = new Vector<String>();
        String string2 = Messages.getString("Global_SedimentSWATReach_None");
        String string3 = Messages.getString("Global_SedimentSWATReach_LengthDepth");
        lengthDepthChoices.add(string2);
        lengthDepthChoices.add(string3);
        Collections.sort(lengthDepthChoices, DataUtil.getCollator());
        // Column 2 picks the erosion limit.
        tableColumn3 = tableColumnModel.getColumn(2);
        alignedCellRenderer2 = new AlignedCellRenderer();
        alignedCellRenderer2.setHorizontalAlignment(SwingConstants.TRAILING);
        alignedCellRenderer2.setEditableOnly(true);
        tableColumn3.setCellRenderer(alignedCellRenderer2);
        tableColumn3.setHeaderRenderer(new MultiLineListRenderer());
        comboBoxEditor = new ComboBoxEditor();
        comboBoxEditor.setModel(new DefaultComboBoxModel(lengthDepthChoices));
        tableColumn3.setCellEditor(new ComponentCellEditor(comboBoxEditor));
        // The two deposition-limit labels, "none" and effective depth, are also sorted by the
        // collator.
        Vector<String> effectiveDepthChoices = new Vector<String>();
        String string4 = Messages.getString("Global_SedimentSWATReach_None");
        String string5 = Messages.getString("Global_SedimentSWATReach_EffectiveDepth");
        effectiveDepthChoices.add(string4);
        effectiveDepthChoices.add(string5);
        Collections.sort(effectiveDepthChoices, DataUtil.getCollator());
        // Column 3 picks the deposition limit; changing it makes tableChanged reset columns 4 to 6
        // for that row.
        tableColumn3 = tableColumnModel.getColumn(3);
        alignedCellRenderer2 = new AlignedCellRenderer();
        alignedCellRenderer2.setHorizontalAlignment(SwingConstants.TRAILING);
        alignedCellRenderer2.setEditableOnly(true);
        tableColumn3.setCellRenderer(alignedCellRenderer2);
        tableColumn3.setHeaderRenderer(new MultiLineListRenderer());
        comboBoxEditor = new ComboBoxEditor();
        comboBoxEditor.setModel(new DefaultComboBoxModel(effectiveDepthChoices));
        tableColumn3.setCellEditor(new ComponentCellEditor(comboBoxEditor));
        // The temperature-method choices are average and time series, sorted by the collator.
        Vector<String> valueModeChoices = new Vector<String>();
        String string6 = Messages.getString("Global_SedimentSWATReach_Average");
        String string7 = Messages.getString("Global_SedimentSWATReach_TimeSeries");
        valueModeChoices.add(string6);
        valueModeChoices.add(string7);
        Collections.sort(valueModeChoices, DataUtil.getCollator());
        // Column 4 picks the temperature method; changing it makes tableChanged switch that row
        // between column 5 and column 6.
        tableColumn3 = tableColumnModel.getColumn(4);
        alignedCellRenderer2 = new AlignedCellRenderer();
        alignedCellRenderer2.setHorizontalAlignment(SwingConstants.TRAILING);
        alignedCellRenderer2.setEditableOnly(true);
        tableColumn3.setCellRenderer(alignedCellRenderer2);
        tableColumn3.setHeaderRenderer(new MultiLineListRenderer());
        comboBoxEditor = new ComboBoxEditor();
        comboBoxEditor.setModel(new DefaultComboBoxModel(valueModeChoices));
        tableColumn3.setCellEditor(new ComponentCellEditor(comboBoxEditor));
        // Column 5 takes the average temperature as free text, which is parsed only in
        // applyChanges.
        tableColumn = tableColumnModel.getColumn(5);
        alignedCellRenderer2 = new AlignedCellRenderer();
        alignedCellRenderer2.setHorizontalAlignment(SwingConstants.TRAILING);
        alignedCellRenderer2.setEditableOnly(true);
        tableColumn.setCellRenderer(alignedCellRenderer2);
        tableColumn.setHeaderRenderer(new MultiLineListRenderer());
        AlignedTextField alignedTextField2 = new AlignedTextField();
        tableColumn.setCellEditor(new ComponentCellEditor(alignedTextField2));
        // The gage choices follow the same pattern as the diameter tables: the "no table" label
        // first, then the temperature gages sorted by name.
        Vector<String> temperatureGageNames = new Vector<String>();
        List temperatureGages = ProjectDataRegistry.getGageData().listGages(GageType.TEMPERATURE_GAGE);
        Collections.sort(temperatureGages, DataEntry.byName());
        temperatureGageNames.add(Messages.getString("Global_SedimentSWATReach_TableNoName"));
        for (int i = 0; i < temperatureGages.size(); ++i) {
            temperatureGageNames.add(((DataEntry)temperatureGages.get(i)).getName());
        }
        // Column 6 picks the temperature gage used in time-series mode.
        TableColumn tableColumn4 = tableColumnModel.getColumn(6);
        AlignedCellRenderer alignedCellRenderer3 = new AlignedCellRenderer();
        alignedCellRenderer3.setHorizontalAlignment(SwingConstants.TRAILING);
        alignedCellRenderer3.setEditableOnly(true);
        tableColumn4.setCellRenderer(alignedCellRenderer3);
        tableColumn4.setHeaderRenderer(new MultiLineListRenderer());
        ComboBoxEditor comboBoxEditor2 = new ComboBoxEditor();
        comboBoxEditor2.setModel(new DefaultComboBoxModel(temperatureGageNames));
        tableColumn4.setCellEditor(new ComponentCellEditor(comboBoxEditor2));
        // Columns 7, 8 and 9 take bed width, bed depth and active bed factor as free text, which
        // applyChanges parses.
        TableColumn tableColumn5 = tableColumnModel.getColumn(7);
        AlignedCellRenderer alignedCellRenderer4 = new AlignedCellRenderer();
        alignedCellRenderer4.setHorizontalAlignment(SwingConstants.TRAILING);
        alignedCellRenderer4.setEditableOnly(true);
        tableColumn5.setCellRenderer(alignedCellRenderer4);
        tableColumn5.setHeaderRenderer(new MultiLineListRenderer());
        AlignedTextField alignedTextField3 = new AlignedTextField();
        tableColumn5.setCellEditor(new ComponentCellEditor(alignedTextField3));
        TableColumn tableColumn6 = tableColumnModel.getColumn(8);
        AlignedCellRenderer alignedCellRenderer5 = new AlignedCellRenderer();
        alignedCellRenderer5.setHorizontalAlignment(SwingConstants.TRAILING);
        alignedCellRenderer5.setEditableOnly(true);
        tableColumn6.setCellRenderer(alignedCellRenderer5);
        tableColumn6.setHeaderRenderer(new MultiLineListRenderer());
        AlignedTextField alignedTextField4 = new AlignedTextField();
        tableColumn6.setCellEditor(new ComponentCellEditor(alignedTextField4));
        TableColumn tableColumn7 = tableColumnModel.getColumn(9);
        AlignedCellRenderer alignedCellRenderer6 = new AlignedCellRenderer();
        alignedCellRenderer6.setHorizontalAlignment(SwingConstants.TRAILING);
        alignedCellRenderer6.setEditableOnly(true);
        tableColumn7.setCellRenderer(alignedCellRenderer6);
        tableColumn7.setHeaderRenderer(new MultiLineListRenderer());
        AlignedTextField alignedTextField5 = new AlignedTextField();
        tableColumn7.setCellEditor(new ComponentCellEditor(alignedTextField5));
        this.table.setCellSelectionEnabled(true);
        // The reach name stays read-only because applyChanges and tableChanged use this text to
        // look up the element with basin.getElement.
        cachedTableModel.setColumnEditable(false, 0);
        // When the basin cannot be saved, every column is read-only; otherwise columns 1 to 9
        // start as editable, before onRefresh narrows columns 4 to 6 row by row.
        if (this.basin.savePermitted()) {
            cachedTableModel.setColumnEditable(true, 1);
            cachedTableModel.setColumnEditable(true, 2);
            cachedTableModel.setColumnEditable(true, 3);
            cachedTableModel.setColumnEditable(true, 4);
            cachedTableModel.setColumnEditable(true, 5);
            cachedTableModel.setColumnEditable(true, 6);
            cachedTableModel.setColumnEditable(true, 7);
            cachedTableModel.setColumnEditable(true, 8);
            cachedTableModel.setColumnEditable(true, 9);
        } else {
            cachedTableModel.setColumnEditable(false, 1);
            cachedTableModel.setColumnEditable(false, 2);
            cachedTableModel.setColumnEditable(false, 3);
            cachedTableModel.setColumnEditable(false, 4);
            cachedTableModel.setColumnEditable(false, 5);
            cachedTableModel.setColumnEditable(false, 6);
            cachedTableModel.setColumnEditable(false, 7);
            cachedTableModel.setColumnEditable(false, 8);
            cachedTableModel.setColumnEditable(false, 9);
        }
        // Rows map one to one onto basin elements, so rows cannot be inserted, deleted or
        // appended, and columns cannot be reordered because every method reads the cells by fixed
        // index.
        this.table.setInsertRowsAllowed(false);
        this.table.setDeleteRowsAllowed(false);
        this.table.setAppendRowsAllowed(false);
        this.table.setFrozenColumnCount(0);
        this.table.getTableHeader().setReorderingAllowed(false);
        // Runs after the column-level settings so that, in each row, columns 4 to 6 follow that
        // row's deposition limit and temperature method.
        this.onRefresh();
        // Every column, including the reach name, is limited to between 60 and 180 pixels with a
        // preferred width of 120.
        TableColumn tableColumn8 = tableColumnModel.getColumn(0);
        tableColumn8.setMinWidth(60);
        tableColumn8.setPreferredWidth(120);
        tableColumn8.setMaxWidth(180);
        for (int i = 1; i < tableColumnModel.getColumnCount(); ++i) {
            tableColumn8 = tableColumnModel.getColumn(i);
            tableColumn8.setMinWidth(60);
            tableColumn8.setPreferredWidth(120);
            tableColumn8.setMaxWidth(180);
        }
        JScrollPane jScrollPane = new JScrollPane(this.table);
        // Auto-resize is turned off so the fixed column widths are kept.
        jScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        jScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        this.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Only one range of rows can be selected at a time, and the first row is selected when the
        // table is not empty.
        this.table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        if (this.table.getRowCount() > 0) {
            this.table.getSelectionModel().setSelectionInterval(0, 0);
        }
        this.buildLayout(jScrollPane, bl);
        // The flag is cleared only after layout, so setSelectedElement ignores any calls made
        // during the build, including any caused by selecting the first row.
        this.updatesSuspended = false;
        this.table.repaint();
    }

    @Override
    public boolean applyChanges(boolean bl) {
        this.table.finishEditing(true);
        this.updatesSuspended = true;
        boolean allApplied = true;
        int n = this.table.getRowCount();
        for (int i = 0; i < n; ++i) {
            int temperatureStatus = 0;
            int widthStatus = 0;
            int depthStatus = 0;
            int factorStatus = 0;
            String reachName = (String)this.table.getValueAt(i, 0);
            DepositionContext depositionContext = ((BasinModel)this.basin.getElement(reachName)).getDepositionContext();
            String cellText = (String)this.table.getValueAt(i, 1);
            // The "no table" label is stored as an empty diameter-table name.
            if (cellText.compareTo(Messages.getString("Global_SedimentSWATReach_TableNoName")) == 0) {
                depositionContext.getDiameterTable().setName("");
            } else {
                depositionContext.getDiameterTable().setName(cellText);
            }
            cellText = (String)this.table.getValueAt(i, 2);
            // Only the exact "none" label gives ErosionLimit.NONE; any other text in column 2
            // gives CHARACTERISTIC_LENGTH.
            if (cellText.compareTo(Messages.getString("Global_SedimentSWATReach_None")) == 0) {
                depositionContext.setErosionLimit(ErosionLimit.NONE);
            } else {
                depositionContext.setErosionLimit(ErosionLimit.CHARACTERISTIC_LENGTH);
            }
            cellText = (String)this.table.getValueAt(i, 3);
            // With no deposition limit, the temperature fields are not written, so the stored
            // average temperature and gage keep their earlier values.
            if (cellText.compareTo(Messages.getString("Global_SedimentSWATReach_None")) == 0) {
                depositionContext.setDepositionLimit(DepositionLimit.NONE);
            } else {
                depositionContext.setDepositionLimit(DepositionLimit.FALL_VELOCITY);
                String temperatureMode = (String)this.table.getValueAt(i, 4);
                // In average mode, column 5 is parsed and its status is kept; in time-series mode,
                // the gage name in column 6 is stored, with the "no table" label stored as an
                // empty name.
                if (temperatureMode.compareTo(Messages.getString("Global_SedimentSWATReach_Average")) == 0) {
                    depositionContext.setUseTemperatureTimeSeries(false);
                    String averageTemperature = (String)this.table.getValueAt(i, 5);
                    temperatureStatus = depositionContext.setAverageTemperature(averageTemperature);
                } else {
                    depositionContext.setUseTemperatureTimeSeries(true);
                    cellText = (String)this.table.getValueAt(i, 6);
                    if (cellText.compareTo(Messages.getString("Global_SedimentSWATReach_TableNoName")) == 0) {
                        depositionContext.setTemperatureGage("");
                    } else {
                        depositionContext.setTemperatureGage(cellText);
                    }
                }
            }
            // Bed width, bed depth and active bed factor are written for every row, whatever the
            // limits are.
            String bedText = (String)this.table.getValueAt(i, 7);
            widthStatus = depositionContext.setBedWidth(bedText);
            bedText = (String)this.table.getValueAt(i, 8);
            depthStatus = depositionContext.setBedDepth(bedText);
            bedText = (String)this.table.getValueAt(i, 9);
            factorStatus = depositionContext.setActiveBedFactor(bedText);
            // Example: if width and depth return 0 but the bed factor returns a nonzero code,
            // allApplied becomes false and the loop moves on to the next row.
            if (temperatureStatus == 0 && widthStatus == 0 && depthStatus == 0 && factorStatus == 0) continue;
            allApplied = false;
        }
        // The flag is cleared before the optional refresh, so selection calls made during the
        // reload are handled.
        this.updatesSuspended = false;
        if (bl) {
            this.refreshTable(false);
        }
        return allApplied;
    }

    @Override
    protected Object[][] getRowData() {
        List list = this.getFilteredList();
        if (list == null || list.size() < 1) {
            return null;
        }
        int n = list.size();
        if (n < 1) {
            return null;
        }
        if (this.getSortMode() == 1) {
            list.sort(new ComponentOrderComparator(this.basinModel));
        } else if (this.getSortMode() == 0) {
            list.sort(new ComponentComparator());
        }
        Object[][] rowData = new Object[n][10];
        for (int i = 0; i < n; ++i) {
            BasinModel basinModel = (BasinModel)list.get(i);
            rowData[i][0] = basinModel.getName();
            DepositionContext depositionContext = basinModel.getDepositionContext();
            // A blank or null table name shows the "no table" label, and so does a name that no
            // longer matches a diameter-percent table in the registry. For example, a reach that
            // still names a deleted table "X" shows the label, and applying the panel then saves
            // an empty name.
            if (depositionContext.getDiameterTable().getName() != null && depositionContext.getDiameterTable().getName().length() > 0) {
                rowData[i][1] = depositionContext.getDiameterTable().getName();
            } else {
                rowData[i][1] = Messages.getString("Global_SedimentSWATReach_TableNoName");
            }
            if (ProjectDataRegistry.getTypedElement(depositionContext.getDiameterTable().getName(), PairedDataType.DIAMETER_PERCENT_TABLE) == null) {
                rowData[i][1] = Messages.getString("Global_SedimentSWATReach_TableNoName");
            }
            // An erosion limit other than CHARACTERISTIC_LENGTH is shown as "none".
            if (depositionContext.getErosionLimit().getValue().equals(ErosionLimit.CHARACTERISTIC_LENGTH)) {
                rowData[i][2] = Messages.getString("Global_SedimentSWATReach_LengthDepth");
            } else {
                rowData[i][2] = Messages.getString("Global_SedimentSWATReach_None");
            }
            // With the fall-velocity limit, columns 4 to 6 are filled from the temperature
            // settings, and only one of column 5 or column 6 holds text; with any other limit, all
            // three are blank.
            if (depositionContext.getDepositionLimit().getValue().equals(DepositionLimit.FALL_VELOCITY)) {
                rowData[i][3] = Messages.getString("Global_SedimentSWATReach_EffectiveDepth");
                if (depositionContext.usesTemperatureTimeSeries()) {
                    rowData[i][4] = Messages.getString("Global_SedimentSWATReach_TimeSeries");
                    rowData[i][5] = new String();
                    if (depositionContext.getTemperatureGage() != null && depositionContext.getTemperatureGage().length() > 0) {
                        rowData[i][6] = depositionContext.getTemperatureGage();
                    } else {
                        rowData[i][6] = Messages.getString("Global_SedimentSWATReach_TableNoName");
                    }
                    // As with diameter tables, a gage name that no longer matches a temperature
                    // gage in the gage data is shown as the "no table" label.
                    if (ProjectDataRegistry.getGageData().getGage(depositionContext.getTemperatureGage(), GageType.TEMPERATURE_GAGE) == null) {
                        rowData[i][6] = Messages.getString("Global_SedimentSWATReach_TableNoName");
                    }
                } else {
                    rowData[i][4] = Messages.getString("Global_SedimentSWATReach_Average");
                    rowData[i][6] = new String();
                    if (depositionContext.getAverageTemperature().hasValue()) {
                        rowData[i][5] = depositionContext.getAverageTemperature().toString();
                    } else {
                        rowData[i][5] = new String();
                    }
                }
            } else {
                rowData[i][3] = Messages.getString("Global_SedimentSWATReach_None");
                rowData[i][4] = new String();
                rowData[i][5] = new String();
                rowData[i][6] = new String();
            }
            // Numeric fields without a value show as empty text, not as zero.
            if (depositionContext.getBedWidth().hasValue()) {
                rowData[i][7] = depositionContext.getBedWidth().toString();
            } else {
                rowData[i][7] = new String();
            }
            if (depositionContext.getBedDepth().hasValue()) {
                rowData[i][8] = depositionContext.getBedDepth().toString();
            } else {
                rowData[i][8] = new String();
            }
            if (depositionContext.getActiveBedFactor().hasValue()) {
                rowData[i][9] = depositionContext.getActiveBedFactor().toString();
                continue;
            }
            rowData[i][9] = new String();
        }
        return rowData;
    }

    @Override
    protected void onSortChanged(int n) {
        // The new sort mode n is handed to a SortModeUpdater on the Swing event queue, so it runs
        // after the current event has finished.
        SwingUtilities.invokeLater(new SortModeUpdater(this, n));
    }

    @Override
    protected void setSelectedElement(String string2) {
        if (this.updatesSuspended) {
            return;
        }
        SwingUtilities.invokeLater(new ReachRowLoader(this, string2));
    }

    /**
     * Header text is indexed to match the row data. A basin unit system of 1 picks the "_En"
     * labels for columns 5, 7 and 8, and any other value picks the "_SI" labels.
     */
    private Object[] getColumnNames(int n) {
        String[] arrstring = new String[10];
        arrstring[0] = Messages.getString("Global_SedimentSWATReach_Reach");
        arrstring[1] = Messages.getString("Global_SedimentSWATReach_Table");
        arrstring[2] = Messages.getString("Global_SedimentSWATReach_ErosionLimit");
        arrstring[3] = Messages.getString("Global_SedimentSWATReach_DepositionLimit");
        arrstring[4] = Messages.getString("Global_SedimentSWATReach_TemperatureMethod");
        if (this.basin.getUnitSystem() == 1) {
            arrstring[5] = Messages.getString("Global_SedimentSWATReach_AverageTemperature_En");
            arrstring[7] = Messages.getString("Global_SedimentSWATReach_BedWidth_En");
            arrstring[8] = Messages.getString("Global_SedimentSWATReach_BedDepth_En");
        } else {
            arrstring[5] = Messages.getString("Global_SedimentSWATReach_AverageTemperature_SI");
            arrstring[7] = Messages.getString("Global_SedimentSWATReach_BedWidth_SI");
            arrstring[8] = Messages.getString("Global_SedimentSWATReach_BedDepth_SI");
        }
        arrstring[6] = Messages.getString("Global_SedimentSWATReach_TemperatureGage");
        arrstring[9] = Messages.getString("Global_SedimentSWATReach_ActiveBedFactor");
        return arrstring;
    }

    /**
     * Rebuilds the drop-down model of the diameter-table column from the registry. The "no table"
     * label is added at index 0 after sorting, so it always stays first. This relies on the
     * ComponentCellEditor and ComboBoxEditor that buildTable installed on column 1.
     */
    protected void refreshDiameterTableChoices() {
        List list;
        Vector<String> vector = new Vector<String>();
        list = ProjectDataRegistry.listElements(PairedDataType.DIAMETER_PERCENT_TABLE);
        Collections.sort(list, new PairedDataComparator());
        for (int i = 0; i < list.size(); ++i) {
            vector.add(((PairedData)list.get(i)).getName());
        }
        vector.add(0, Messages.getString("Global_SedimentSWATReach_TableNoName"));
        DefaultComboBoxModel defaultComboBoxModel = new DefaultComboBoxModel(vector);
        TableColumn tableColumn = this.table.getColumnModel().getColumn(1);
        ComponentCellEditor componentCellEditor = (ComponentCellEditor)tableColumn.getCellEditor();
        ComboBoxEditor comboBoxEditor = (ComboBoxEditor)componentCellEditor.getEditorComponent();
        comboBoxEditor.setModel(defaultComboBoxModel);
    }

    /**
     * Renames the diameter table in every row whose column 1 equals the old name under the shared
     * collator, for example changing every "Sand A" to "Sand B"; tableChanged does not react to
     * column 1.
     */
    protected void replaceDiameterTableName(String string2, String string3) {
        CachedTableModel cachedTableModel = (CachedTableModel)this.table.getModel();
        int n = cachedTableModel.getRowCount();
        for (int i = 0; i < n; ++i) {
            String string4 = (String)cachedTableModel.getValueAt(i, 1);
            if (!DataUtil.getCollator().equals(string4, string2)) continue;
            cachedTableModel.setValueAt(string3, i, 1);
        }
    }

    /**
     * Does the same for temperature gage names in column 6, which tableChanged also leaves alone.
     */
    protected void replaceTemperatureGageName(String string2, String string3) {
        CachedTableModel cachedTableModel = (CachedTableModel)this.table.getModel();
        int n = cachedTableModel.getRowCount();
        for (int i = 0; i < n; ++i) {
            String string4 = (String)cachedTableModel.getValueAt(i, 6);
            if (!DataUtil.getCollator().equals(string4, string2)) continue;
            cachedTableModel.setValueAt(string3, i, 6);
        }
    }

    /**
     * Rebuilds the gage drop-down of column 6 in the same way, with the "no table" label kept
     * first, and relies on the editor that buildTable installed.
     */
    protected void refreshTemperatureGageChoices() {
        List list;
        Vector<String> vector = new Vector<String>();
        list = ProjectDataRegistry.getGageData().listGages(GageType.TEMPERATURE_GAGE);
        Collections.sort(list, DataEntry.byName());
        for (int i = 0; i < list.size(); ++i) {
            vector.add(((DataEntry)list.get(i)).getName());
        }
        vector.add(0, Messages.getString("Global_SedimentSWATReach_TableNoName"));
        DefaultComboBoxModel defaultComboBoxModel = new DefaultComboBoxModel(vector);
        TableColumn tableColumn = this.table.getColumnModel().getColumn(6);
        ComponentCellEditor componentCellEditor = (ComponentCellEditor)tableColumn.getCellEditor();
        ComboBoxEditor comboBoxEditor = (ComboBoxEditor)componentCellEditor.getEditorComponent();
        comboBoxEditor.setModel(defaultComboBoxModel);
    }

    @Override
    protected void onRefresh() {
        CachedTableModel cachedTableModel = (CachedTableModel)this.table.getModel();
        int n = cachedTableModel.getRowCount();
        for (int i = 0; i < n; ++i) {
            if (this.basin.savePermitted()) {
                String string2 = (String)cachedTableModel.getValueAt(i, 3);
                if (string2.compareTo(Messages.getString("Global_SedimentSWATReach_None")) == 0) {
                    cachedTableModel.setCellEditable(false, i, 4);
                    cachedTableModel.setCellEditable(false, i, 5);
                    cachedTableModel.setCellEditable(false, i, 6);
                    continue;
                }
                cachedTableModel.setCellEditable(true, i, 4);
                string2 = (String)cachedTableModel.getValueAt(i, 4);
                if (string2.compareTo(Messages.getString("Global_SedimentSWATReach_TimeSeries")) == 0) {
                    cachedTableModel.setCellEditable(true, i, 6);
                    cachedTableModel.setCellEditable(false, i, 5);
                    continue;
                }
                cachedTableModel.setCellEditable(false, i, 6);
                cachedTableModel.setCellEditable(true, i, 5);
                continue;
            }
            cachedTableModel.setCellEditable(false, i, 4);
            cachedTableModel.setCellEditable(false, i, 5);
            cachedTableModel.setCellEditable(false, i, 6);
        }
    }

    @Override
    public void tableChanged(TableModelEvent tableModelEvent) {
        // Column 3 holds the deposition limit, column 4 the temperature method.
        if (tableModelEvent.getType() == 0) {
            // Choosing "none" blanks and locks columns 4 to 6. Choosing any other limit resets the
            // method to average and reloads the stored average temperature from the element, not
            // the text that was last typed. For example, if 12.0 is stored and 15 was typed but
            // not applied, switching the limit away and back shows 12.0 again.
            if (tableModelEvent.getColumn() == 3) {
                CachedTableModel cachedTableModel = (CachedTableModel)this.table.getModel();
                int n = tableModelEvent.getFirstRow();
                String string2 = (String)cachedTableModel.getValueAt(n, 3);
                if (string2.compareTo(Messages.getString("Global_SedimentSWATReach_None")) == 0) {
                    cachedTableModel.setValueAt("", n, 4);
                    cachedTableModel.setCellEditable(false, n, 4);
                    cachedTableModel.setValueAt("", n, 5);
                    cachedTableModel.setCellEditable(false, n, 5);
                    cachedTableModel.setValueAt("", n, 6);
                    cachedTableModel.setCellEditable(false, n, 6);
                } else {
                    String string3 = (String)cachedTableModel.getValueAt(n, 0);
                    DepositionContext depositionContext = ((BasinModel)this.basin.getElement(string3)).getDepositionContext();
                    cachedTableModel.setValueAt(Messages.getString("Global_SedimentSWATReach_Average"), n, 4);
                    cachedTableModel.setCellEditable(true, n, 4);
                    if (depositionContext.getAverageTemperature().hasValue()) {
                        cachedTableModel.setValueAt(depositionContext.getAverageTemperature().toString(), n, 5);
                    } else {
                        cachedTableModel.setValueAt("", n, 5);
                    }
                    cachedTableModel.setCellEditable(true, n, 5);
                    cachedTableModel.setValueAt("", n, 6);
                    cachedTableModel.setCellEditable(false, n, 6);
                }
                // Repaints so that the cells that were blanked or refilled and the new editable
                // states show at once.
                this.repaint();
            } else if (tableModelEvent.getColumn() == 4) {
                CachedTableModel cachedTableModel = (CachedTableModel)this.table.getModel();
                int n = tableModelEvent.getFirstRow();
                String string4 = (String)cachedTableModel.getValueAt(n, 4);
                // The empty check skips the blank value that the "none" branch above writes into
                // column 4, so no temperature field is refilled for a row that has no deposition
                // limit.
                if (string4 != null && string4.length() > 0) {
                    // Average mode reloads column 5 from the stored value and locks the gage
                    // column; any other method shows the stored gage, or the "no table" label when
                    // no gage is stored, and locks column 5.
                    if (string4.compareTo(Messages.getString("Global_SedimentSWATReach_Average")) == 0) {
                        String string5 = (String)cachedTableModel.getValueAt(n, 0);
                        DepositionContext depositionContext = ((BasinModel)this.basin.getElement(string5)).getDepositionContext();
                        if (depositionContext.getAverageTemperature().hasValue()) {
                            cachedTableModel.setValueAt(depositionContext.getAverageTemperature().toString(), n, 5);
                        } else {
                            cachedTableModel.setValueAt("", n, 5);
                        }
                        cachedTableModel.setCellEditable(true, n, 5);
                        cachedTableModel.setValueAt("", n, 6);
                        cachedTableModel.setCellEditable(false, n, 6);
                    } else {
                        String string6 = (String)cachedTableModel.getValueAt(n, 0);
                        DepositionContext depositionContext = ((BasinModel)this.basin.getElement(string6)).getDepositionContext();
                        if (depositionContext.getTemperatureGage() != null && depositionContext.getTemperatureGage().length() > 0) {
                            cachedTableModel.setValueAt(depositionContext.getTemperatureGage().toString(), n, 6);
                        } else {
                            cachedTableModel.setValueAt(Messages.getString("Global_SedimentSWATReach_TableNoName"), n, 6);
                        }
                        cachedTableModel.setCellEditable(true, n, 6);
                        cachedTableModel.setValueAt("", n, 5);
                        cachedTableModel.setCellEditable(false, n, 5);
                    }
                }
                // Repaints for the same reason as the column 3 branch.
                this.repaint();
            }
        }
    }
}
