/*
 * Edits a GriddedScsLoss through form controls: a curve number type selector, either a curve
 * number grid chooser or a values editor, and two numeric text fields. The constructor creates an
 * ScsModelListener and then builds each control, filling it from the model through the refresh
 * methods. The listener calls those same refresh methods when the model changes. getComponents
 * assembles the visible rows from the current type selection, and applyValues writes the
 * selections and field text back to the model. detach forwards to the listener.
 */
package hms.gui.loss.editor;

import hms.Hms;
import hms.Messages;
import hms.ParameterValue;
import hms.geo.BasinFileLocator;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.basin.element.ValuesEditor;
import hms.gui.button.GridChooserButton;
import hms.gui.choice.AquiferComboBox;
import hms.gui.choice.GridOptionsComboBox;
import hms.model.basin.BasinModel3;
import hms.model.basin.GridType;
import hms.model.basin.loss.GriddedScsLoss;
import hms.model.basin.loss.GriddedScsListener;
import hms.model.data.DataFormats;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.grid.DataType;
import hms.util.NumberUtils;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

final class ScsLossEditor extends LossRateComponents {

    private final GriddedScsLoss model;

    /**
     * Created in the constructor before buildControls, so its callbacks reach refresh methods that
     * read control fields assigned later in construction.
     */
    private final GriddedScsListener listener;

    private FormLabel curveNumberLabel;

    private AquiferComboBox curveNumberSelector;

    private FormLabel gridLabel;

    private GridOptionsComboBox gridField;

    private GridChooserButton gridEditor;

    /**
     * Listed by getComponents in place of the grid row when SPECIFIED_VALUES is selected; its
     * button stores pending edits and then opens a separate editor dialog.
     */
    private ValuesEditor curveNumberValues;

    private FormLabel ratioLabel;

    private ValueField ratioField;

    private FormLabel factorLabel;

    private ValueField factorField;

    /**
     * The assignment order matters: the listener is built from model, and buildControls calls
     * refresh methods that read model.
     */
    ScsLossEditor(GriddedScsLoss model) {
        this.model = model;
        this.listener = createModelListener();
        buildControls();
    }

    private GriddedScsListener createModelListener() {
        return new ScsModelListener(this, model);
    }

    @Override
    public void detach() {
        if (listener != null) listener.detach();
    }

    private void buildControls() {
        buildCurveNumberRow();
        buildGridRow();
        buildCurveNumberValues();
        buildRatioRow();
        buildFactorRow();
    }

    private void buildCurveNumberRow() {
        curveNumberLabel = new FormLabel(Messages.getString("LGS_CurveNumber_Type_L"), true);
        curveNumberLabel.setToolTipText(Messages.getString("LGS_CurveNumber_Type_TT"));

        curveNumberSelector = new AquiferComboBox();
        // The model's current type is selected before the action listener is attached, so this
        // initial selection is not routed to fireRefresh.
        refreshCurveNumberMode();
        // Switching type changes which rows getComponents returns, so each selection asks for a
        // refresh.
        curveNumberSelector.addActionListener(event -> fireRefresh());
    }

    private void buildGridRow() {
        gridLabel = new FormLabel(Messages.getString("LGS_Grid_L"), true);
        gridLabel.setToolTipText(Messages.getString("LGS_Grid_TT"));

        gridField = new GridOptionsComboBox(DataType.SCS_CURVE_NUMBER);
        refreshGrid();

        gridEditor = new GridChooserButton(gridField);
    }

    private void buildCurveNumberValues() {
        curveNumberValues = createValuesEditor(
            "LGS_CurveNumber_Values_L",
            "LGS_CurveNumber_Values_TT");
    }

    private void buildRatioRow() {
        ratioLabel = new FormLabel(Messages.getString("LGS_Ratio_L"), true);
        ratioLabel.setToolTipText(Messages.getString("LGS_Ratio_TT"));

        ratioField = new ValueField(DataFormats.NUMERIC.createFilter());
        refreshRatio();
    }

    private void buildFactorRow() {
        factorLabel = new FormLabel(Messages.getString("LGS_Factor_L"), true);
        factorLabel.setToolTipText(Messages.getString("LGS_Factor_TT"));

        factorField = new ValueField(DataFormats.NUMERIC.createFilter());
        refreshFactor();
    }

    /**
     * Copies the model's curve number type into the selector; runs while building and again from
     * ScsModelListener on type changes.
     */
    final void refreshCurveNumberMode() {
        GridType mode = model.getCurveNumberInitialType();
        curveNumberSelector.select(mode);
    }

    final void refreshGrid() {
        String value = model.getCurveNumberGrid();
        gridField.setSelectedGrid(value);
    }

    final void refreshRatio() {
        // A null parameter value becomes an empty string before NumberUtils.normalizeNumberString,
        // so normalization is handed a string rather than a null reference.
        String value = NumberUtils.normalizeNumberString(
            Optional.ofNullable(model.getInitialAbstractionValue())
                .map(ParameterValue::toString)
                .orElse(""));
        ratioField.setValue(value);
    }

    final void refreshFactor() {
        String value = NumberUtils.normalizeNumberString(
            Optional.ofNullable(model.getPotentialRetentionValue())
                .map(ParameterValue::toString)
                .orElse(""));
        factorField.setValue(value);
    }

    @Override
    public Component[] getComponents() {
        // Rows are added in display order: the type row, then the grid row or the values editor
        // rows for that type, then the ratio and factor rows.
        List<Component> list = new ArrayList<>();

        list.addAll(List.of(curveNumberComponents()));
        list.addAll(List.of(curveNumberGridComponents()));
        list.addAll(List.of(ratioComponents()));
        list.addAll(List.of(factorComponents()));

        return list.toArray(Component[]::new);
    }

    private Component[] curveNumberComponents() {
        return new Component[] {
            curveNumberLabel,
            curveNumberSelector,
            TableLayout.filler()
        };
    }

    private Component[] curveNumberGridComponents() {
        // Read from the live selector rather than the model, so a type change that has not been
        // applied already shows its matching row.
        GridType mode = curveNumberSelector.selectedGridType();

        return switch (mode) {
            case SPECIFIED_VALUES -> curveNumberValuesComponents();
            case STATE_GRID -> gridComponents();
            // Any other grid type adds nothing between the type row and the ratio row.
            default -> new Component[]{};
        };
    }

    private Component[] curveNumberValuesComponents() {
        return curveNumberValues.getComponents();
    }

    private Component[] gridComponents() {
        return new Component[] {
            gridLabel,
            gridField,
            gridEditor
        };
    }

    private Component[] ratioComponents() {
        return new Component[] {
            ratioLabel,
            ratioField,
            TableLayout.filler()
        };
    }

    private Component[] factorComponents() {
        return new Component[] {
            factorLabel,
            factorField,
            TableLayout.filler()
        };
    }

    @Override
    public void applyValues() {
        applyCurveNumberMode();
        applyRatio();
        applyFactor();
    }

    private void applyCurveNumberMode() {
        GridType mode = curveNumberSelector.selectedGridType();
        // The type is written first, and the grid name only for STATE_GRID, so in other modes the
        // model keeps whatever grid name it held before.
        model.setCurveNumberInitialType(mode);

        if (mode == GridType.STATE_GRID) {
            applyGrid();
        }
    }

    private void applyGrid() {
        String value = gridField.getSelectedGrid();
        // An empty selection is stored as an empty string, so this path does not pass null to the
        // model.
        model.setCurveNumberGrid(value != null ? value : "");
    }

    private void applyRatio() {
        // Raw field text goes to the model as is; no number parsing happens here.
        String text = ratioField.getText();
        model.setInitialAbstractionGrid(text);
    }

    private void applyFactor() {
        String text = factorField.getText();
        model.setPotentialRetentionGrid(text);
    }

    private ValuesEditor createValuesEditor(String labelKey, String tooltipKey) {
        return ValuesEditor.builder()
            .withLabel(Messages.getString(labelKey))
            .withTooltip(Messages.getString(tooltipKey))
            .withValue(valuesUnits())
            .withAction(valuesDialogAction())
            .build();
    }

    private ActionListener valuesDialogAction() {
        return event -> {
            // Pending edits are stored before the values dialog opens.
            applyValues();
            BasinModel3 basinModel = ProjectDataRegistry.getBasinRecord();
            // Opens the editor dialog on the project's basin record, keyed by this loss model's
            // type.
            Hms.hmsDialogManager().showEditorAt(basinModel, model.getModelType(), 1);
        };
    }

    private String valuesUnits() {
        // The values editor's value is the string form of the location BasinFileLocator finds for
        // this loss's basin model.
        return BasinFileLocator.locate(model.getBasin().getBasinModel()).toString();
    }
}
