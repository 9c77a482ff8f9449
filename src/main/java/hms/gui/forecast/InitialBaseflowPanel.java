/*
 * Shows and edits the initial baseflow settings of a forecast, one table row per subbasin in the
 * zone picked from a combo box, while a set of row objects is rebuilt for each zone alongside the
 * table. Each row is filled from the subbasin's InitialBaseflow model: gage, observed flow,
 * minimum, maximum, default, ratio, estimate and final value. The model changes in two ways. A
 * gage change is written through at once by tableChanged, and every other column is written by
 * commitTable. After each write, refreshRow rewrites the row from the model. The suppressEvents
 * flag keeps tableChanged quiet while the panel fills or rewrites the table itself, and it starts
 * set until buildPanel has finished. dispose releases the loaders and row objects and drops the
 * forecast reference.
 */
package hms.gui.forecast;

import hec.heclib.util.HecDouble;

import hms.Messages;
import hms.ParameterValue;
import hms.model.ModelParameter;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel3;
import hms.model.basin.BasinZone;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.recession.BoundedRecession;
import hms.model.basin.recession.LinearReservoirMethod;
import hms.model.basin.recession.ModelContext;
import hms.model.basin.recession.RecessionBaseflow;
import hms.model.blend.ElementBase;
import hms.model.blend.Forecast;
import hms.model.blend.InitialBaseflow;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ComboBoxEditor;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.MultiLineListRenderer;
import hms.gui.table.editor.ResultsTable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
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
 * Listens to its own zone combo box for zone changes and to its own table model for gage edits.
 */
public class InitialBaseflowPanel extends JPanel implements ActionListener, TableModelListener {

    /**
     * Forecast whose subbasin models, zone sets, unit system and current time feed every row.
     * dispose sets it to null.
     */
    Forecast simulation;
    /**
     * Holds the zone names. It is created only in buildPanel, so actionPerformed and the row
     * builders need buildPanel to have run first.
     */
    JComboBox<String> zoneCombo;
    /**
     * Created in buildPanel. Most methods assume it exists and that its model is a
     * CachedTableModel.
     */
    ResultsTable table;
    /**
     * When true, tableChanged ignores gage edits. It starts true, becomes false at the end of
     * buildPanel, and is raised around programmatic rewrites of the table.
     */
    private AtomicBoolean suppressEvents;
    /**
     * Both loaders get this panel twice, as their first two constructor arguments. They are
     * released only in dispose.
     */
    private ZoneLoader zoneLoader;
    private SubbasinLoader subbasinLoader;
    /**
     * One entry per recession parameter kind that the selected zone carries. It is cleared and
     * rebuilt by updateRatioRows.
     */
    private List<RatioRow> ratioRows;
    /**
     * One entry per subbasin of the selected zone that carries a matching recession parameter
     * kind. It is rebuilt together with ratioRows.
     */
    private List<RatioRow> estimateRows;
    /**
     * One entry per zone subbasin that has an InitialBaseflow model. It is rebuilt by
     * updateBaseflowRows.
     */
    private List<BaseflowRow> baseflowRows;

    /**
     * Constructs the panel
     */
    public InitialBaseflowPanel(Forecast s) {
        // Only the fields are set up here. No Swing components exist until buildPanel is called.
        simulation = s;
        zoneLoader = new ZoneLoader(this, this, simulation);
        subbasinLoader = new SubbasinLoader(this, this, ProjectDataRegistry.getGageData());
        ratioRows = new ArrayList<>();
        estimateRows = new ArrayList<>();
        baseflowRows = new ArrayList<>();
        // Starts suppressed so that model events fired while buildPanel fills the table reach no
        // handler logic.
        suppressEvents = new AtomicBoolean(true);
    }

    /**
     * Releases both loaders and every row object, then nulls the lists and the forecast. After
     * this the panel cannot rebuild rows or read its forecast.
     */
    public void dispose() {
        // Dispose loader objects
        if (zoneLoader != null) {
            zoneLoader.dispose();
            zoneLoader = null;
        }
        if (subbasinLoader != null) {
            subbasinLoader.dispose();
            subbasinLoader = null;
        }
        
        // Dispose row objects
        for (RatioRow row : ratioRows) {
            row.dispose();
        }
        ratioRows.clear();
        // The list is nulled after clearing, so a later updateRatioRows call would find no list to
        // fill.
        ratioRows = null;
        
        for (RatioRow row : estimateRows) {
            row.dispose();
        }
        estimateRows.clear();
        estimateRows = null;
        
        for (BaseflowRow row : baseflowRows) {
            row.dispose();
        }
        baseflowRows.clear();
        baseflowRows = null;
        
        simulation = null;
    }

    /**
     * Each old row is disposed before the lists are cleared, so stale rows from the previous zone
     * are released even when the new zone name is null or empty.
     */
    private void updateRatioRows(String zoneName) {
        for (int i = 0; i < ratioRows.size(); i++) {
            RatioRow row = ratioRows.get(i);
            row.dispose();
        }
        ratioRows.clear();
        for (int i = 0; i < estimateRows.size(); i++) {
            RatioRow row = estimateRows.get(i);
            row.dispose();
        }
        estimateRows.clear();
        // A null or empty zone name leaves both lists empty. This happens when the combo box has
        // no entries.
        if (zoneName == null) {
            return;
        }
        if (zoneName.length() < 1) {
            return;
        }

        // handle each type of recession method

        ModelParameter param;
        // Five recession parameter kinds are checked in turn, and a zone may match more than one
        // of them. For each kind that the zone element carries, the zone gets one ratio row and
        // each of its subbasins of that kind gets one estimate row. For example, a zone with both
        // a recession and a linear reservoir GW-1 parameter yields two ratio rows.
        ElementBase e;
        List<String> subbasins;
        String sub;
        ElementBase subbasin;

        // Recession baseflow
        param = (ModelParameter)RecessionBaseflow.copyParameterByName(
                "Initial Flow/Area Ratio", simulation.getUnitSystem());
        // findElement looks the zone up by name and by this parameter. A null result means the
        // zone does not use this kind, and the block is skipped.
        e = simulation.findElement(zoneName, param);
        if (e != null) {
            ratioRows.add(new RatioRow(this, this, e));
            // The zone's subbasins are looked up again for each matching kind, with
            // monthly-constant subbasins already removed by getZoneSubbasins.
            subbasins = getZoneSubbasins(zoneName);
            for (int i = 0; i < subbasins.size(); i++) {
                sub = subbasins.get(i);
                // The subbasin is matched by type against the same parameter, so only subbasins of
                // this recession kind give estimate rows.
                subbasin = simulation.findElementByType(sub, param);
                if (subbasin != null) {
                    estimateRows.add(new RatioRow(this, this, subbasin));
                }
            }
        }

        // Bounded recession baseflow
        param = (ModelParameter)BoundedRecession.createParameter(
                "Initial Flow/Area Ratio", simulation.getUnitSystem());
        // Bounded recession: same pattern as above, using that method's parameter of the same
        // name.
        e = simulation.findElement(zoneName, param);
        if (e != null) {
            ratioRows.add(new RatioRow(this, this, e));
            subbasins = getZoneSubbasins(zoneName);
            for (int i = 0; i < subbasins.size(); i++) {
                sub = subbasins.get(i);
                subbasin = simulation.findElementByType(sub, param);
                if (subbasin != null) {
                    estimateRows.add(new RatioRow(this, this, subbasin));
                }
            }
        }

        // Linear reservoir for GW1
        param = (ModelParameter)LinearReservoirMethod.findParameter(
                "GW-1 Initial Flow/Area Ratio", simulation.getUnitSystem());
        // Linear reservoir, first groundwater layer: the parameter name carries the GW-1 prefix.
        e = simulation.findElement(zoneName, param);
        if (e != null) {
            ratioRows.add(new RatioRow(this, this, e));
            subbasins = getZoneSubbasins(zoneName);
            for (int i = 0; i < subbasins.size(); i++) {
                sub = subbasins.get(i);
                subbasin = simulation.findElementByType(sub, param);
                if (subbasin != null) {
                    estimateRows.add(new RatioRow(this, this, subbasin));
                }
            }
        }

        // Linear reservoir for GW2
        param = (ModelParameter)LinearReservoirMethod.findParameter(
                "GW-2 Initial Flow/Area Ratio", simulation.getUnitSystem());
        // Linear reservoir, second groundwater layer: same pattern, keyed on the GW-2 parameter.
        e = simulation.findElement(zoneName, param);
        if (e != null) {
            ratioRows.add(new RatioRow(this, this, e));
            subbasins = getZoneSubbasins(zoneName);
            for (int i = 0; i < subbasins.size(); i++) {
                sub = subbasins.get(i);
                subbasin = simulation.findElementByType(sub, param);
                if (subbasin != null) {
                    estimateRows.add(new RatioRow(this, this, subbasin));
                }
            }
        }

        // ModelContext
        param = (ModelParameter)ModelContext.findParameter(
                "Initial Flow/Area Ratio", simulation.getUnitSystem());
        // Last kind checked. It is keyed on ModelContext's ratio parameter.
        e = simulation.findElement(zoneName, param);
        if (e != null) {
            ratioRows.add(new RatioRow(this, this, e));
            subbasins = getZoneSubbasins(zoneName);
            for (int i = 0; i < subbasins.size(); i++) {
                sub = subbasins.get(i);
                subbasin = simulation.findElementByType(sub, param);
                if (subbasin != null) {
                    estimateRows.add(new RatioRow(this, this, subbasin));
                }
            }
        }
    }

    /**
     * Disposes and clears the old rows first, and returns with an empty list for a null or empty
     * zone name.
     */
    private void updateBaseflowRows(String zoneName) {
        for (int i = 0; i < baseflowRows.size(); i++) {
            BaseflowRow row = baseflowRows.get(i);
            row.dispose();
        }
        baseflowRows.clear();
        if (zoneName == null) {
            return;
        }
        if (zoneName.length() < 1) {
            return;
        }
        // A raw map from subbasin name to model. Each value is cast to InitialBaseflow below.
        Map subbasins = simulation.getSubbasinModels();
        List<String> zoneSubbasins = getZoneSubbasins(zoneName);
        for (int i = 0; i < zoneSubbasins.size(); i++) {
            String subbasin = zoneSubbasins.get(i);
            // Zone subbasins that have no entry in the map get no row.
            InitialBaseflow baseflow = (InitialBaseflow) subbasins.get(subbasin);
            if (baseflow != null) {
                baseflowRows.add(new BaseflowRow(this, this, baseflow));
            }
        }
    }

    /**
     * Gets the name of the forecast run
     */
    public String getBasinName() {
        // Returns the forecast run name. actionPerformed uses it as the title of the
        // unsaved-changes dialog.
        return simulation.getRunName();
    }

    /**
     * @return the name of the panel
     */
    @Override
    public String getName() {
        // Overrides Component.getName with the localized tab title.
        return Messages.getText("ForeCombined_InitialBaseflowTab");
    }

    /**
     * Build the panel.
     */
    public void buildPanel() {

        // The steps must run in this order. The first zone is selected, and its rows are built,
        // before the action listener is attached, so the selection does not call actionPerformed
        // while the table does not exist yet.
        JLabel label = new JLabel(Messages.getText("Forecast_InitialBaseflow_ZoneLabel"));
        zoneCombo = new JComboBox<String>();
        DefaultComboBoxModel zoneModel = buildSubbasinComboModel();
        zoneCombo.setModel(zoneModel);
        // With an empty model nothing is selected. The table below is then built for a null zone,
        // which getZoneSubbasins handles only when the forecast has no baseflow method.
        if (zoneModel.getSize() > 0) {
            zoneCombo.setSelectedIndex(0);
            updateRatioRows(zoneCombo.getItemAt(0));
            updateBaseflowRows(zoneCombo.getItemAt(0));
        }
        // actionPerformed reacts only to this command string.
        zoneCombo.setActionCommand("zone");
        zoneCombo.addActionListener(this);

        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));
        panel.add(label);
        panel.add(zoneCombo);
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));

        String[] columns = getColumnNames();
        // The initial rows come from the selected zone. They are placed in the table model before
        // the listener is attached.
        Object[][] data = buildTableRows((String) zoneCombo.getSelectedItem());
        CachedTableModel tableModel = new CachedTableModel(data, columns);
        table = new ResultsTable(tableModel);
        // The listener is added after the model is filled, and editability and widths are applied
        // afterwards, because those steps need both the table and its column model.
        tableModel.addTableModelListener(this);
        installRenderersAndEditors();
        setColumnEditable();
        setColumnWidths();

        JScrollPane scrollTable = new JScrollPane(table);
        scrollTable.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollTable.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        JPanel tableP = new JPanel();
        tableP.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        tableP.setLayout(new BorderLayout());
        tableP.add(scrollTable, BorderLayout.CENTER);

        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
        add(tableP, BorderLayout.CENTER);
        
        // Only now can gage edits reach tableChanged. Until this point every event was ignored.
        suppressEvents.set(false);
    }

    /**
     * Gets the combo box model listing every flow gage, headed by the no-gage entry
     */
    final DefaultComboBoxModel<String> buildGageComboModel() {

        // The registry is asked only for flow gages. The raw list is cast to DataEntry to read
        // each name.
        List list = ProjectDataRegistry.getGageData().getGagesOfType(GageType.FLOW_GAGE);
        Vector<String> vector = new Vector<String>();
        for (DataEntry entry : (List<DataEntry>)list) {
            vector.add(entry.getName());
        }
        // Names are sorted with String's natural order before the no-gage entry is inserted, so
        // that entry always stays first. For example, "B", "A" become "No gage", "A", "B", where
        // "No gage" stands for the localized text.
        Collections.sort(vector);
        // This localized entry is the sentinel compared against in updateRowEditable, commitTable,
        // refreshRow and tableChanged. Its text must match in all of them.
        vector.add(0, Messages.getText("Forecast_InitialBaseflow_NoGages"));
        return new DefaultComboBoxModel<String>(vector);
    }

    protected void scheduleUpdate(String value, String name) {
        // invokeLater runs the task on the event dispatch thread after the events already queued,
        // so the refresh happens after the current handler returns.
        SwingUtilities.invokeLater(new ZoneRefreshTask(this, name, value));
    }

    protected void scheduleTableReset() {
        // Same deferral through invokeLater, for a task that gets this panel.
        SwingUtilities.invokeLater(new TableResetTask(this));
    }

    /**
     * Builds the model for the zone list.
     */
    final DefaultComboBoxModel<String> buildSubbasinComboModel() {
        Vector<String> names = new Vector<String>();
        // The forecast's baseflow method name picks the zone set. Without a method name the combo
        // box is empty.
        String methodName = simulation.getBaseflowMethod();
        if (methodName == null) {
            return new DefaultComboBoxModel<String>(names);
        }
        if (methodName.length() == 0) {
            return new DefaultComboBoxModel<String>(names);
        }
        // Each zone of the method's zone set contributes its name to the combo box.
        for (BasinZone entry : simulation.getZoneSet(methodName).getZones()) {
            names.add(entry.getName());
        }

        // Zone names are sorted with the project collator, which is the same comparison that
        // containsSubbasin uses.
        Collections.sort(names, DataUtil.getCollator());
        return new DefaultComboBoxModel<String>(names);
    }

    private String[] getColumnNames() {
        String units = "";
        // Unit system 1 labels the flow columns in CFS, and any other value labels them in M3/S.
        // The newline splits label and units inside each header.
        if (simulation.getUnitSystem() == 1) {
            units = "\n(CFS)";
        } else {
            units = "\n(M3/S)";
        }
        // The array size must equal the nine column constants at the end of the class.
        String[] arr = new String[9];
        arr[SUBBASIN_COL] = Messages.getText("Forecast_InitialBaseflow_ColSubbasin");
        arr[GAGE_NAME_COL] = Messages.getText("Forecast_InitialBaseflow_ColGage");
        arr[GAGE_VALUE_COL] = Messages.getText("Forecast_InitialBaseflow_ColObs") + units;
        arr[MINIMUM_COL] = Messages.getText("Forecast_InitialBaseflow_ColMin") + units;
        arr[MAXIMUM_COL] = Messages.getText("Forecast_InitialBaseflow_ColMax") + units;
        arr[DEFAULT_COL] = Messages.getText("Forecast_InitialBaseflow_ColDefault") + units;
        arr[RATIO_COL] = Messages.getText("Forecast_InitialBaseflow_ColRatio");
        arr[ESTIMATE_COL] = Messages.getText("Forecast_InitialBaseflow_ColEstimated") + units;
        arr[FINAL_COL] = Messages.getText("Forecast_InitialBaseflow_ColFinal") + units;
        return arr;
    }

    /**
     * Gets the row data of the table converted to objects.
     */
    private Object[][] buildTableRows(String zone) {
        // Row order follows the zone's element order as returned by getZoneSubbasins. No sorting
        // is applied.
        List basins = getZoneSubbasins(zone);
        Object[][] arr = new Object[basins.size()][9];
        for (int i = 0; i < basins.size(); i++) {
            String name = (String) basins.get(i);
            arr[i][SUBBASIN_COL] = name;
            // Every listed subbasin is assumed to have a model. There is no null check here.
            InitialBaseflow g = simulation.getSubbasinModel(name);

            // determine the gage
            String gageName = g.getFlowGageName();
            // An empty gage name marks a subbasin with no gage, which is handled in the else
            // branch.
            if (gageName.length() > 0) {
                arr[i][GAGE_NAME_COL] = g.getFlowGageName();
                // The gage is read at the forecast's current time, so the observed column reflects
                // the moment the rows are built.
                double gageFlow = g.getFlowGageValue(simulation.getCurrentTime().getLocalDateTime());
                // The sentinel is compared exactly, and a missing reading shows as an empty cell.
                // Other values are formatted using the decimal mode from the project settings.
                if (gageFlow != UNDEFINED_VALUE) {
                    int places = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
                    ParameterValue obsPv = new ParameterValue();
                    obsPv.setValue(gageFlow, places);
                    arr[i][GAGE_VALUE_COL] = obsPv.toString();
                } else {
                    arr[i][GAGE_VALUE_COL] = "" ;
                }
                if (g.getMinimumValue().hasValue()) {
                    arr[i][MINIMUM_COL] = g.getMinimumValue().toString();
                } else {
                    arr[i][MINIMUM_COL] = "";
                }
                if (g.getMaximumValue().hasValue()) {
                    arr[i][MAXIMUM_COL] = g.getMaximumValue().toString();
                } else {
                    arr[i][MAXIMUM_COL] = "";
                }
                if (g.getDefaultValue().hasValue()) {
                    arr[i][DEFAULT_COL] = g.getDefaultValue().toString();
                } else {
                    arr[i][DEFAULT_COL] = "";
                }
                if (g.getFlowRatio().hasValue()) {
                    arr[i][RATIO_COL] = g.getFlowRatio().toString();
                } else {
                    arr[i][RATIO_COL] = "";
                }
                // The estimate is formatted from the HecDouble itself. An undefined estimate
                // leaves the cell empty.
                HecDouble currentValue = g.getCurrentValue();
                if (currentValue.isDefined()) {
                    ParameterValue pv = new ParameterValue();
                    pv.setHecDouble(currentValue);
                    arr[i][ESTIMATE_COL] = pv.toString();
                } else {
                    arr[i][ESTIMATE_COL] = "";
                }
                // The final column prefers the stored adjusted value. Without one, it falls back
                // to the estimate re-formatted with the settings' decimal mode. For example, with
                // no adjusted value and an estimate of 12.5, the final cell shows 12.5.
                if (g.getAdjustedValue().hasValue()) {
                    arr[i][FINAL_COL] = g.getAdjustedValue().toString();
                } else if (currentValue.isDefined()) {
                    int places = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
                    ParameterValue pv = new ParameterValue();
                    pv.setValue(currentValue.value(), places);
                    arr[i][FINAL_COL] = pv.toString();
                } else {
                    arr[i][FINAL_COL] = "";
                }
            } else {
                // Without a gage, the gage cell shows the no-gage sentinel and the four parameter
                // cells stay empty, matching what updateRowEditable locks.
                arr[i][GAGE_NAME_COL] = Messages.getText("Forecast_InitialBaseflow_NoGages");
                arr[i][GAGE_VALUE_COL] = "";
                arr[i][MINIMUM_COL] = "";
                arr[i][MAXIMUM_COL] = "";
                arr[i][DEFAULT_COL] = "";
                arr[i][RATIO_COL] = "";

                HecDouble currentValue = g.getCurrentValue();
                if (currentValue.isDefined()) {
                    ParameterValue pv = new ParameterValue();
                    pv.setHecDouble(currentValue);
                    arr[i][ESTIMATE_COL] = pv.toString();
                } else {
                    arr[i][ESTIMATE_COL] = "";
                }
                // In this branch the final column has no fallback to the estimate. It shows only a
                // stored adjusted value.
                if (g.getAdjustedValue().hasValue()) {
                    arr[i][FINAL_COL] = g.getAdjustedValue().toString();
                } else {
                    arr[i][FINAL_COL] = "";
                }
            }
        }
        return arr;
    }

    private List<String> getZoneSubbasins(String zoneName) {
        List<String> subbasins;
        // Without a baseflow method name, the method returns an immutable empty list, so callers
        // must not add or remove entries.
        String methodName = simulation.getBaseflowMethod();

        if ((methodName != null) && (!methodName.isEmpty())) {
            // The zone's elements are copied into a new list, so the removals below leave the zone
            // set untouched.
            subbasins = new ArrayList<String>(simulation.getZoneSet(methodName).getZone(zoneName).getElements());
            
            // Need to remove the monthly subbasins
            String basinName = simulation.getBasinName();
            if ((basinName != null) && (!basinName.isEmpty())) {
                // The basin proxy is fetched only when the forecast names a basin. Without one,
                // monthly-constant subbasins stay in the list.
                BasinModel3 basinModel = ProjectDataRegistry.getProject().getBasinProxy(basinName);

                try {
                    for (BasinElement2 element2 : basinModel.getBasin()
                            .getSubbasinsWithBaseflow(BaseflowMethod.MONTHLY_CONSTANT)) {
                        subbasins.remove(element2.getName());
                    }
                } finally {
                    // release runs in finally, so the proxy is given back even if reading the
                    // subbasins throws.
                    basinModel.release();
                }
            }
        } else {
            // The empty-list case keeps every loop over zone subbasins at zero iterations.
            subbasins = Collections.emptyList();
        }
        return subbasins;
    }

    /**
     * @return true if the table holds edits that were not committed
     */
    public boolean hasChanges() {
        // The open cell edit is settled before the modified flag is read, so a value still in the
        // editor counts as a change.
        table.finishEditing(true);
        CachedTableModel m = (CachedTableModel) table.getModel();
        if (m.isModified()) {
            return true;
        }
        return false;
    }

    private void setColumnWidths() {
        // No columns are frozen, and widths are fixed per column below.
        table.setFixedColumnCount(0);
        TableColumnModel tcm = table.getColumnModel();
        TableColumn column = tcm.getColumn(SUBBASIN_COL);
        column.setMinWidth(50);
        column.setPreferredWidth(150);
        column.setMaxWidth(200);
        column = tcm.getColumn(GAGE_NAME_COL);
        column.setMinWidth(50);
        column.setPreferredWidth(150);
        column.setMaxWidth(200);
        column = tcm.getColumn(GAGE_VALUE_COL);
        column.setMinWidth(30);
        column.setPreferredWidth(75);
        column.setMaxWidth(200);
        column = tcm.getColumn(MINIMUM_COL);
        column.setMinWidth(30);
        column.setPreferredWidth(75);
        column.setMaxWidth(200);
        column = tcm.getColumn(MAXIMUM_COL);
        column.setMinWidth(30);
        column.setPreferredWidth(75);
        column.setMaxWidth(200);
        column = tcm.getColumn(DEFAULT_COL);
        column.setMinWidth(30);
        column.setPreferredWidth(75);
        column.setMaxWidth(200);
        column = tcm.getColumn(RATIO_COL);
        column.setMinWidth(30);
        column.setPreferredWidth(75);
        column.setMaxWidth(200);

        column = tcm.getColumn(ESTIMATE_COL);
        column.setMinWidth(50);
        column.setPreferredWidth(110);
        column.setMaxWidth(200);
        column = tcm.getColumn(FINAL_COL);
        column.setMinWidth(50);
        column.setPreferredWidth(110);
        column.setMaxWidth(200);

        // With auto-resize off, each column keeps its preferred width and the scroll pane shows a
        // horizontal bar when they do not fit.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    }

    private void setColumnEditable() {
        // When isSaveRequired is true, only the gage, minimum, maximum, default, ratio and final
        // columns are editable. Subbasin, observed and estimate stay read-only.
        if (simulation.isSaveRequired()) {
            table.setCellSelectionEnabled(true);
            CachedTableModel m = (CachedTableModel) table.getModel();
            m.setColumnEditable(false, SUBBASIN_COL);
            m.setColumnEditable(true, GAGE_NAME_COL);
            m.setColumnEditable(false, GAGE_VALUE_COL);
            m.setColumnEditable(true, MINIMUM_COL);
            m.setColumnEditable(true, MAXIMUM_COL);
            m.setColumnEditable(true, DEFAULT_COL);
            m.setColumnEditable(true, RATIO_COL);
            m.setColumnEditable(false, ESTIMATE_COL);
            m.setColumnEditable(true, FINAL_COL);
            table.setRowInsertAllowed(false);
            table.setRowAppendAllowed(false);
            table.setRowDeleteAllowed(false);
            // The per-row pass then locks the four parameter cells in rows that have no gage.
            for (int i = 0; i < m.getRowCount(); i++) {
                updateRowEditable(i);
            }
        } else {
            // Otherwise every column is read-only, but cells can still be selected. In both cases
            // rows cannot be inserted, appended or deleted.
            table.setCellSelectionEnabled(true);
            CachedTableModel m = (CachedTableModel) table.getModel();
            for (int i = 0; i < m.getColumnCount(); i++) {
                m.setColumnEditable(false, i);
            }
            table.setRowInsertAllowed(false);
            table.setRowAppendAllowed(false);
            table.setRowDeleteAllowed(false);
        }
    }

    // if no gage is specified, don't allow the cell to be edited
    private void updateRowEditable(int row) {
        CachedTableModel m = (CachedTableModel) table.getModel();
        // A row counts as gageless only when its gage cell holds the exact sentinel text from the
        // gage combo box.
        if (((String) m.getValueAt(row, GAGE_NAME_COL)).equals(Messages
                .getText("Forecast_InitialBaseflow_NoGages"))) {
            m.setCellEditable(false, row, MINIMUM_COL);
            m.setCellEditable(false, row, MAXIMUM_COL);
            m.setCellEditable(false, row, DEFAULT_COL);
            m.setCellEditable(false, row, RATIO_COL);
        } else {
            // With a gage assigned, the four parameter cells become editable whether or not the
            // gage has a reading at the current time.
            String name = (String) m.getValueAt(row, SUBBASIN_COL);
            InitialBaseflow flow = simulation.getSubbasinModel(name);
            double value = flow.getFlowGageValue(simulation.getCurrentTime().getLocalDateTime());
            if (value == UNDEFINED_VALUE) {
                m.setCellEditable(true, row, MINIMUM_COL);
                m.setCellEditable(true, row, MAXIMUM_COL);
                m.setCellEditable(true, row, DEFAULT_COL);
                m.setCellEditable(true, row, RATIO_COL);
            } else {
                m.setCellEditable(true, row, MINIMUM_COL);
                m.setCellEditable(true, row, MAXIMUM_COL);
                m.setCellEditable(true, row, DEFAULT_COL);
                m.setCellEditable(true, row, RATIO_COL);
            }
        }
        table.repaint();
    }

    private void installRenderersAndEditors() {
        TableColumnModel tcm = table.getColumnModel();

        // col=SUBBASIN_COL, column 0, text field, left aligned
        TableColumn column = tcm.getColumn(SUBBASIN_COL);
        // Every column gets a renderer set to editable-only, a multi-line header renderer and a
        // component editor. Only the alignment and the editor component differ.
        AlignedCellRenderer cellRenderer = new AlignedCellRenderer();
        cellRenderer.setHorizontalAlignment(SwingConstants.LEADING);
        cellRenderer.setEditableOnly(true);
        column.setCellRenderer(cellRenderer);
        column.setHeaderRenderer(new MultiLineListRenderer());

        // The fully qualified name refers to the same AlignedTextField class that is imported
        // above.
        AlignedTextField ed = new hms.gui.table.editor.AlignedTextField();
        column.setCellEditor(new ComponentCellEditor(ed));

        // col=GAGE_NAME_COL, column 1, combo box choose from list, left aligned
        column = tcm.getColumn(GAGE_NAME_COL);
        cellRenderer = new AlignedCellRenderer();
        cellRenderer.setHorizontalAlignment(SwingConstants.LEADING);
        cellRenderer.setEditableOnly(true);
        column.setCellRenderer(cellRenderer);
        column.setHeaderRenderer(new MultiLineListRenderer());

        // The gage editor lists the flow gages with the no-gage entry first. The list is built
        // once here, so gages added to the project later do not appear until the panel is rebuilt.
        ComboBoxEditor gageCombo = new ComboBoxEditor<>();
        gageCombo.setModel(buildGageComboModel());
        column.setCellEditor(new ComponentCellEditor(gageCombo));

        // col=GAGE_VALUE_COL, column 2, numeric format, right aligned
        column = tcm.getColumn(GAGE_VALUE_COL);
        cellRenderer = new AlignedCellRenderer();
        cellRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        cellRenderer.setEditableOnly(true);
        column.setCellRenderer(cellRenderer);
        column.setHeaderRenderer(new MultiLineListRenderer());

        ed = new hms.gui.table.editor.AlignedTextField();
        column.setCellEditor(new ComponentCellEditor(ed));

        // col=MINIMUM_COL(3), numeric format, right aligned
        column = tcm.getColumn(MINIMUM_COL);
        cellRenderer = new AlignedCellRenderer();
        cellRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        cellRenderer.setEditableOnly(true);
        column.setCellRenderer(cellRenderer);
        column.setHeaderRenderer(new MultiLineListRenderer());

        ed = new hms.gui.table.editor.AlignedTextField();
        column.setCellEditor(new ComponentCellEditor(ed));

        // col=MAXIMUM_COL, numeric format, right aligned
        column = tcm.getColumn(MAXIMUM_COL);
        cellRenderer = new AlignedCellRenderer();
        cellRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        cellRenderer.setEditableOnly(true);
        column.setCellRenderer(cellRenderer);
        column.setHeaderRenderer(new MultiLineListRenderer());

        ed = new hms.gui.table.editor.AlignedTextField();
        column.setCellEditor(new ComponentCellEditor(ed));

        // col=DEFAULT_COL, column 5, numeric format, right aligned
        column = tcm.getColumn(DEFAULT_COL);
        cellRenderer = new AlignedCellRenderer();
        cellRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        cellRenderer.setEditableOnly(true);
        column.setCellRenderer(cellRenderer);
        column.setHeaderRenderer(new MultiLineListRenderer());

        ed = new hms.gui.table.editor.AlignedTextField();
        column.setCellEditor(new ComponentCellEditor(ed));

        // col=RATIO_COL, column 6, numeric format, right aligned
        column = tcm.getColumn(RATIO_COL);
        cellRenderer = new AlignedCellRenderer();
        cellRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        cellRenderer.setEditableOnly(true);
        column.setCellRenderer(cellRenderer);
        column.setHeaderRenderer(new MultiLineListRenderer());

        ed = new hms.gui.table.editor.AlignedTextField();
        column.setCellEditor(new ComponentCellEditor(ed));

        // col=ESTIMATE_COL, column 7, numeric format, right aligned
        column = tcm.getColumn(ESTIMATE_COL);
        cellRenderer = new AlignedCellRenderer();
        cellRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        cellRenderer.setEditableOnly(true);
        column.setCellRenderer(cellRenderer);
        column.setHeaderRenderer(new MultiLineListRenderer());

        ed = new hms.gui.table.editor.AlignedTextField();
        column.setCellEditor(new ComponentCellEditor(ed));

        // col=FINAL_COL, column 8, numeric format, right aligned
        column = tcm.getColumn(FINAL_COL);
        cellRenderer = new AlignedCellRenderer();
        cellRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        cellRenderer.setEditableOnly(true);
        column.setCellRenderer(cellRenderer);
        column.setHeaderRenderer(new MultiLineListRenderer());

        ed = new hms.gui.table.editor.AlignedTextField();
        column.setCellEditor(new ComponentCellEditor(ed));
    }

    protected void commitTable() {
        // Any cell still being edited is settled first, so its value is included in the
        // write-back.
        table.finishEditing(true);
        CachedTableModel m = (CachedTableModel) table.getModel();
        int rows = m.getRowCount();

        for (int row = 0; row < rows; row++) {

            // get the subbasin name
            String name = (String) m.getValueAt(row, SUBBASIN_COL);

            // determine the gage
            InitialBaseflow baseflow = simulation.getSubbasinModel(name);
            String gageName = (String) m.getValueAt(row, GAGE_NAME_COL);
            // Choosing the no-gage entry clears the gage and all four parameters in the model,
            // keeping only the final cell as the adjusted value.
            if (gageName.equals(Messages.getText("Forecast_InitialBaseflow_NoGages"))) {
                baseflow.setFlowGageName("");
                baseflow.setMinimumValue("");
                baseflow.setMaximumValue("");
                baseflow.setDefaultValue("");
                baseflow.setFlowRatio("");
                // An empty final cell passes an empty string to setAdjustedValue.
                baseflow.setAdjustedValue((String)m.getValueAt(row, FINAL_COL));
            } else {  // parameter values were set
                // This records whether the gage or any of the four parameters was edited. The
                // literal indices 1 and 3 to 6 match GAGE_NAME_COL and MINIMUM_COL to RATIO_COL.
                boolean cellValueChanged = false;
                // Each value is written to the model whether or not it changed. The flag only
                // decides how the final value is treated below.
                if (m.isCellModified(row, 1)) {
                    cellValueChanged = true;
                }
                baseflow.setFlowGageName(gageName);

                if (m.isCellModified(row, 3)) {
                    cellValueChanged = true;
                }
                baseflow.setMinimumValue((String) m.getValueAt(row, MINIMUM_COL));

                if (m.isCellModified(row, 4)) {
                    cellValueChanged = true;
                }
                baseflow.setMaximumValue((String) m.getValueAt(row, MAXIMUM_COL));

                if (m.isCellModified(row, 5)) {
                    cellValueChanged = true;
                }
                baseflow.setDefaultValue((String) m.getValueAt(row, DEFAULT_COL));

                if (m.isCellModified(row, 6)) {
                    cellValueChanged = true;
                }
                baseflow.setFlowRatio((String) m.getValueAt(row, RATIO_COL));

                // determine the final value
                String estimated = (String) m.getValueAt(row, ESTIMATE_COL);
                String finalValue = (String) m.getValueAt(row, FINAL_COL);
                // A parameter edit clears the adjusted value, so the final value falls back to the
                // estimate. Otherwise, a final text equal to the estimate also clears it, and any
                // other final text is stored. For example, an estimate of "12.5" with a final of
                // "15.0" stores 15.0, while "12.5" and "12.5" clear it.
                if (cellValueChanged) {
                    baseflow.setAdjustedValue(new HecDouble());
                } else if (estimated.equals(finalValue)) {
                    baseflow.setAdjustedValue(new HecDouble());
                } else {
                    baseflow.setAdjustedValue(finalValue);
                }
            }
            // Each row is rewritten from the updated model, so cleared values and fallbacks show
            // at once.
            refreshRow(row);
        }
        table.repaint();
    }

    protected void scheduleEstimateRefresh() {
        // Deferred with invokeLater, like the other schedule methods.
        SwingUtilities.invokeLater(new EstimateRefreshTask(this));
    }

    protected void scheduleFinalRefresh() {
        // Deferred with invokeLater. The task gets only this panel.
        SwingUtilities.invokeLater(new FinalRefreshTask(this));
    }

    protected void scheduleZoneUpdate(String name) {
        // Deferred with invokeLater. The task gets this panel and the name it was called with.
        SwingUtilities.invokeLater(new ZoneUpdateTask(this, name));
    }

    protected void refreshRow(int row) {
        CachedTableModel m = (CachedTableModel) table.getModel();
        String name = (String) m.getValueAt(row, SUBBASIN_COL);
        
        // keep the gage-change handler quiet while the row is rewritten
        suppressEvents.set(true); 
        // The row is looked up by the subbasin name in its first column, so that cell must hold a
        // name known to the forecast.
        InitialBaseflow g = simulation.getSubbasinModel(name);
        String gageName = g.getFlowGageName();
        if (gageName.length() > 0) {

            // set the gage name for the row
            m.setValueAt(g.getFlowGageName(), row, GAGE_NAME_COL);
            // Each cell is written with both setValueAt and setCachedValue, in the same pattern as
            // the other rows.
            m.setCachedValue(g.getFlowGageName(), row, GAGE_NAME_COL);

            // set the gage value for the current time step
            double flow = g.getFlowGageValue(simulation.getCurrentTime().getLocalDateTime());
            // The observed flow is read again at the current time and formatted like in
            // buildTableRows, with an empty cell for the undefined marker.
            if (flow != UNDEFINED_VALUE) {
                int places = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
                ParameterValue pv = new ParameterValue();
                pv.setValue(flow, places);
                m.setValueAt(pv.toString(), row, GAGE_VALUE_COL);
                m.setCachedValue(pv.toString(), row, GAGE_VALUE_COL);
            } else {
                m.setValueAt("", row, GAGE_VALUE_COL);
                m.setCachedValue("", row, GAGE_VALUE_COL);
            }

            // reset the minimum, maximum, default and ratio
            if (g.getMinimumValue().hasValue()) {
                m.setValueAt(g.getMinimumValue().toString(), row, MINIMUM_COL);
                m.setCachedValue(g.getMinimumValue().toString(), row, MINIMUM_COL);
            } else {
                m.setValueAt("", row, MINIMUM_COL);
                m.setCachedValue("", row, MINIMUM_COL);
            }

            if (g.getMaximumValue().hasValue()) {
                m.setValueAt(g.getMaximumValue().toString(), row, MAXIMUM_COL);
                m.setCachedValue(g.getMaximumValue().toString(), row, MAXIMUM_COL);
            } else {
                m.setValueAt("", row, MAXIMUM_COL);
                m.setCachedValue("", row, MAXIMUM_COL);
            }

            if (g.getDefaultValue().hasValue()) {
                m.setValueAt(g.getDefaultValue().toString(), row, DEFAULT_COL);
                m.setCachedValue(g.getDefaultValue().toString(), row, DEFAULT_COL);
            } else {
                m.setValueAt("", row, DEFAULT_COL);
                m.setCachedValue("", row, DEFAULT_COL);
            }

            if (g.getFlowRatio().hasValue()) {
                m.setValueAt(g.getFlowRatio().toString(), row, RATIO_COL);
                m.setCachedValue(g.getFlowRatio().toString(), row, RATIO_COL);
            } else {
                m.setValueAt("", row, RATIO_COL);
                m.setCachedValue("", row, RATIO_COL);
            }

            // reset the estimate of the average flow
            HecDouble currentValue = g.getCurrentValue();
            if (currentValue.isDefined()) {
                ParameterValue pv = new ParameterValue();
                pv.setHecDouble(currentValue);
                m.setValueAt(pv.toString(), row, ESTIMATE_COL);
                m.setCachedValue(pv.toString(), row, ESTIMATE_COL);
            } else {
                m.setValueAt("", row, ESTIMATE_COL);
                m.setCachedValue("", row, ESTIMATE_COL);
            }

            // refresh the final value
            if (g.getAdjustedValue().hasValue()) {
                // The same precedence as in buildTableRows: the adjusted value first, then the
                // re-formatted estimate, otherwise an empty cell.
                m.setValueAt(g.getAdjustedValue().toString(), row, FINAL_COL);
                m.setCachedValue(g.getAdjustedValue().toString(), row, FINAL_COL);
            } else if (currentValue.isDefined()) {
                int places = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
                ParameterValue pv = new ParameterValue();
                pv.setValue(currentValue.value(), places);
                m.setValueAt(pv.toString(), row, FINAL_COL);
                m.setCachedValue(pv.toString(), row, FINAL_COL);
            } else {
                m.setValueAt("", row, FINAL_COL);
                m.setCachedValue("", row, FINAL_COL);
            }
        } else {
            // The gageless branch writes the sentinel into the gage cell, and the four parameter
            // cells are emptied.
            m.setValueAt(Messages.getText("Forecast_InitialBaseflow_NoGages"), row,
                    GAGE_NAME_COL);
            m.setCachedValue(Messages.getText("Forecast_InitialBaseflow_NoGages"), row,
                    GAGE_NAME_COL);
            m.setValueAt("", row, GAGE_VALUE_COL);
            m.setCachedValue("", row, GAGE_VALUE_COL);
            m.setValueAt("", row, MINIMUM_COL);
            m.setCachedValue("", row, MINIMUM_COL);
            m.setValueAt("", row, MAXIMUM_COL);
            m.setCachedValue("", row, MAXIMUM_COL);
            m.setValueAt("", row, DEFAULT_COL);
            m.setCachedValue("", row, DEFAULT_COL);
            m.setValueAt("", row, RATIO_COL);
            m.setCachedValue("", row, RATIO_COL);

            // Here the estimate uses the HecDouble's own toString instead of a ParameterValue.
            if (g.getCurrentValue().isDefined()) {
                m.setValueAt(g.getCurrentValue().toString(), row, ESTIMATE_COL);
                m.setCachedValue(g.getCurrentValue().toString(), row, ESTIMATE_COL);
            } else {
                m.setValueAt("", row, ESTIMATE_COL);
                m.setCachedValue("", row, ESTIMATE_COL);
            }

            if (g.getAdjustedValue().hasValue()) {
                m.setValueAt(g.getAdjustedValue().toString(), row, FINAL_COL);
                m.setCachedValue(g.getAdjustedValue().toString(), row, FINAL_COL);
            } else {
                m.setValueAt("", row, FINAL_COL);
                m.setCachedValue("", row, FINAL_COL);
            }
        }
        // Editability is recomputed because the gage cell may have switched between a gage and the
        // sentinel.
        updateRowEditable(row);
        // The flag is cleared unconditionally, so a caller that had set it itself finds it cleared
        // after this call.
        suppressEvents.set(false);
    }

    final boolean containsSubbasin(String name) {
        boolean found = false;
        // Any open edit is settled first, so a subbasin cell still being edited is compared with
        // its edited value.
        table.finishEditing(true);

        CachedTableModel m = (CachedTableModel) table.getModel();
        int rows = m.getRowCount();
        for (int i = 0; i < rows; i++) {
            String str = (String) m.getValueAt(i, SUBBASIN_COL);
            // Names are matched with the project collator, not String.equals, so names that differ
            // only in ways the collator ignores count as found.
            if (DataUtil.getCollator().equals(name, str)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * User changed the zone.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Ignores every action except the zone command.
        if (e.getActionCommand().equals("zone")) {
            table.finishEditing(true);
            // With pending edits the user is asked whether to save them. Answering no leaves the
            // model unchanged, and the edits are lost when the cells are overwritten below.
            if (hasChanges()) {
                String text = Messages.getText("Forecast_initialBaseflow_Close_Warning");
                String title = getBasinName();
                int result = JOptionPane.showConfirmDialog(this, text, title,
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (result == JOptionPane.YES_OPTION) {
                    commitTable();
                }
            }
            // Raised so that rewriting the gage column for the new zone does not call
            // tableChanged.
            suppressEvents.set(true);
            String zone = (String) zoneCombo.getSelectedItem();
            updateRatioRows(zone);
            updateBaseflowRows(zone);
            Object[][] data = buildTableRows(zone);
            int rows = 0;
            if (data != null && data.length > 0) {
                rows = data.length;
            }
            // The table is resized to the new row count before it is filled. For example, 5
            // current rows and 3 new ones call removeRows(2).
            if (rows > table.getRowCount()) {
                int add = rows - table.getRowCount();
                table.addRows(add);
            } else if (rows < table.getRowCount()) {
                int remove = table.getRowCount() - rows;
                table.removeRows(remove);
            }
            CachedTableModel m = (CachedTableModel) table.getModel();
            // All nine cells of every row are overwritten, as both cached value and value. The 9
            // must match the column count.
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < 9; col++) {
                    m.setCachedValue(data[row][col], row, col);
                    m.setValueAt(data[row][col], row, col);
                }
                // Locks or unlocks the parameter cells for the gage now in this row.
                updateRowEditable(row);
            }
            table.repaint();
            // Cleared only after every row is written and repainted, so later user edits reach
            // tableChanged again.
            suppressEvents.set(false);
        }
    }

    /**
     * Handles gage changes in the table model; ignored while suppressEvents is set.
     * @param e the table model event
     */
    @Override
    public void tableChanged(TableModelEvent e) {
        // column changed?
        if (e.getType() == TableModelEvent.UPDATE) {
            // Only UPDATE events on the gage column, index 1, are handled. Edits to the other
            // columns wait for commitTable.
            if (e.getColumn() == 1) {  // gage changed
                // is this event being ignored
                if (suppressEvents.get()) {
                    // Events caused by the panel's own rewrites end here.
                    return;
                }
                CachedTableModel m = (CachedTableModel) table.getModel();

                // get the subbasin
                String name = (String) m.getValueAt(e.getFirstRow(), SUBBASIN_COL);
                // Only the event's first row is processed, even when the event spans several rows.
                InitialBaseflow g = simulation.getSubbasinModel(name);

                // determine the gage
                String gageName = (String) m.getValueAt(e.getFirstRow(), GAGE_NAME_COL);
                // The gage name is compared exactly with the sentinel text. A match clears the
                // gage in the model.
                if (gageName.compareTo(Messages
                        .getText("Forecast_InitialBaseflow_NoGages")) == 0) {
                    g.setFlowGageName("");
                    // Either branch clears the adjusted value, so after any gage change the final
                    // column falls back to the estimate.
                    g.setAdjustedValue(new HecDouble());
                } else {
                    g.setFlowGageName(gageName);
                    g.setAdjustedValue(new HecDouble());
                }
                // The row is rewritten from the model at once. refreshRow raises the flag itself,
                // so its own write to the gage cell does not come back here.
                refreshRow(e.getFirstRow());
            }
        }
    }

    // marker for a gage flow that is not available
    private static final double UNDEFINED_VALUE = -3.4028234663852886E38;

    /**
     * Column indices into the nine-cell row arrays and into the table model. getColumnNames,
     * buildTableRows and actionPerformed all assume exactly nine columns.
     */
    private static final int SUBBASIN_COL = 0;

    private static final int GAGE_NAME_COL = 1;

    private static final int GAGE_VALUE_COL = 2;

    private static final int MINIMUM_COL = 3;

    private static final int MAXIMUM_COL = 4;

    private static final int DEFAULT_COL = 5;

    private static final int RATIO_COL = 6;

    private static final int ESTIMATE_COL = 7;

    private static final int FINAL_COL = 8;

}
