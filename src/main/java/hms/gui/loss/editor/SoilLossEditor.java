/*
 * Edits a GriddedGreenAmptLoss. A method selector chooses between content and deficit initial
 * conditions, and each of six soil parameters has a type selector plus either a grid chooser row
 * or a values editor. The constructor creates a SoilModelListener and then builds all selectors,
 * grid rows and values editors, each filled from the model by a refresh method that the listener
 * also calls on model changes. getComponents and applyValues follow the same selections: the
 * method decides which initial-condition parameters appear and are written, and each type selector
 * decides between grid and values for its parameter.
 */
package hms.gui.loss.editor;

import hms.Hms;
import hms.Messages;
import hms.geo.BasinFileLocator;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.basin.element.ValuesEditor;
import hms.gui.button.GridChooserButton;
import hms.gui.choice.AquiferComboBox;
import hms.gui.choice.GridOptionsComboBox;
import hms.gui.choice.OutflowTypeList;
import hms.model.basin.BasinModel3;
import hms.model.basin.GridType;
import hms.model.basin.loss.BasinLossAdapter;
import hms.model.basin.loss.GreenAmptParameter;
import hms.model.basin.loss.GriddedGreenAmptLoss;
import hms.model.basin.loss.InitialMethod;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.DataType;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SoilLossEditor extends LossRateComponents {

    /**
     * Loss model read by every refresh method and written by the apply methods.
     */
    private final GriddedGreenAmptLoss basin;

    /**
     * Created in the constructor before any control is built; detach forwards to it.
     */
    private final BasinLossAdapter listener;

    /**
     * The method selector drives both getComponents and applyValues: it decides whether the
     * content pair or the deficit parameter is shown and written.
     */
    private FormLabel methodLabel;

    /**
     * Holds InitialMethod choices: selectedInitialMethod returns one, and refreshMethod selects by
     * display string.
     */
    private OutflowTypeList methodSelector;

    /**
     * Each of the six parameters below has the same six controls: a type label and selector, a
     * grid label, a grid combo box, a chooser button, and a values editor.
     */
    private FormLabel initialContentTypeLabel;

    private AquiferComboBox initialContentTypeSelector;

    private FormLabel initialContentLabel;

    private GridOptionsComboBox initialContentField;

    private GridChooserButton initialContentEditor;

    private ValuesEditor initialContentValues;

    /**
     * Maximum content controls; they read and write the SATURATED_CONTENT state type and the
     * maximum content grid.
     */
    private FormLabel maxContentTypeLabel;

    private AquiferComboBox maxContentTypeSelector;

    private FormLabel maxContentLabel;

    private GridOptionsComboBox maxContentField;

    private GridChooserButton maxContentEditor;

    private ValuesEditor maxContentValues;

    /**
     * Initial deficit controls, tied to MOISTURE_DEFICIT and listed only when the DEFICIT method
     * is selected.
     */
    private FormLabel initialDeficitTypeLabel;

    private AquiferComboBox initialDeficitTypeSelector;

    private FormLabel initialDeficitLabel;

    private GridOptionsComboBox initialDeficitField;

    private GridChooserButton initialDeficitEditor;

    private ValuesEditor initialDeficitValues;

    /**
     * Suction controls, tied to WETTING_FRONT_SUCTION; listed whatever method is selected.
     */
    private FormLabel suctionTypeLabel;

    private AquiferComboBox suctionTypeSelector;

    private FormLabel suctionLabel;

    private GridOptionsComboBox suctionField;

    private GridChooserButton suctionEditor;

    private ValuesEditor suctionValues;

    /**
     * Conductivity controls, tied to HYDRAULIC_CONDUCTIVITY.
     */
    private FormLabel conductivityTypeLabel;

    private AquiferComboBox conductivityTypeSelector;

    private FormLabel conductivityLabel;

    private GridOptionsComboBox conductivityField;

    private GridChooserButton conductivityEditor;

    private ValuesEditor conductivityValues;

    /**
     * Impervious controls, tied to PERCENT_IMPERVIOUS.
     */
    private FormLabel imperviousTypeLabel;

    private AquiferComboBox imperviousTypeSelector;

    private FormLabel imperviousLabel;

    private GridOptionsComboBox imperviousField;

    private GridChooserButton imperviousEditor;

    private ValuesEditor imperviousValues;

    /**
     * basin must be set before the listener is created and before buildControls, whose refresh
     * calls read it.
     */
    public SoilLossEditor(GriddedGreenAmptLoss basin) {
        this.basin = basin;
        this.listener = createModelListener();
        buildControls();
    }

    private BasinLossAdapter createModelListener() {
        return new SoilModelListener(this, basin);
    }

    @Override
    public void detach() {
        if (listener != null) listener.detach();
    }

    /**
     * Selectors are built first, then grid rows, then values editors; no builder reads another
     * builder's controls, only basin and its own fields.
     */
    private void buildControls() {
        buildMethodRow();
        buildInitialContentTypeRow();
        buildMaxContentTypeRow();
        buildInitialDeficitTypeRow();
        buildSuctionTypeRow();
        buildConductivityTypeRow();
        buildImperviousTypeRow();
        buildInitialContentRow();
        buildMaxContentRow();
        buildInitialDeficitRow();
        buildSuctionRow();
        buildConductivityRow();
        buildImperviousRow();
        buildInitialContentValues();
        buildMaxContentValues();
        buildInitialDeficitValues();
        buildSuctionValues();
        buildConductivityValues();
        buildImperviousValues();
    }

    private void buildMethodRow() {
        methodLabel = new FormLabel(Messages.getString("LAA_InitialMethod_L"));
        methodLabel.setToolTipText(Messages.getString("LAA_InitialMethod_TT"));

        methodSelector = new OutflowTypeList();
        // The current method is selected before the action listener is attached, so loading it
        // does not trigger fireRefresh.
        refreshMethod();
        // A method change alters which parameter blocks getComponents returns, hence the refresh
        // request.
        methodSelector.addActionListener(event -> fireRefresh());
    }

    /**
     * Every type row follows this pattern: label and tooltip from Messages, a selector filled from
     * the model, then a listener asking for a refresh because the selection decides between the
     * grid row and the values editor.
     */
    private void buildInitialContentTypeRow() {
        initialContentTypeLabel = new FormLabel(Messages.getString("LAA_InitialContent_Type_L"), true);
        initialContentTypeLabel.setToolTipText(Messages.getString("LAA_InitialContent_Type_TT"));

        initialContentTypeSelector = new AquiferComboBox();
        refreshInitialContentType();
        initialContentTypeSelector.addActionListener(event -> fireRefresh());
    }

    private void buildMaxContentTypeRow() {
        maxContentTypeLabel = new FormLabel(Messages.getString("LAA_MaxContent_Type_L"), true);
        maxContentTypeLabel.setToolTipText(Messages.getString("LAA_MaxContent_Type_TT"));

        maxContentTypeSelector = new AquiferComboBox();
        refreshMaxContentType();
        maxContentTypeSelector.addActionListener(event -> fireRefresh());
    }

    private void buildInitialDeficitTypeRow() {
        initialDeficitTypeLabel = new FormLabel(Messages.getString("LAA_InitialDeficit_Type_L"), true);
        initialDeficitTypeLabel.setToolTipText(Messages.getString("LAA_InitialDeficit_Type_TT"));

        initialDeficitTypeSelector = new AquiferComboBox();
        refreshInitialDeficitType();
        initialDeficitTypeSelector.addActionListener(event -> fireRefresh());
    }

    private void buildSuctionTypeRow() {
        suctionTypeLabel = new FormLabel(Messages.getString("LAA_Suction_Type_L"), true);
        suctionTypeLabel.setToolTipText(Messages.getString("LAA_Suction_Type_TT"));

        suctionTypeSelector = new AquiferComboBox();
        refreshSuctionType();
        suctionTypeSelector.addActionListener(event -> fireRefresh());
    }

    private void buildConductivityTypeRow() {
        conductivityTypeLabel = new FormLabel(Messages.getString("LAA_Conductivity_Type_L"), true);
        conductivityTypeLabel.setToolTipText(Messages.getString("LAA_Conductivity_Type_TT"));

        conductivityTypeSelector = new AquiferComboBox();
        refreshConductivityType();
        conductivityTypeSelector.addActionListener(event -> fireRefresh());
    }

    private void buildImperviousTypeRow() {
        imperviousTypeLabel = new FormLabel(Messages.getString("LAA_Impervious_Type_L"), true);
        imperviousTypeLabel.setToolTipText(Messages.getString("LAA_Impervious_Type_TT"));

        imperviousTypeSelector = new AquiferComboBox();
        refreshImperviousType();
        imperviousTypeSelector.addActionListener(event -> fireRefresh());
    }

    /**
     * Every grid row pairs a GridOptionsComboBox built for a DataType with a chooser button given
     * that combo box; the three content-style rows all use WATER_CONTENT.
     */
    private void buildInitialContentRow() {
        initialContentLabel = new FormLabel(Messages.getString("LAA_InitialContent_L"), true);
        initialContentLabel.setToolTipText(Messages.getString("LAA_InitialContent_TT"));

        initialContentField = new GridOptionsComboBox(DataType.WATER_CONTENT);
        refreshInitialContent();

        // The chooser button is created after the combo box has been filled from the model.
        initialContentEditor = new GridChooserButton(initialContentField);
    }

    private void buildMaxContentRow() {
        maxContentLabel = new FormLabel(Messages.getString("LAA_MaxContent_L"), true);
        maxContentLabel.setToolTipText(Messages.getString("LAA_MaxContent_TT"));

        maxContentField = new GridOptionsComboBox(DataType.WATER_CONTENT);
        refreshMaxContent();

        maxContentEditor = new GridChooserButton(maxContentField);
    }

    private void buildInitialDeficitRow() {
        initialDeficitLabel = new FormLabel(Messages.getString("LAA_InitialDeficit_L"), true);
        initialDeficitLabel.setToolTipText(Messages.getString("LAA_InitialDeficit_TT"));

        initialDeficitField = new GridOptionsComboBox(DataType.WATER_CONTENT);
        refreshInitialDeficit();

        initialDeficitEditor = new GridChooserButton(initialDeficitField);
    }

    private void buildSuctionRow() {
        suctionLabel = new FormLabel(Messages.getString("LAA_Suction_L"), true);
        suctionLabel.setToolTipText(Messages.getString("LAA_Suction_TT"));

        // Suction uses WATER_POTENTIAL rather than a content data type.
        suctionField = new GridOptionsComboBox(DataType.WATER_POTENTIAL);
        refreshSuction();

        suctionEditor = new GridChooserButton(suctionField);
    }

    private void buildConductivityRow() {
        conductivityLabel = new FormLabel(Messages.getString("LAA_Conductivity_L"), true);
        conductivityLabel.setToolTipText(Messages.getString("LAA_Conductivity_TT"));

        // Conductivity uses PERCOLATION_RATE.
        conductivityField = new GridOptionsComboBox(DataType.PERCOLATION_RATE);
        refreshConductivity();

        conductivityEditor = new GridChooserButton(conductivityField);
    }

    private void buildImperviousRow() {
        imperviousLabel = new FormLabel(Messages.getString("LAA_Impervious_L"), true);
        imperviousLabel.setToolTipText(Messages.getString("LAA_Impervious_TT"));

        // Impervious uses IMPERVIOUS_AREA.
        imperviousField = new GridOptionsComboBox(DataType.IMPERVIOUS_AREA);
        refreshImpervious();

        imperviousEditor = new GridChooserButton(imperviousField);
    }

    /**
     * The six values editors share createValuesEditor and differ only in their message keys.
     */
    private void buildInitialContentValues() {
        initialContentValues = createValuesEditor("LAA_InitialContent_Values_L",
            "LAA_InitialContent_Values_TT");
    }

    private void buildMaxContentValues() {
        maxContentValues = createValuesEditor("LAA_MaxContent_Values_L",
            "LAA_MaxContent_Values_TT");
    }

    private void buildInitialDeficitValues() {
        initialDeficitValues = createValuesEditor("LAA_InitialDeficit_Values_L",
            "LAA_InitialDeficit_Values_TT");
    }

    private void buildSuctionValues() {
        suctionValues = createValuesEditor("LAA_Suction_Values_L",
            "LAA_Suction_Values_TT");
    }

    private void buildConductivityValues() {
        conductivityValues = createValuesEditor("LAA_Conductivity_Values_L",
            "LAA_Conductivity_Values_TT");
    }

    private void buildImperviousValues() {
        imperviousValues = createValuesEditor("LAA_Impervious_Values_L",
            "LAA_Impervious_Values_TT");
    }

    /**
     * The model's initial variable is converted to an InitialMethod and selected by its display
     * string, so the selector matches by name, not by enum value.
     */
    final void refreshMethod() {
        String value = InitialMethod.fromVariable(basin.getInitialVariable())
            .getDisplayString();
        methodSelector.setSelectedName(value);
    }

    final void refreshInitialContentType() {
        // Type rows are refreshed with the label of the model's state type for the row's
        // GreenAmptParameter, matched by name in the combo box.
        String value = basin.getStateType(GreenAmptParameter.INITIAL_CONTENT).getLabel();
        initialContentTypeSelector.setSelectedName(value);
    }

    final void refreshMaxContentType() {
        // For example, if the model's SATURATED_CONTENT type is STATE_GRID, that type's label is
        // what the maximum content selector is asked to select.
        String value = basin.getStateType(GreenAmptParameter.SATURATED_CONTENT).getLabel();
        maxContentTypeSelector.setSelectedName(value);
    }

    final void refreshInitialDeficitType() {
        String value = basin.getStateType(GreenAmptParameter.MOISTURE_DEFICIT).getLabel();
        initialDeficitTypeSelector.setSelectedName(value);
    }

    final void refreshSuctionType() {
        String value = basin.getStateType(GreenAmptParameter.WETTING_FRONT_SUCTION).getLabel();
        suctionTypeSelector.setSelectedName(value);
    }

    final void refreshConductivityType() {
        String value = basin.getStateType(GreenAmptParameter.HYDRAULIC_CONDUCTIVITY).getLabel();
        conductivityTypeSelector.setSelectedName(value);
    }

    final void refreshImperviousType() {
        String value = basin.getStateType(GreenAmptParameter.PERCENT_IMPERVIOUS).getLabel();
        imperviousTypeSelector.setSelectedName(value);
    }

    final void refreshInitialContent() {
        // Grid refreshes pass the model's stored grid name straight to the combo box.
        String value = basin.getInitialContentGrid();
        initialContentField.setSelectedGrid(value);
    }

    final void refreshMaxContent() {
        String value = basin.getMaximumContentGrid();
        maxContentField.setSelectedGrid(value);
    }

    final void refreshInitialDeficit() {
        String value = basin.getMoistureDeficitGrid();
        initialDeficitField.setSelectedGrid(value);
    }

    final void refreshSuction() {
        String value = basin.getSuctionGrid();
        suctionField.setSelectedGrid(value);
    }

    final void refreshConductivity() {
        String value = basin.getConductivityGrid();
        conductivityField.setSelectedGrid(value);
    }

    final void refreshImpervious() {
        String value = basin.getImperviousGrid();
        imperviousField.setSelectedGrid(value);
    }

    @Override
    public Component[] getComponents() {
        // Builds the visible rows from the live selectors. For example, with DEFICIT selected and
        // suction set to STATE_GRID, the list holds the method row, the deficit type row with its
        // grid or values rows, the suction type row and suction grid row, then the conductivity
        // and impervious blocks.
        List<Component> list = new ArrayList<>(methodRowComponents());

        // CONTENT adds initial and maximum content, DEFICIT adds initial deficit, and any other
        // method adds neither.
        switch (methodSelector.selectedInitialMethod()) {
            case CONTENT:
                // Initial content rows come before maximum content rows.
                list.addAll(initialContentComponents());
                list.addAll(maxContentComponents());
                break;
            case DEFICIT:
                list.addAll(initialDeficitComponents());
                break;
        }

        // These three blocks are listed regardless of the initial method.
        list.addAll(suctionComponents());
        list.addAll(conductivityComponents());
        list.addAll(imperviousComponents());

        return list.toArray(Component[]::new);
    }

    private List<Component> methodRowComponents() {
        return List.of(
            methodLabel,
            methodSelector,
            TableLayout.filler()
        );
    }

    /**
     * Each parameter block starts with its type row and adds the grid row for STATE_GRID or the
     * values editor rows for SPECIFIED_VALUES; any other type leaves only the type row.
     */
    private List<Component> initialContentComponents() {
        List<Component> list = new ArrayList<>(initialContentTypeRow());

        switch (initialContentTypeSelector.selectedGridType()) {
            case STATE_GRID:
                list.addAll(initialContentGridComponents());
                break;
            case SPECIFIED_VALUES:
                list.addAll(initialContentValuesComponents());
                break;
        }

        return list;
    }

    private List<Component> initialContentTypeRow() {
        return List.of(
            initialContentTypeLabel,
            initialContentTypeSelector,
            TableLayout.filler()
        );
    }

    private List<Component> initialContentGridComponents() {
        return List.of(
            initialContentLabel,
            initialContentField,
            initialContentEditor
        );
    }

    private List<Component> initialContentValuesComponents() {
        // The values editor's component array becomes a list so it can be appended like the fixed
        // rows.
        return Arrays.stream(initialContentValues.getComponents()).toList();
    }

    private List<Component> maxContentComponents() {
        List<Component> list = new ArrayList<>(maxContentTypeRow());

        switch (maxContentTypeSelector.selectedGridType()) {
            case STATE_GRID:
                list.addAll(maxContentGridComponents());
                break;
            case SPECIFIED_VALUES:
                list.addAll(maxContentValuesComponents());
                break;
        }

        return list;
    }

    private List<Component> maxContentTypeRow() {
        return List.of(
            maxContentTypeLabel,
            maxContentTypeSelector,
            TableLayout.filler()
        );
    }

    private List<Component> maxContentGridComponents() {
        return List.of(
            maxContentLabel,
            maxContentField,
            maxContentEditor
        );
    }

    private List<Component> maxContentValuesComponents() {
        return Arrays.stream(maxContentValues.getComponents()).toList();
    }

    private List<Component> initialDeficitComponents() {
        List<Component> list = new ArrayList<>(initialDeficitTypeRow());

        switch (initialDeficitTypeSelector.selectedGridType()) {
            case STATE_GRID:
                list.addAll(initialDeficitGridComponents());
                break;
            case SPECIFIED_VALUES:
                list.addAll(initialDeficitValuesComponents());
                break;
        }

        return list;
    }

    private List<Component> initialDeficitTypeRow() {
        return List.of(
            initialDeficitTypeLabel,
            initialDeficitTypeSelector,
            TableLayout.filler()
        );
    }

    private List<Component> initialDeficitGridComponents() {
        return List.of(
            initialDeficitLabel,
            initialDeficitField,
            initialDeficitEditor
        );
    }

    private List<Component> initialDeficitValuesComponents() {
        return Arrays.stream(initialDeficitValues.getComponents()).toList();
    }

    private List<Component> suctionComponents() {
        List<Component> list = new ArrayList<>(suctionTypeRow());

        switch (suctionTypeSelector.selectedGridType()) {
            case STATE_GRID:
                list.addAll(suctionGridComponents());
                break;
            case SPECIFIED_VALUES:
                list.addAll(suctionValuesComponents());
                break;
        }

        return list;
    }

    private List<Component> suctionTypeRow() {
        return List.of(
            suctionTypeLabel,
            suctionTypeSelector,
            TableLayout.filler()
        );
    }

    private List<Component> suctionGridComponents() {
        return List.of(
            suctionLabel,
            suctionField,
            suctionEditor
        );
    }

    private List<Component> suctionValuesComponents() {
        return Arrays.stream(suctionValues.getComponents()).toList();
    }

    private List<Component> conductivityComponents() {
        List<Component> list = new ArrayList<>(conductivityTypeRow());

        switch (conductivityTypeSelector.selectedGridType()) {
            case STATE_GRID:
                list.addAll(conductivityGridComponents());
                break;
            case SPECIFIED_VALUES:
                list.addAll(conductivityValuesComponents());
                break;
        }

        return list;
    }

    private List<Component> conductivityTypeRow() {
        return List.of(
            conductivityTypeLabel,
            conductivityTypeSelector,
            TableLayout.filler()
        );
    }

    private List<Component> conductivityGridComponents() {
        return List.of(
            conductivityLabel,
            conductivityField,
            conductivityEditor
        );
    }

    private List<Component> conductivityValuesComponents() {
        return Arrays.stream(conductivityValues.getComponents()).toList();
    }

    private List<Component> imperviousComponents() {
        List<Component> list = new ArrayList<>(imperviousTypeRow());

        switch (imperviousTypeSelector.selectedGridType()) {
            case STATE_GRID:
                list.addAll(imperviousGridComponents());
                break;
            case SPECIFIED_VALUES:
                list.addAll(imperviousValuesComponents());
                break;
        }

        return list;
    }

    private List<Component> imperviousTypeRow() {
        return List.of(
            imperviousTypeLabel,
            imperviousTypeSelector,
            TableLayout.filler()
        );
    }

    private List<Component> imperviousGridComponents() {
        return List.of(
            imperviousLabel,
            imperviousField,
            imperviousEditor
        );
    }

    private List<Component> imperviousValuesComponents() {
        return Arrays.stream(imperviousValues.getComponents()).toList();
    }

    @Override
    public void applyValues() {
        // Writes back only what getComponents would list: the method first, then the
        // initial-condition parameters it selects.
        InitialMethod method = methodSelector.selectedInitialMethod();
        applyMethod(method);

        switch (method) {
            case CONTENT:
                applyInitialContent();
                applyMaxContent();
                break;
            case DEFICIT:
                applyInitialDeficit();
                break;
        }

        // Applied after the method-specific parameters and regardless of the method, matching
        // their display in getComponents.
        applySuction();
        applyConductivity();
        applyImpervious();
    }

    /**
     * The model stores the method's variable, not the InitialMethod itself.
     */
    private void applyMethod(InitialMethod method) {
        basin.setInitialVariable(method.getVariable());
    }

    private void applyInitialContent() {
        // Each apply method stores the selected type for its parameter, then writes the grid name
        // only when that type is STATE_GRID; a null selection becomes an empty string.
        GridType type = initialContentTypeSelector.selectedGridType();
        basin.setStateType(GreenAmptParameter.INITIAL_CONTENT, type);

        String value = initialContentField.getSelectedGrid();
        // For SPECIFIED_VALUES or any other type the model's grid name is left unchanged, although
        // the selection has been read.
        if (type == GridType.STATE_GRID) {
            basin.setInitialContentGrid(value == null ? "" : value);
        }
    }

    private void applyMaxContent() {
        GridType type = maxContentTypeSelector.selectedGridType();
        basin.setStateType(GreenAmptParameter.SATURATED_CONTENT, type);

        String value = maxContentField.getSelectedGrid();
        if (type == GridType.STATE_GRID) {
            basin.setMaximumContentGrid(value == null ? "" : value);
        }
    }

    private void applyInitialDeficit() {
        GridType type = initialDeficitTypeSelector.selectedGridType();
        basin.setStateType(GreenAmptParameter.MOISTURE_DEFICIT, type);

        String value = initialDeficitField.getSelectedGrid();
        if (type == GridType.STATE_GRID) {
            basin.setMoistureDeficitGrid(value == null ? "" : value);
        }
    }

    private void applySuction() {
        GridType type = suctionTypeSelector.selectedGridType();
        basin.setStateType(GreenAmptParameter.WETTING_FRONT_SUCTION, type);

        String value = suctionField.getSelectedGrid();
        if (type == GridType.STATE_GRID) {
            basin.setSuctionGrid(value == null ? "" : value);
        }
    }

    private void applyConductivity() {
        GridType type = conductivityTypeSelector.selectedGridType();
        basin.setStateType(GreenAmptParameter.HYDRAULIC_CONDUCTIVITY, type);

        String value = conductivityField.getSelectedGrid();
        if (type == GridType.STATE_GRID) {
            basin.setConductivityGrid(value == null ? "" : value);
        }
    }

    private void applyImpervious() {
        GridType type = imperviousTypeSelector.selectedGridType();
        basin.setStateType(GreenAmptParameter.PERCENT_IMPERVIOUS, type);

        String value = imperviousField.getSelectedGrid();
        if (type == GridType.STATE_GRID) {
            basin.setImperviousGrid(value == null ? "" : value);
        }
    }

    private ValuesEditor createValuesEditor(String labelKey, String tooltipKey) {
        // Each call builds a separate editor with its own dialog action, all sharing the value
        // string from valuesUnits.
        return ValuesEditor.builder()
            .withLabel(Messages.getString(labelKey))
            .withTooltip(Messages.getString(tooltipKey))
            .withValue(valuesUnits())
            .withAction(valuesDialogAction())
            .build();
    }

    private String valuesUnits() {
        // The values editors show the string form of what BasinFileLocator finds for the basin
        // model that owns this loss.
        return BasinFileLocator.locate(basin.getBasin().getBasinModel()).toString();
    }

    /**
     * All six values editors run this same action, so opening any of them stores every pending
     * edit in this editor, not only that parameter's.
     */
    private ActionListener valuesDialogAction() {
        return event -> {
            // Pending edits are stored before the values dialog opens.
            applyValues();
            // The dialog is opened on the project's basin record, keyed by the loss model's type.
            BasinModel3 basinModel = ProjectDataRegistry.getBasinRecord();
            Hms.hmsDialogManager().showEditorAt(basinModel, basin.getModelType(), 1);
        };
    }
}
