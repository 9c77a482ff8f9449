/*
 * Builds and runs a form that edits a reach's modified Puls route: a combo for the initial
 * condition, two combos of project paired-data tables, and a ParameterRows block for initial
 * discharge, subreaches and invert elevation. buildComponents creates the widgets and calls
 * reload, which copies the route's current values into them. apply writes every widget back to the
 * route and then reloads. Widgets are enabled only when the basin permits saving, and needsSave
 * reports edits only for the basin node type.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.model.ModelParameter;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.routing.ModifiedPulsReach;
import hms.model.basin.routing.VariableType;
import hms.model.data.DataFormats;
import hms.model.data.PairedData;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;

/**
 * Editor of a reach's modified Puls routing: initial condition and outflow, storage-outflow
 * table, elevation-discharge table, invert elevation and number of subreaches.
 */
public class ModifiedPulsPanel extends BasinEditorPanel2 {

    protected ModifiedPulsReach route;

    protected JLabel nameLabel;
    protected ComboBox<String> initialBox;
    protected ComboBox<String> storageBox;
    protected ComboBox<String> elevationBox;
    protected ParameterRows rows;
    protected JLabel statusLabel;

    public ModifiedPulsPanel(BasinModel reach, BasinModel2 basin) {
        super(reach, basin);
        // The cast assumes the reach routes by modified Puls, as the explorer checks before.
        route = (ModifiedPulsReach) reach.getRoute();
        // route must be set before this call, since buildComponents reads it through r and through
        // reload.
        buildComponents();
    }

    @Override
    public boolean needsSave(NodeType type) {
        return type.equals(NodeType.BASIN) && (initialBox.isModified() || storageBox.isModified()
            || elevationBox.isModified() || rows.isModified());
    }

    @Override
    public boolean apply() {
        // All three combos are written before the rows; a table combo left on the None entry is
        // stored as an empty name through tableName.
        route.setInitialVariable(VariableType.fromDisplayString((String) initialBox.getSelectedItem()));
        route.setStorageOutflowTable(tableName(storageBox));
        route.setElevDischargeTable(tableName(elevationBox));
        // Only the rows' status decides the result: apply returns true only when rows.apply
        // returns 0. The reload that follows shows the route's values again, so a refused row
        // returns to what the route holds.
        int status = rows.apply();
        reload();
        return status == 0;
    }

    @Override
    public void reload() {
        // Each combo is set through select, which also records the value as the box's original
        // value; a route table name that is null or empty shows as the None entry.
        select(initialBox, route.getInitialVariable().getDisplayString());
        select(storageBox, orNone(route.getStorageOutflowTableName()));
        select(elevationBox, orNone(route.getElevDischargeTableName()));
        rows.reload();
    }

    @Override
    public void showStatus(String status) {
        statusLabel.setText(status);
    }

    @Override
    public void dispose() {
        super.dispose();
        route = null;
    }

    private static void select(ComboBox<String> box, String item) {
        box.setSelectedItem(item);
        box.setOriginalValue(item);
    }

    /**
     * Maps null and the empty string alike to the None label, the inverse of tableName.
     */
    private static String orNone(String name) {
        return name == null || name.isEmpty() ? ComboBox.NONE_LABEL : name;
    }

    /**
     * Returns the empty string for a null selection or the None label, otherwise the selected
     * table name unchanged.
     */
    private static String tableName(ComboBox<String> box) {
        String item = (String) box.getSelectedItem();
        return item == null || ComboBox.NONE_LABEL.equals(item) ? "" : item;
    }

    /** A combo of the project's tables of one type, "None" first. */
    static ComboBox<String> tableBox(PairedDataType type) {
        // The list is built fresh from the registry on each call, so a box holds only the tables
        // of that type registered at build time, with None at index 0.
        Vector<String> names = new Vector<>();
        names.add(ComboBox.NONE_LABEL);
        for (PairedData table : ProjectDataRegistry.listElements(type)) {
            names.add(table.getPatternName());
        }
        ComboBox<String> box = new ComboBox<>(DataFormats.mediumBlock.getSize());
        box.setModel(new DefaultComboBoxModel<>(names));
        return box;
    }

    @Override
    public void buildComponents() {
        super.buildComponents();
        JLabel nameTitle = createNameTitle();
        nameLabel = createBoldLabel(modelManager.getName());

        FormLabel initialLabel = new FormLabel(Messages.getText("HMP_Init_L"), false);
        initialLabel.setToolTipText(Messages.getText("HMP_Init_TT"));
        Vector<String> initial = new Vector<>();
        initial.add(VariableType.COMBINED_INFLOW.getDisplayString());
        initial.add(VariableType.SPECIFIED_OUTFLOW.getDisplayString());
        initialBox = new ComboBox<String>(DataFormats.mediumBlock.getSize());
        initialBox.setModel(new DefaultComboBoxModel<>(initial));

        FormLabel storageLabel = new FormLabel(Messages.getText("HMP_StorageOutflow_L"), false);
        storageLabel.setToolTipText(Messages.getText("HMP_StorageOutflow_TT"));
        storageBox = tableBox(PairedDataType.STORAGE_OUTFLOW_TABLE);
        FormLabel elevationLabel = new FormLabel(Messages.getText("HMP_ElevDischarge_L"), false);
        elevationLabel.setToolTipText(Messages.getText("HMP_ElevDischarge_TT"));
        elevationBox = tableBox(PairedDataType.STAGE_FLOW_TABLE);

        // The method references below bind to this route object when they are created; each row
        // pairs a message key with a getter and a setter.
        ModifiedPulsReach r = route;
        rows = new ParameterRows();
        rows.add("HMP_InitDischarge", r::getElementValues, r::updateValueFromString);
        rows.add("HMP_Subreaches", r::getNumberStepsValue, r::findNumberStepsIndex);
        // The invert text is parsed with ModelParameter.parseValue before it reaches the route.
        rows.add("HMP_Invert", r::getInvertElevValue,
            v -> r.setInvertElevValue(ModelParameter.parseValue(v)));
        statusLabel = new JLabel("");

        // reload runs only after all widgets exist, since it touches every combo and the rows.
        reload();
        boolean editable = basin.savePermitted();
        initialBox.setEnabled(editable);
        storageBox.setEnabled(editable);
        elevationBox.setEnabled(editable);
        rows.setEnabled(editable);

        // Six fixed rows (headers, name, initial condition, storage table, elevation table,
        // status) plus one per parameter row; with the three rows added here that makes 9.
        setLayout(createFormLayout(6 + rows.size()));
        add(headerOne);
        add(headerTwo);
        add(headerThree);
        add(nameTitle);
        add(nameLabel);
        add(createHiddenButton());
        add(initialLabel);
        add(initialBox);
        add(createHiddenButton());
        add(storageLabel);
        add(storageBox);
        add(createHiddenButton());
        add(elevationLabel);
        add(elevationBox);
        add(createHiddenButton());
        // The rows add their own components here, between the elevation table row and the status
        // row.
        rows.addTo(this, this);
        add(new JLabel(""));
        add(statusLabel);
        add(createHiddenButton());
    }
}
