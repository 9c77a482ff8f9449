/*
 * Sets up how a table of reach routing parameters draws and edits its cells, and keeps its
 * lookup-table choices in step with the project's paired data. Each time the table structure
 * changes, onStructureChanged puts a shared renderer and a right-aligned text editor on the named
 * columns, sizes the columns, and then setupEditors puts combo boxes and a spinner over some of
 * those editors. The constructor registers a TableDataListener on the project's paired-data
 * container. That listener calls refreshTableOptions to rebuild a combo box's choices and
 * replaceCellValue to rewrite cells that name a removed or renamed entry.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.SpinnerEditorWidget;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;
import hms.model.basin.routing.SpaceTimeMethod;
import hms.model.data.PairedData;
import hms.model.data.PairedDataComparator;
import hms.model.data.PairedDataType;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * Table panel for reach routing parameters; columns are found by their localized header text, so
 * the static header strings below are how the listener reaches particular columns.
 */
public class MCungeTablePanel extends BaseTablePanel {

    /**
     * Records the header of any styled-only column that getColumn cannot find, so setup goes on
     * instead of stopping.
     */
    private static final Logger LOG = Logger.getLogger(
            MCungeTablePanel.class.getName());

    /**
     * Header strings are public and static so that TableDataListener can name the same columns
     * when it asks for their options to be refreshed.
     */
    public static final String shapeColumn = Messages.getString("Global_MCunge_Shape");
    public static final String indexColumn = Messages.getString("Global_MCunge_Index");
    public static final String subreachesColumn = Messages.getString("Global_MCunge_Subreaches");
    public static final String initialTypeColumn = Messages.getString("Global_MCunge_InitialType");
    public static final String crossSectionColumn = Messages.getString("Global_MCunge_CrossSectionTable");
    public static final String elevDischargeColumn = Messages.getString("Global_MCunge_ElevDischargeFunction");
    public static final String elevAreaColumn = Messages.getString("Global_MCunge_ElevAreaFunction");
    public static final String elevWidthColumn = Messages.getString("Global_MCunge_ElevWidthFunction");
    public static final String elevPerimeterColumn = Messages.getString("Global_MCunge_ElevPerimeterFunction");
    public static final String subintervalColumn = Messages.getString("Global_MCunge_Subinterval");
    public static final String timeSpaceColumn = Messages.getString("Global_MCunge_TimeSpace");

    /**
     * The listener is created once per panel, after the base class is built, and only the listener
     * keeps a reference back to this panel.
     */
    public MCungeTablePanel(MethodBuilder par) {
        super(par);
        createTableListener();
    }

    /**
     * Runs on each structure change and installs renderers and editors on the columns as they now
     * stand.
     */
    @Override
    void onStructureChanged() {

        // columns that only get the styled renderer
        List<String> alignedColumns = new ArrayList<>(Collections.singletonList(
                Messages.getString("Global_MCunge_Reach")
                ));

        // One renderer instance serves every styled-only column; it keeps the default alignment,
        // unlike acr2 below.
        AlignedCellRenderer acr1 = new AlignedCellRenderer();
        acr1.setEditableOnly(true);
        // A missing header throws IllegalArgumentException, which is logged here so the other
        // columns are still set up.
        alignedColumns.forEach(s -> {
            try {
                getColumn(s).setCellRenderer(acr1);
            } catch (IllegalArgumentException e) {
                LOG.log(Level.SEVERE, e, () -> e.getMessage());
            }
        });

        // columns whose cells and editors are right-aligned
        List<String> columns;

        // A unit system of 1 selects the _En headers, and any other value selects the _SI ones.
        // Both lists share the same order and the same unitless headers, so only headers that
        // carry units differ between them.
        if (basin.getUnitSystem() == 1) {
            columns = new ArrayList<>(Arrays.asList(
                    initialTypeColumn,
                    Messages.getString("Global_MCunge_InitialDischarge_EN"),
                    Messages.getString("Global_MCunge_Length_En"),
                    Messages.getString("Global_MCunge_ESlope_En"),
                    Messages.getString("Global_MCunge_ManningsN"),
                    timeSpaceColumn,
                    subreachesColumn,
                    subintervalColumn,
                    indexColumn,
                    Messages.getString("Global_MCunge_IndexQ_En"),
                    Messages.getString("Global_MCunge_IndexC_En"),
                    shapeColumn,
                    Messages.getString("Global_MCunge_Diameter_En"),
                    Messages.getString("Global_MCunge_Width_En"),
                    Messages.getString("Global_MCunge_SideSlope_En"),
                    Messages.getString("Global_MCunge_LeftManningsN"),
                    Messages.getString("Global_MCunge_RightManningsN"),
                    crossSectionColumn,
                    elevDischargeColumn,
                    elevAreaColumn,
                    elevWidthColumn,
                    elevPerimeterColumn,
                    Messages.getString("Global_MCunge_Invert_En")));
        } else {
            columns = new ArrayList<>(Arrays.asList(
                    initialTypeColumn,
                    Messages.getString("Global_MCunge_InitialDischarge_SI"),
                    Messages.getString("Global_MCunge_Length_SI"),
                    Messages.getString("Global_MCunge_ESlope_SI"),
                    Messages.getString("Global_MCunge_ManningsN"),
                    timeSpaceColumn,
                    subreachesColumn,
                    subintervalColumn,
                    indexColumn,
                    Messages.getString("Global_MCunge_IndexQ_SI"),
                    Messages.getString("Global_MCunge_IndexC_SI"),
                    shapeColumn,
                    Messages.getString("Global_MCunge_Diameter_SI"),
                    Messages.getString("Global_MCunge_Width_SI"),
                    Messages.getString("Global_MCunge_SideSlope_SI"),
                    Messages.getString("Global_MCunge_LeftManningsN"),
                    Messages.getString("Global_MCunge_RightManningsN"),
                    crossSectionColumn,
                    elevDischargeColumn,
                    elevAreaColumn,
                    elevWidthColumn,
                    elevPerimeterColumn,
                    Messages.getString("Global_MCunge_Invert_SI")));
        }

        // A single right-aligned renderer is shared by all the listed columns.
        AlignedCellRenderer acr2 = new AlignedCellRenderer();
        acr2.setEditableOnly(true);
        acr2.setHorizontalAlignment(SwingConstants.RIGHT);

        // Unlike the first loop, this one catches nothing, so every header in the chosen list must
        // be present in the table. Each column gets its own text field, because a component serves
        // as the editor of only one column.
        columns.forEach(s -> {
            TableColumn col = getColumn(s);
            // define editor as an AlignedTextField
            AlignedTextField at = new AlignedTextField();
            at.setHorizontalAlignment(SwingConstants.RIGHT);
            col.setCellEditor(new ComponentCellEditor(at));
            col.setCellRenderer(acr2);
        });

        // Widths are fitted once the renderers are in place.
        TableUtils.fitColumnWidths(this);

        // This has to follow the loop above. Several listed columns, such as the initial type,
        // index, shape and lookup-table columns, first get a text editor there, and setupEditors
        // replaces it; calling it earlier would leave those columns with plain text fields.
        setupEditors();
    }

    /**
     * Setup cell editors for specially defined cells
     */
    private void setupEditors() {

        // Set up Initial combo box
        String[] types = {
            Messages.getString("Global_MCunge_Initial_DischargeEqualInflow"),
            Messages.getString("Global_MCunge_Initial_SpecifiedDischarge")
        };
        // The initial-condition column offers exactly two localized choices.
        ComboBox<String> initialBox = new ComboBox<>();
        initialBox.setModel(new DefaultComboBoxModel<>(types));
        ComponentCellEditor cce = new ComponentCellEditor(initialBox);
        TableColumn tc = getColumn(initialTypeColumn);
        tc.setCellEditor(cce);
        // Set up combo box for index method
        String[] indexOptions = {
            Messages.getString("Global_MCunge_IndexFlow"),
            Messages.getString("Global_MCunge_IndexCelerity")
        };
        // The index method column offers a choice between flow and celerity.
        ComboBox<String> indexBox = new ComboBox<>();
        indexBox.setModel(new DefaultComboBoxModel<>(indexOptions));
        ComponentCellEditor cce1 = new ComponentCellEditor(indexBox);
        TableColumn tc1 = getColumn(indexColumn);
        tc1.setCellEditor(cce1);

        // Set up combo box for Time-Space 
        String[] timeSpaceOptions = {
            SpaceTimeMethod.AUTO_DX_DT.getDisplayString(),
            SpaceTimeMethod.SPEC_DX_AUTO_DT.getDisplayString(),
            SpaceTimeMethod.SPEC_DX_DT.getDisplayString()
        };
        // Time-space choices are the display strings of three SpaceTimeMethod constants, listed in
        // the order shown.
        ComboBox<String> timeSpaceBox = new ComboBox<>();
        timeSpaceBox.setModel(new DefaultComboBoxModel<>(timeSpaceOptions));
        ComponentCellEditor cce3 = new ComponentCellEditor(timeSpaceBox);
        TableColumn tc3 = getColumn(timeSpaceColumn);
        tc3.setCellEditor(cce3);

        // Set up Shape combo box
        String[] shapes = {
            Messages.getString("Global_MCunge_Circle"),
            Messages.getString("Global_MCunge_8Point"),
            Messages.getString("Global_MCunge_Rectangle"),
            Messages.getString("Global_MCunge_Tabular"),
            Messages.getString("Global_MCunge_Trapezoid"),
            Messages.getString("Global_MCunge_Triangle")
        };
        // Shape choices appear in the order listed here, six in all.
        ComboBox<String> shapeBox = new ComboBox<>();
        shapeBox.setModel(new DefaultComboBoxModel<>(shapes));
        ComponentCellEditor cce2 = new ComponentCellEditor(shapeBox);
        TableColumn tc2 = getColumn(shapeColumn);
        tc2.setCellEditor(cce2);

        // Set up subreaches
        SpinnerNumberModel subReachesModel = new SpinnerNumberModel(1, 1, 50, 1);
        // Subreach counts start at 1 and step by 1 within the range 1 to 50, so the spinner cannot
        // produce 0 or a negative value.
        SpinnerEditorWidget se1 = new SpinnerEditorWidget(subReachesModel);
        ComponentCellEditor sce1 = new ComponentCellEditor(se1);
        TableColumn tc5 = getColumn(subreachesColumn);
        tc5.setCellEditor(sce1);

        // Set up subInterval combo box
        List<String> subintervalList = subintervalOptions();
        // The subinterval choices run in a fixed order from 1 second up to 1 hour.
        String[] subintervals = subintervalList.toArray(new String[0]);
        ComboBox<String> subintervalWidget = new ComboBox<>();
        subintervalWidget.setModel(new DefaultComboBoxModel<>(subintervals));
        ComponentCellEditor sce2 = new ComponentCellEditor(subintervalWidget);
        TableColumn tc6 = getColumn(subintervalColumn);
        tc6.setCellEditor(sce2);

        // Set up data option combo box
        List<PairedData> pdList = ProjectDataRegistry.listElements(
                PairedDataType.STAGE_FLOW_TABLE);
        // The default name always comes first, so the combo box has at least one entry even when
        // the registry returns null or an empty list.
        List<String> pdOptions = new ArrayList<>();
        pdOptions.add(ReachEditor.defaultName);
        if (pdList != null) {
            // Entries are sorted with PairedDataComparator before their names are added, so the
            // order after the default name follows that comparator.
            pdList.sort(new PairedDataComparator());
            for (PairedData pd : pdList) {
                pdOptions.add(pd.getPatternName());
            }
        }
        // The same list building is repeated in refreshTableOptions, which keeps the choices shown
        // at startup and after a data change in the same form.
        ComboBox<String> optionsWidget = new ComboBox<>();
        optionsWidget.setModel(new DefaultComboBoxModel<>(pdOptions.toArray(new String[0])));
        ComponentCellEditor sce = new ComponentCellEditor(optionsWidget);
        TableColumn tc4 = getColumn(elevDischargeColumn);
        tc4.setCellEditor(sce);

        // Cross Section
        List<PairedData> pdList2 = ProjectDataRegistry.listElements(
                PairedDataType.DISTANCE_ELEVATION_TABLE);
        // Cross-section choices come from distance-elevation tables and use the same
        // default-first, sorted pattern.
        List<String> pdOptions2 = new ArrayList<>();
        pdOptions2.add(ReachEditor.defaultName);
        if (pdList2 != null) {
            pdList2.sort(new PairedDataComparator());
            for (PairedData pd : pdList2) {
                pdOptions2.add(pd.getPatternName());
            }
        }
        ComboBox<String> optionsWidget2 = new ComboBox<>();
        optionsWidget2.setModel(new DefaultComboBoxModel<>(pdOptions2.toArray(new String[0])));
        ComponentCellEditor sce2a = new ComponentCellEditor(optionsWidget2);
        TableColumn tc42a = getColumn(crossSectionColumn);
        tc42a.setCellEditor(sce2a);

        // Area
        List<PairedData> pdList3 = ProjectDataRegistry.listElements(
                PairedDataType.ELEVATION_AREA_TABLE);
        // Elevation-area tables supply the choices for the area column.
        List<String> pdOptions3 = new ArrayList<>();
        pdOptions3.add(ReachEditor.defaultName);
        if (pdList3 != null) {
            pdList3.sort(new PairedDataComparator());
            for (PairedData pd : pdList3) {
                pdOptions3.add(pd.getPatternName());
            }
        }
        ComboBox<String> optionsWidget3 = new ComboBox<>();
        optionsWidget3.setModel(new DefaultComboBoxModel<>(pdOptions3.toArray(new String[0])));
        ComponentCellEditor sce3 = new ComponentCellEditor(optionsWidget3);
        TableColumn tc3a = getColumn(elevAreaColumn);
        tc3a.setCellEditor(sce3);

        // Width
        List<PairedData> pdList4 = ProjectDataRegistry.listElements(
                PairedDataType.ELEVATION_WIDTH_TABLE);
        // Elevation-width tables supply the choices for the width column.
        List<String> pdOptions4 = new ArrayList<>();
        pdOptions4.add(ReachEditor.defaultName);
        if (pdList4 != null) {
            pdList4.sort(new PairedDataComparator());
            for (PairedData pd : pdList4) {
                pdOptions4.add(pd.getPatternName());
            }
        }
        ComboBox<String> optionsWidget4 = new ComboBox<>();
        optionsWidget4.setModel(new DefaultComboBoxModel<>(pdOptions4.toArray(new String[0])));
        ComponentCellEditor sce4 = new ComponentCellEditor(optionsWidget4);
        TableColumn tc4a = getColumn(elevWidthColumn);
        tc4a.setCellEditor(sce4);

        // Perimeter
        List<PairedData> pdList5 = ProjectDataRegistry.listElements(
                PairedDataType.ELEVATION_PERIMETER_TABLE);
        // Elevation-perimeter tables supply the choices for the perimeter column. This
        // column-to-type pairing matches the one TableDataListener uses.
        List<String> pdOptions5 = new ArrayList<>();
        pdOptions5.add(ReachEditor.defaultName);
        if (pdList5 != null) {
            pdList5.sort(new PairedDataComparator());
            for (PairedData pd : pdList5) {
                pdOptions5.add(pd.getPatternName());
            }
        }
        ComboBox<String> optionsWidget5 = new ComboBox<>();
        optionsWidget5.setModel(new DefaultComboBoxModel<>(pdOptions5.toArray(new String[0])));
        ComponentCellEditor sce5 = new ComponentCellEditor(optionsWidget5);
        TableColumn tc5a = getColumn(elevPerimeterColumn);
        tc5a.setCellEditor(sce5);

    }

    /**
     * The listener is not stored here; once its base class has the container, it calls back into
     * this panel when paired data is added, removed or renamed.
     */
    private void createTableListener() {
        // listen for table changes
        new TableDataListener(this,
                ProjectDataRegistry.getPairedDataContainer());
    }

    /**
     * Create options for subinterval combo box.
     *
     * @return List<String>
     */
    private List<String> subintervalOptions() {
        // A new list is built on every call, holding 21 localized labels from 1 second to 1 hour.
        List<String> subintervals = new ArrayList<>();
        subintervals.add(Messages.getString("HMC_Subinterval_1sec"));
        subintervals.add(Messages.getString("HMC_Subinterval_2sec"));
        subintervals.add(Messages.getString("HMC_Subinterval_3sec"));
        subintervals.add(Messages.getString("HMC_Subinterval_4sec"));
        subintervals.add(Messages.getString("HMC_Subinterval_5sec"));
        subintervals.add(Messages.getString("HMC_Subinterval_6sec"));
        subintervals.add(Messages.getString("HMC_Subinterval_10sec"));
        subintervals.add(Messages.getString("HMC_Subinterval_15sec"));
        subintervals.add(Messages.getString("HMC_Subinterval_20sec"));
        subintervals.add(Messages.getString("HMC_Subinterval_30sec"));
        subintervals.add(Messages.getString("HMC_Subinterval_1min"));
        subintervals.add(Messages.getString("HMC_Subinterval_2min"));
        subintervals.add(Messages.getString("HMC_Subinterval_3min"));
        subintervals.add(Messages.getString("HMC_Subinterval_4min"));
        subintervals.add(Messages.getString("HMC_Subinterval_5min"));
        subintervals.add(Messages.getString("HMC_Subinterval_6min"));
        subintervals.add(Messages.getString("HMC_Subinterval_10min"));
        subintervals.add(Messages.getString("HMC_Subinterval_15min"));
        subintervals.add(Messages.getString("HMC_Subinterval_20min"));
        subintervals.add(Messages.getString("HMC_Subinterval_30min"));
        subintervals.add(Messages.getString("HMC_Subinterval_1hr"));

        return subintervals;
    }

    /**
     * For all rows in the specified column, set the value of the cell to
     * newVal, but only if the existing value matches oldVal.
     *
     * @param oldVal the previous value to be replaced
     * @param newVal the value to replace it with
     * @param col the column to operate on
     */
    final void replaceCellValue(String oldVal, String newVal, int col) {
        // The table model must be a MuskingumCungeTableModel, and col is a model column index
        // rather than a header name, so rearranging columns in the view does not change which
        // cells are scanned.
        MuskingumCungeTableModel model = (MuskingumCungeTableModel) this.getModel();
        int rowCount = model.getRowCount();
        for (int i = 0; i < rowCount; ++i) {
            // Cell values in this column are cast to String, so any other type of value there
            // would throw.
            String tblVal = (String) model.getValueAt(i, col);
            // Only matching cells change. For example, with oldVal "A" and newVal "B", rows
            // holding "A" become "B" and all other rows stay as they were.
            if (DataUtil.getInstance().equals(tblVal, oldVal)) {
                model.setValueAt(newVal, i, col);
            }
        }
    }

    /**
     * Rebuilds one column's choices from the registry, with the default name first and the rest
     * sorted. For example, two tables of type pdt give a list of three: the default name followed
     * by both pattern names.
     */
    final void refreshTableOptions(String colName, PairedDataType pdt) {
        // Gather data
        List<PairedData> pdList = ProjectDataRegistry.listElements(pdt);
        // Populate option strings
        List<String> pdOptions = new ArrayList<>();
        pdOptions.add(ReachEditor.defaultName);
        if (pdList != null) {
            pdList.sort(new PairedDataComparator());
            for (PairedData pd : pdList) {
                pdOptions.add(pd.getPatternName());
            }
        }
        // Create model and replace
        DefaultComboBoxModel<String> dcmb2
                = new DefaultComboBoxModel<>(pdOptions.toArray(new String[0]));

        // This relies on setupEditors having already put a ComponentCellEditor wrapping a ComboBox
        // on colName; any other editor on that column makes the cast throw.
        ComboBox<String> c = (ComboBox<String>) ((ComponentCellEditor) getColumn(colName).getCellEditor()).
                getEditorComponent();
        // Only the model is swapped, so the column keeps the same editor and combo box instance.
        c.setModel(dcmb2);
    }

}
