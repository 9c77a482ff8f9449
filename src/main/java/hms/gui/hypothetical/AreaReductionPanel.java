/*
 * Edits a hypothetical storm's depth-area reduction type, its user factor table and its storm area
 * as form rows. The update methods load widgets from the model, and getComponentRows picks which
 * rows to show from the reduction combo and the storm type. A ReductionTableListener exists only
 * while the model's depth-area method is a UserReductionMethod, and reloadReductionModel replaces
 * it. applyToModel writes the type, then the factor, then the area.
 */
package hms.gui.hypothetical;

import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.basin.Disposable;
import hms.gui.basin.MetPanelSection;
import hms.gui.button.PairedDataChooserButton;
import hms.gui.choice.MeteoComboBox;
import hms.gui.choice.PercentTableEditor;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.data.DataFormats;
import hms.model.data.PairedDataType;
import hms.model.met.gridded.DepthAreaMethodType;
import hms.model.met.gridded.HypotheticalStorm;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.gridded.ReductionTableListener;
import hms.model.met.gridded.StormType;
import hms.model.met.gridded.UserReductionMethod;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**The area reduction and storm area settings of a hypothetical storm.*/
class AreaReductionPanel implements MetPanelSection, Disposable, Disposable2 {
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport( this);
    private final HypotheticalStorm areaModel;
    /**
     * Null unless the depth-area method is a UserReductionMethod; each replacement detaches the
     * previous listener first.
     */
    private ReductionTableListener reductionModel;
    private FormLabel reductionLabel;
    private MeteoComboBox reductionCombo;
    private FormLabel userFactorLabel;
    private PercentTableEditor factorCombo;
    private PairedDataChooserButton factorButton;

    private FormLabel areaLabel;
    private ValueField areaField;

    private AreaReductionPanel( HypotheticalStorm model) { areaModel = model; reductionModel = createReductionModel(); initComponents(); }

    static AreaReductionPanel create( HypotheticalStorm model) { return new AreaReductionPanel( model); }

    @Override
    public void refresh() {
        // Detaches the listener but leaves the field set.
        if ( reductionModel != null) { reductionModel.detach(); }
        if ( factorCombo != null) { factorCombo.refresh(); }
    }

    /**
     * Detaches any current listener before the caller overwrites the field with the result, which
     * is null for other method types.
     */
    private ReductionTableListener createReductionModel() {
        if ( reductionModel != null) { reductionModel.detach(); }
        return areaModel.getDepthAreaMethod() instanceof UserReductionMethod method ? new AreaReductionListener( this, method): null;
    }

    private void initComponents() { initReduction(); initUserFactor(); initArea(); }

    private void initReduction() {
        reductionLabel = new FormLabel( Messages.getText( "Hypothetical_AreaReduction_L"), false);
        reductionLabel.setToolTipText( Messages.getText( "Hypothetical_AreaReduction_TT"));
        reductionCombo = MeteoComboBox.create();
        updateReduction();
        reductionCombo.addActionListener( ae -> fireRefresh());
    }

    private void initUserFactor() {
        userFactorLabel = new FormLabel( Messages.getText( "Hypothetical_ARUser_L"), true);
        userFactorLabel.setToolTipText( Messages.getText( "Hypothetical_ARUser_TT"));
        factorCombo = new PercentTableEditor( PairedDataType.AREA_REDUCTION_FACTOR);
        factorButton = new PairedDataChooserButton( factorCombo);
        factorButton.setToolTipText( Messages.getText( "Hypothetical_ARUser_Button_TT"));
        updateFactor();
    }

    private void initArea() {
        // The label text puts the area units in parentheses; they are read once here.
        String areaLabelStr = Messages.getText( "Hypothetical_Area_L") + " ("+ areaModel.getAreaParam().getUnits()+ ")";
        areaLabel = new FormLabel( areaLabelStr, true);
        areaField = new ValueField( DataFormats.minimalBlock.getFormat());
        updateArea();
        // Sets the label state from the model's precipitation method type; updateArea fills only
        // the value.
        updateAreaForType( areaModel.getPrecipMethodType());
    }

    /**
     * The reduction listener is reloaded after updateFactor, so it follows the model's current
     * depth-area method.
     */
    void refreshAll() { updateReduction(); updateFactor(); reloadReductionModel(); updateArea(); }

    void reloadReductionModel() { reductionModel = createReductionModel(); }

    void updateReduction() { var reduction = areaModel.getDepthAreaType(); String reductionStr = reduction.getLabel(); reductionCombo.setValue( reductionStr); }

    /**
     * Shows the user method's table name, or empty text for any other method type.
     */
    final void updateFactor() {
        if ( areaModel.getDepthAreaMethod() instanceof UserReductionMethod user) {
            String factorStr = user.getTableName(); factorCombo.setValue( factorStr);
            return;
        }
        factorCombo.setValue( "");
    }

    void updateArea() { var area = areaModel.getAreaParam().toString(); areaField.resetText( area); }

    void updateAreaForType( PrecipMethodType type) {
        // Only PRECIP_FREQ_GRID makes the area label inactive. areaTooltip reads that state, so
        // setActive must run first.
        boolean isEditable = type != PrecipMethodType.PRECIP_FREQ_GRID;
        areaLabel.setActive( isEditable);
        String tooltip = areaTooltip();
        areaLabel.setToolTipText( tooltip);
    }

    Component[] getComponentRows() {
        List<Component> list = new ArrayList<>( List.of( reductionComponents()));
        // Uses the combo's current selection, not the model. For example, NONE with a storm that
        // is not area-dependent gives 3 components, while USER_SPECIFIED gives 9, because the area
        // row also shows.
        if ( reductionCombo.selectedMeteo().equals( DepthAreaMethodType.USER_SPECIFIED)) { list.addAll( List.of( factorComponents())); }
        if ( isAreaVisible()) { list.addAll( List.of( areaComponents())); }
        return list.toArray( size -> new Component[ size]);
    }

    private Component[] reductionComponents() { return new Component[] { reductionLabel, reductionCombo, TableLayout.createSpacer()}; }

    private Component[] factorComponents() { return new Component[] { userFactorLabel, factorCombo, factorButton}; }

    private Component[] areaComponents() { return new Component[] { areaLabel, areaField, TableLayout.createSpacer()}; }

    private String areaTooltip() {
        String tooltip = "";
        if ( areaLabel.isActive()) { tooltip = Messages.getText( "Hypothetical_Area_TT"); }
        else { tooltip = Messages.getText( "Hypothetical_PrecipFreqGridArea_TT"); }
        return tooltip;
    }

    @Override
    public void applyToModel() { applyReductionType(); applyFactor(); applyArea(); }

    /**
     * Runs before applyFactor, which checks the model's depth-area method after this write.
     */
    private void applyReductionType() { var selection = reductionCombo.selectedMeteo(); areaModel.setDepthAreaType( selection); }

    private void applyFactor() {
        if ( areaModel.getDepthAreaMethod() instanceof UserReductionMethod user) {
            // String.valueOf turns a null selection into the text "null".
            String factor = String.valueOf( factorCombo.getSelectedItem());
            user.setTableName( factor);
        }
    }

    private void applyArea() {
        // When the area row is hidden, empty text is written instead of the field value.
        String area = isAreaVisible() ? areaField.getText() : "";
        areaModel.setAreaText( area);
    }

    /**
     * Includes the factor combo even when its row is hidden.
     */
    @Override
    public boolean isModified() { return reductionCombo.isModified() || factorCombo.isModified() || areaField.isModified(); }

    private DepthAreaMethodType getReductionType() { return reductionCombo.selectedMeteo(); }

    public void addListener( PropertyChangeListener listener) { changeSupport.addPropertyChangeListener( listener); }

    /**
     * Because the old value is null, every call fires an event.
     */
    private void fireRefresh() { changeSupport.firePropertyChange( "Refresh", null, this); }

    private boolean isAreaVisible() {
        StormType type = areaModel.getStormType();
        // The area row shows when any reduction is chosen or the storm type is
        // AREA_DEPENDENT_PATTERN.
        return getReductionType() != DepthAreaMethodType.NONE || type == StormType.AREA_DEPENDENT_PATTERN;
    }
}
