/*
 * Edits gridded precipitation settings. The form starts with the shared time-shift and data rows
 * of a GridShiftPanel, then a transpose choice, and, when that choice reads yes, X and Y
 * coordinate fields and a bias grid chooser. The update methods load fields from the model at
 * construction, through updateFields, or when GridModelListener reports a model change.
 * applyChanges commits the shift panel first and then writes each local value back.
 * detachFromModel releases the shift panel and the model listener.
 */
package hms.gui.g.meteorology;

import hms.Messages;
import hms.gui.button.GridChooserButton;
import hms.gui.choice.GridOptionsComboBox;
import hms.gui.choice.YesNoBox;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;
import hms.model.data.grid.DataType;
import hms.model.met.gridded.ComputerEventAdapter;
import hms.model.met.gridded.GriddedPrecipComponent;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class GridSettingsPanel extends PrecipitationEditor {
    private final GriddedPrecipComponent model;
    private final ComputerEventAdapter modelListener;
    final GridShiftPanel basePanel;
    private FormLabel transposeCheckBox;
    private YesNoBox transposeCombo;
    private FormLabel xCoordCheckBox;
    private ValueField xCoordField;
    private FormLabel yCoordCheckBox;
    private ValueField yCoordField;
    private FormLabel biasGridCheckBox;
    private GridOptionsComboBox precipitationCombo;
    private GridChooserButton precipitationPanel;

    /**
     * Order matters here. basePanel must exist before GridModelListener is built, because its
     * callbacks reach panel.basePanel. initComponents runs last and creates the widgets that the
     * update methods fill.
     */
    GridSettingsPanel( GriddedPrecipComponent model) { this.model = model; basePanel = new GridShiftPanel( model); basePanel.addListener( listener); modelListener = createListener(); initComponents(); }

    private ComputerEventAdapter createListener() { return new GridModelListener( this, model); }

    /**
     * Undoes the constructor's wiring: disposes the shift panel, unregisters the inherited
     * listener from it, detaches the model listener, then refreshes the bias combo.
     */
    @Override
    public void detachFromModel() { basePanel.dispose(); basePanel.removeListener( listener); modelListener.detach(); precipitationCombo.refresh(); }

    private void initComponents() { initTransposeRow(); initXCoordRow(); initYCoordRow(); initBiasRow(); }

    /**
     * A selection change calls fireRefresh. buildComponents decides from this combo's current
     * value whether the coordinate and bias rows are included.
     */
    private void initTransposeRow() { transposeCheckBox = new FormLabel("Transpose:", false); transposeCombo = new YesNoBox(); updateTranspose(); transposeCombo.addActionListener( ae -> fireRefresh()); }

    /**
     * The unit suffix is read once here from the model's unit system. updateXCoord later refreshes
     * only the value text, not the units.
     */
    private void initXCoordRow() { xCoordCheckBox = new FormLabel( Messages.getText( "Grid_XCoord_L"), true); var centerX = model.getCenterX().getUnitsLabel( model.getUnitSystem()); xCoordCheckBox.setUnits( centerX); xCoordCheckBox.setToolTipText( Messages.getText( "Grid_XCoord_TT")); xCoordField = new ValueField( DataFormats.minimalBlock.getFormat()); updateXCoord(); }

    private void initYCoordRow() { yCoordCheckBox = new FormLabel( Messages.getText( "Grid_YCoord_L"), true); String centerY = model.getCenterY().getUnitsLabel( model.getUnitSystem()); yCoordCheckBox.setUnits( centerY); yCoordCheckBox.setToolTipText( Messages.getText( "Grid_YCoord_TT")); yCoordField = new ValueField( DataFormats.minimalBlock.getFormat()); updateYCoord(); }

    /**
     * The combo is created and loaded before the chooser button, because the button is built
     * around it.
     */
    private void initBiasRow() {
        biasGridCheckBox = new FormLabel( Messages.getText( "Grid_BiasGrid_L"), false);
        biasGridCheckBox.setToolTipText( Messages.getText( "Grid_BiasGrid_TT"));
        precipitationCombo = new GridOptionsComboBox( DataType.PRECIPITATION_NORMAL);
        updateBias();
        precipitationPanel = new GridChooserButton( precipitationCombo);
    }

    @Override
    public void updateFields() { updateTranspose(); updateXCoord(); updateYCoord(); updateBias(); }

    /**
     * Maps the model flag to the combo labels: true shows the yes label, false shows the no label;
     * applyTranspose performs the reverse mapping.
     */
    final void updateTranspose() { String transpose = model.isUseCoordinates() ? YesNoBox.yesLabel : YesNoBox.noLabel; transposeCombo.setValue( transpose); }

    final void updateXCoord() { String xCoord = model.getCenterX().toString(); xCoordField.resetText( xCoord); }

    final void updateYCoord() { String yCoord = model.getCenterY().toString(); yCoordField.resetText( yCoord); }

    /**
     * When the model has no bias grid (a null name), the combo shows ComboBox.NONE_LABEL.
     */
    final void updateBias() { String biasGridName = model.getBiasGridName(); String newValue = biasGridName == null ? ComboBox.NONE_LABEL : biasGridName; precipitationCombo.setValue( newValue); }

    @Override
    public Component[] getComponents() {
        // The shift panel's rows come first, then this panel's own rows.
        List list = new ArrayList();
        list.addAll(List.of(basePanel.getComponents()));
        list.addAll(List.of(buildComponents()));
        return (Component[]) list.toArray(size -> new Component[size]);
    }

    /**
     * Each row adds three components. With transpose set to no, only the transpose row is returned
     * (3 components); with yes, the X, Y and bias rows follow (12 components). The combo is read
     * instead of the model, so an unsaved choice shows at once.
     */
    private Component[] buildComponents() {
        List components = new ArrayList();
        components.add( transposeCheckBox); components.add( transposeCombo); components.add( TableLayout.createSpacer());
        String getTranspostStr = transposeCombo.getValue();
        var getTransposeYesNO = YesNoBox.yesLabel.equals( getTranspostStr);
        if ( getTransposeYesNO) {
            components.addAll( List.of( xCoordComponents()));
            components.addAll( List.of( yCoordComponents()));
            components.addAll( List.of( biasComponents()));
        }
        return (Component[]) components.toArray( size -> new Component[size]);
    }

    private Component[] xCoordComponents() { return new Component[] { xCoordCheckBox, xCoordField, TableLayout.createSpacer()}; }

    private Component[] yCoordComponents() { return new Component[] { yCoordCheckBox, yCoordField, TableLayout.createSpacer()}; }

    private Component[] biasComponents() { return new Component[] { biasGridCheckBox, precipitationCombo, precipitationPanel}; }

    /**
     * The shift panel is committed before the local values. Each value writer re-reads the
     * transpose combo, so all writers agree with applyTranspose.
     */
    @Override
    public void applyChanges() { basePanel.commit(); applyTranspose(); applyXCoord(); applyYCoord(); applyBias(); }

    private void applyTranspose() { String transposeStr = transposeCombo.getValue(); var flag = YesNoBox.yesLabel.equals( transposeStr); model.setUseCoordinates( flag); }

    private void applyXCoord() {
        String getTransposeStr = transposeCombo.getValue();
        boolean doTransfer = YesNoBox.yesLabel.equals( getTransposeStr);
        // When transpose is no, the model receives empty text instead of whatever is in the field.
        String xCoord = doTransfer ? xCoordField.getText(): "";
        model.setCenterX( xCoord);
    }

    private void applyYCoord() { String getTransposeStr = transposeCombo.getValue(); var doTransfer = YesNoBox.yesLabel.equals( getTransposeStr); String yCoord = doTransfer ? yCoordField.getText(): ""; model.setCenterY( yCoord); }

    /**
     * Writes empty text when transpose is no or nothing is selected; otherwise writes the selected
     * grid name.
     */
    private void applyBias() { String getTransposeStr = transposeCombo.getValue(); var doTranspose = YesNoBox.yesLabel.equals( getTransposeStr); String selected = precipitationCombo.getValue(); String bias = doTranspose && selected != null ? selected: ""; model.setBiasGridName( bias); }

    /**
     * True if any widget reports a change, including the coordinate and bias widgets when their
     * rows are hidden.
     */
    @Override
    public boolean isModified() { return basePanel.isModified() || transposeCombo.isModified() || xCoordField.isModified() || yCoordField.isModified() || precipitationCombo.isModified(); }
}
