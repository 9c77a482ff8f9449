/*
 * Displays and edits kinematic-wave transform parameters, one row per subbasin, on top of a
 * TransformTableModel whose fourteen columns it looks up by their localized header labels. When
 * the structure changes, onStructureChanged sets renderers and right-aligned text editors on the
 * columns, and configureEditors then replaces some of those editors with combo boxes and a
 * spinner. A DistanceTableListener created in the constructor calls back into
 * refreshCrossSectionChoices and replaceSubbasinValue when distance-elevation tables are added,
 * removed or renamed. The Shape column gets a fresh editor per cell from getCellEditor, offering
 * only the shapes that suit the row's route method.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.TableUtils;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.SpinnerEditorWidget;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.ComponentCellEditor;
import hms.model.data.DataUtil;
import hms.model.data.PairedData;
import hms.model.data.PairedDataComparator;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * Table for the kinematic wave transform.
 */
public class KWaveTransformTable extends BaseTablePanel {

    private static final Logger LOGGER = Logger.getLogger(KWaveTransformTable.class.getName());

    /**
     * These localized labels double as column identifiers for getColumn, so they must equal the
     * matching headers that TransformTableModel.reload builds; a mismatch makes getColumn throw
     * IllegalArgumentException.
     */
    private static final String routeUpstreamKey = Messages.getString("Global_KWaveTransform_RouteUpstream");
    private static final String routeMethodKey = Messages.getString("Global_KWaveTransform_RouteMethod");
    private static final String subreachesKey = Messages.getString("Global_KWaveTransform_Subreaches");
    private static final String shapeKey = Messages.getString("Global_KWaveTransform_Shape");
    private static final String crossSectionKey = Messages.getString("Global_KWaveTransform_CrossSection");

    /**
     * Constructor
     *
     * @param frame the parent frame
     */
    public KWaveTransformTable(MethodBuilder frame) {
        super(frame);
        // The listener object is not stored in a field; the table is reached only through the
        // reference passed to it.
        registerListener();
    }

    @Override
    void onStructureChanged() {
        setName(Messages.getString("Global_KWaveTransform_Tab3"));

        // Subbasin
        List<String> list = new ArrayList<>(Collections.singletonList(Messages.getString("Global_KWaveTransform_Subbasin")));
        AlignedCellRenderer renderer = new AlignedCellRenderer();
        renderer.setEditableOnly(true);
        list.forEach(value -> {
            try {
                // Only the Subbasin column goes through this guarded lookup; a missing column is
                // logged at SEVERE and skipped instead of aborting the setup.
                getColumn(value).setCellRenderer(renderer);
            } catch (IllegalArgumentException ex) {
                LOGGER.log(Level.SEVERE, ex, ex::getMessage);
            }
        });

        // Right justified
        if (basin.getUnitSystem() == 1) {
            list = new ArrayList<>(Arrays.asList(
                    routeUpstreamKey,                                           // 1
                    routeMethodKey,                                             // 2
                    Messages.getString("Global_KWaveTransform_Length_En"),      // 3
                    Messages.getString("Global_KWaveTransform_Slope_En"),       // 4
                    subreachesKey,                                              // 5
                    shapeKey,                                                   // 6
                    Messages.getString("Global_KWaveTransform_Manning"),        // 7
                    Messages.getString("Global_KWaveTransform_Diameter_En"),    // 8
                    Messages.getString("Global_KWaveTransform_Width_En"),       // 9
                    Messages.getString("Global_KWaveTransform_SideSlope_En"),   // 10
                    Messages.getString("Global_KWaveTransform_ChannelManningL"),// 11
                    Messages.getString("Global_KWaveTransform_ChannelManningR"),// 12
                    crossSectionKey                                             // 13
            ));
        } else {
            list = new ArrayList<>(Arrays.asList(
                    routeUpstreamKey,                                            // 1
                    routeMethodKey,                                              // 2
                    Messages.getString("Global_KWaveTransform_Length_SI"),       // 3
                    Messages.getString("Global_KWaveTransform_Slope_SI"),        // 4
                    subreachesKey,                                               // 5
                    shapeKey,                                                    // 6
                    Messages.getString("Global_KWaveTransform_Manning"),         // 7
                    Messages.getString("Global_KWaveTransform_Diameter_SI"),     // 8
                    Messages.getString("Global_KWaveTransform_Width_SI"),        // 9
                    Messages.getString("Global_KWaveTransform_SideSlope_SI"),    // 10
                    Messages.getString("Global_KWaveTransform_ChannelManningL"), // 11
                    Messages.getString("Global_KWaveTransform_ChannelManningR"), // 12
                    crossSectionKey                                              // 13
            ));
        }

        AlignedCellRenderer rjRenderer = new AlignedCellRenderer();
        rjRenderer.setEditableOnly(true);
        rjRenderer.setHorizontalAlignment(SwingConstants.RIGHT);

        // Every listed column first gets a right-aligned text editor and the right-aligned
        // renderer; this lookup is unguarded, so a header missing from the model throws out of
        // onStructureChanged.
        list.forEach(value -> {
            TableColumn col = getColumn(value);
            AlignedTextField txField = new AlignedTextField();
            txField.setHorizontalAlignment(SwingConstants.RIGHT);
            col.setCellEditor(new ComponentCellEditor(txField));
            col.setCellRenderer(rjRenderer);
        });

        TableUtils.fitColumnWidths(this);

        // Must run after the loop above: it overwrites the text editors of the route upstream,
        // route method, subreaches, shape and cross-section columns, which would otherwise stay
        // plain text fields.
        configureEditors();
    }

    /**
     * Editors
     */
    private void configureEditors() {

        // Route Upstream
        ComboBox<String> jCheckBox = new ComboBox<>();
        // Route Upstream is chosen from the row's NO_LABEL and YES_LABEL values rather than typed.
        String[] choices = {KWaveTransformRow.NO_LABEL, KWaveTransformRow.YES_LABEL};
        jCheckBox.setModel(new DefaultComboBoxModel<>(choices));
        getColumn(routeUpstreamKey).setCellEditor(new ComponentCellEditor(jCheckBox));

        // Route Method - Kinematic and/or Muskingum-Cunge
        ComboBox<String> jCheckBox2 = new ComboBox<>();
        String[] choices2 = {KWaveTransformRow.KINEMATIC_LABEL, KWaveTransformRow.MUSKINGUM_CUNGE_LABEL};
        jCheckBox2.setModel(new DefaultComboBoxModel<>(choices2));
        getColumn(routeMethodKey).setCellEditor(new ComponentCellEditor(jCheckBox2));

        // The spinner starts at 5 and allows whole counts from 5 to 99 in steps of 1.
        SpinnerEditorWidget stepsEditor = new SpinnerEditorWidget(new SpinnerNumberModel(5, 5, 99, 1));
        getColumn(subreachesKey).setCellEditor(new ComponentCellEditor(stepsEditor));

        ComboBox<String> shapesCombo = new ComboBox<>();
        // All six shapes are listed here, but getCellEditor supplies its own per-row editor for
        // column 6 instead of this one.
        String[] shape_choices = {
                Messages.getString("Global_KWaveTransform_Circle"),
                Messages.getString("Global_KWaveTransform_Deep"),
                Messages.getString("Global_KWaveTransform_Eight"),
                Messages.getString("Global_KWaveTransform_Rectangle"),
                Messages.getString("Global_KWaveTransform_Trapezoid"),
                Messages.getString("Global_KWaveTransform_Triangle")};
        shapesCombo.setModel(new DefaultComboBoxModel<>(shape_choices));
        getColumn(shapeKey).setCellEditor(new ComponentCellEditor(shapesCombo));

        List<PairedData> crossSections = ProjectDataRegistry.listElements(PairedDataType.DISTANCE_ELEVATION_TABLE);
        List<String> sectionChoices = new ArrayList<>();
        // The no-name label always comes first, so a row can hold no cross section; registry names
        // follow in PairedDataComparator order, and a null list leaves just that one choice.
        sectionChoices.add(KWaveTransformRow.NO_NAME_LABEL);
        if (crossSections != null) {
            Comparator<PairedData> comparator = new PairedDataComparator();
            crossSections.sort(comparator);
            for (PairedData section : crossSections) {
                sectionChoices.add(section.getName());
            }
        }
        ComboBox<String> section = new ComboBox<>();
        DefaultComboBoxModel<String> model2 = new DefaultComboBoxModel<>(sectionChoices.toArray(new String[0]));
        section.setModel(model2);
        getColumn(crossSectionKey).setCellEditor(new ComponentCellEditor(section));
    }

    /**
     * Creates the listener object
     */
    private void registerListener() {
        // Built here so distance-elevation table events reach this table through
        // refreshCrossSectionChoices and replaceSubbasinValue.
        new DistanceTableListener(this, ProjectDataRegistry.getPairedDataContainer());
    }

    /**
     * Callback
     */
    final void replaceSubbasinValue(String oldName, String newName) {
        TransformTableModel tableModel = (TransformTableModel) getModel();
        int rowCount = tableModel.getRowCount();
        for (int i = 0; i < rowCount; ++i) {
            // Column 13 is the cross-section column, and names are compared with DataUtil's
            // collator rather than String.equals, so matching follows that collator's rules. For
            // example, renaming a table from A to B rewrites, through setValueAt, every row whose
            // cross section matches A to B.
            String currentValue = (String) tableModel.getValueAt(i, 13);
            if (DataUtil.getCollator().equals(currentValue, oldName)) {
                tableModel.setValueAt(newName, i, 13);
            }
        }
    }

    /**
     * Re-sets the cross section choices.
     */
    final void refreshCrossSectionChoices() {
        // Builds the same list as configureEditors: the no-name label, then the sorted
        // distance-elevation table names.
        List<PairedData> crossSections = ProjectDataRegistry.listElements(PairedDataType.DISTANCE_ELEVATION_TABLE);
        List<String> sectionChoices = new ArrayList<>();
        sectionChoices.add(KWaveTransformRow.NO_NAME_LABEL);
        if (crossSections != null) {
            Comparator<PairedData> comparator = new PairedDataComparator();
            crossSections.sort(comparator);
            for (PairedData section : crossSections) {
                sectionChoices.add(section.getName());
            }
        }
        DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>(sectionChoices.toArray(new String[0]));
        // Expects the cross-section column to still hold the ComponentCellEditor around a ComboBox
        // set by configureEditors; any other editor there makes these casts throw
        // ClassCastException. The combo gets a new model rather than an edited one.
        ComponentCellEditor cellEditor = (ComponentCellEditor) getColumn(crossSectionKey).getCellEditor();
        ((ComboBox<String>) cellEditor.getEditorComponent()).setModel(model);
    }

    /**
     * Creates the list of shapes for combo box choices
     *
     * @param method method label
     * @return A string array
     */
    private String[] shapeChoicesFor(String method) {
        // Worked cases: the Kinematic label gives Circle, Deep, Rectangle, Trapezoid, Triangle;
        // the Muskingum-Cunge label gives Circle, Eight, Rectangle, Trapezoid, Triangle; any other
        // text, including "null", gives only the four shapes marked as always included.
        List<String> list = new ArrayList<>();
        list.add(Messages.getString("Global_KWaveTransform_Circle"));   // Always include
        if (Messages.getString("Global_KWaveTransform_Kinematic").equals(method)) {
            list.add(Messages.getString("Global_KWaveTransform_Deep"));
        }
        if (Messages.getString("Global_KWaveTransform_MuskingumCunge").equals(method)) {
            list.add(Messages.getString("Global_KWaveTransform_Eight"));
        }
        list.add(Messages.getString("Global_KWaveTransform_Rectangle"));    // Always include
        list.add(Messages.getString("Global_KWaveTransform_Trapezoid"));    // Always include
        list.add(Messages.getString("Global_KWaveTransform_Triangle"));     // Always include
        return list.toArray(new String[0]);
    }

    /**
     * Override the implementation of the parent class.
     * <p>
     * Dynamically creates a suitable editor for the Shape column.
     *
     * @param row    the row of the cell to edit, where 0 is the first row
     * @param column the column of the cell to edit, where 0 is the first column
     * @return the editor for this cell; if <code>null</code> return the default
     * editor for this type of cell
     */
    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        // The inherited editor is kept for every column but 6 (Shape).
        TableCellEditor editor = super.getCellEditor(row, column);
        if (column == 6) {
            TransformTableModel tableModel = (TransformTableModel) getModel();
            // The route method is read from model column 2, which isCellEditable never blocks, so
            // getValueAt returns the stored label; String.valueOf turns a null label into the text
            // "null".
            String routeMethod = String.valueOf(tableModel.getValueAt(row, 2));
            String[] shapeChoices = this.shapeChoicesFor(routeMethod);
            ComboBox<String> edit = new ComboBox<>();
            DefaultComboBoxModel<String> model = new DefaultComboBoxModel<>(shapeChoices);
            edit.setModel(model);
            // A new combo and editor are built on each call, so the choices follow the row's
            // current route method.
            editor = new ComponentCellEditor(edit);
        }
        return editor;
    }

}
