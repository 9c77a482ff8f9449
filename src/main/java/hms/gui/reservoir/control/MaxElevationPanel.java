package hms.gui.reservoir.control;

import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.basin.MetPanelSection;
import hms.gui.Disposable2;
import hms.gui.button.PairedDataChooserButton;
import hms.gui.choice.PercentTableEditor;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.SpinnerEditorWidget;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.Messages;
import hms.model.basin.reservoir.StorageZone;
import hms.model.basin.reservoir.StorageZoneListener;
import hms.model.data.DataFormats;
import hms.model.data.PairedDataType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Contains editor widgets for fields of a {@link StorageZone} object.
 */
public class MaxElevationPanel implements ComponentProvider, MetPanelSection, Disposable, Disposable2 {

    /**
     * Delegate that tracks properties of a reservoir.
     */
    private final StorageZoneListener pattern;

    /**
     * Reservoir that contains maximum elevation data.
     */
    private final StorageZone reservoir;

    /**
     * Displays a label for a description.
     */
    private FormLabel descriptionLabel;

    /**
     * Contains an optional description of reservoir operations described by the panel controls.
     */
    private ValueField descriptionField;

    /**
     * Displays a label for a daily elevation pattern.
     */
    private FormLabel maxElevationLabel;

    /**
     * Contains a daily elevation pattern object.
     */
    private PercentTableEditor maxElevationSelector;

    /**
     * Activates interface for editing a daily elevation pattern.
     */
    private PairedDataChooserButton maxElevationButton;

    /**
     * Displays a label for the number of rules that control reservoir release operations.
     */
    private FormLabel rulesLabel;

    /**
     * Captures the number of rules that control reservoir release operations.
     */
    private SpinnerEditorWidget rulesSpinner;

    /**
     * Constructs a new {@link MaxElevationPanel} instance.
     * @param reservoir reservoir to edit.
     */
    public MaxElevationPanel( StorageZone reservoir ) {
        this.reservoir = reservoir;
        this.pattern = createModel();
        buildControls();
    }

    /**
     * Creates a model that tracks properties of a reservoir.
     * @return model object.
     */
    private StorageZoneListener createModel() {
        // Unlike GuideCurvePanel, the listener is created without a null check on the reservoir.
        return new MaxElevationListener(this, this.reservoir);
    }

    @Override
    public void refresh() {
        // Called from the editor's dispose. It detaches the listener and refreshes the elevation
        // selector.
        Optional.ofNullable(this.pattern).ifPresent(StorageZoneListener::detach);
        Optional.ofNullable(this.maxElevationSelector).ifPresent(PercentTableEditor::refresh);
    }

    /**
     * Constructs the editor controls.
     */
    private void buildControls() {
        buildDescriptionControls();
        buildMaxElevationControls();
        buildRulesControls();
    }

    /**
     * Constructs controls for editing the description of the reservoir.
     */
    private void buildDescriptionControls() {

        // Build label for text description of the element
        this.descriptionLabel = new FormLabel( Messages.getText("Element_Description_L"), false);
        this.descriptionLabel.setToolTipText( Messages.getText("Element_Description_TT"));

        // Show description above controls to edit reservoir data
        this.descriptionField = new ValueField( DataFormats.fullBlock.getSize() );
        updateDescription();

    }

    /**
     * Constructs controls for editing maximum daily elevations for operations.
     */
    private void buildMaxElevationControls() {

        // Build selector to choose maximum daily elevation pattern
        this.maxElevationLabel = new FormLabel( Messages.getText("RRB_MaxElevation_L"), true );
        this.maxElevationLabel.setToolTipText( Messages.getText("RRB_MaxElevation_TT") );
        this.maxElevationSelector = new PercentTableEditor(PairedDataType.DAILY_ELEVATION_PATTERN);
        updateMaxElevation();

        // Build menu button to view or edit the currently selected pattern
        this.maxElevationButton = new PairedDataChooserButton( this.maxElevationSelector );

    }

    /**
     * Constructs controls for editing the number of rules that control operations.
     */
    private void buildRulesControls() {

        // Build field for number of rules that control operations
        this.rulesLabel = new FormLabel( Messages.getText("RRB_Rules_L"), false);
        this.rulesLabel.setToolTipText( Messages.getText("RRB_Rules_TT"));
        this.rulesSpinner = new SpinnerEditorWidget();
        // The rule count is limited to 0 through 20.
        this.rulesSpinner.setRange( 0, 20 );
        updateRules();
        // The change listener is added after the first value is loaded, so construction does not
        // call setZoneCount. After that, each spinner change resizes the zones at once instead of
        // waiting for apply.
        this.rulesSpinner.addChangeListener( event -> applyRules() );

    }

    /**
     * Updates the text description with contents of the reservoir.
     */
    final void updateDescription() {

        String description = Optional.ofNullable( this.reservoir )
                    .map( StorageZone::getDescription )
                    .orElse( "" );

        this.descriptionField.resetText( description );

    }

    /**
     * Updates the elevation pattern selector with the latest data.
     */
    final void updateMaxElevation() {

        // Update elevation pattern selector with latest data
        String elevationName = Optional.ofNullable( this.reservoir )
                .map( StorageZone::getTopElevationCurveName )
                .orElse( "" );

        this.maxElevationSelector.setValue( elevationName );

    }

    /**
     * Updates the number of operation rules with the latest data.
     */
    final void updateRules() {
        // Requires a non-null reservoir; this method has no Optional guard.
        int zoneCount = this.reservoir.getZones().size();
        // The zone count becomes both the initial and the current spinner value.
        this.rulesSpinner.setInitialValue( zoneCount );
        this.rulesSpinner.setValue( zoneCount );
    }

    /**
     * Gathers controls that describe an optional description of the guide curve.
     * @return controls that display the description label and field.
     */
    private Component[] descriptionComponents() {
        Component[] components = new Component[3];
        // Each row has three entries. A spacer fills the last cell where no button applies.
        components[0] = this.descriptionLabel;
        components[1] = this.descriptionField;
        components[2] = TableLayout.createSpacer();
        return components;
    }

    /**
     * Gathers controls that describe a maximum daily elevation for operations.
     * @return controls to add on the panel.
     */
    private Component[] maxElevationComponents() {
        Component[] components = new Component[3];
        components[0] = this.maxElevationLabel;
        components[1] = this.maxElevationSelector;
        components[2] = this.maxElevationButton;
        return components;
    }

    /**
     * Gathers controls that describe the number of rules that control operations.
     * @return controls to add on the panel.
     */
    private Component[] rulesComponents() {
        Component[] components = new Component[3];
        components[0] = this.rulesLabel;
        components[1] = this.rulesSpinner;
        components[2] = TableLayout.createSpacer();
        return components;
    }

    @Override
    public Component[] getComponents() {

        List<Component> components = new ArrayList<>();
        Collections.addAll( components, descriptionComponents() );
        Collections.addAll( components, maxElevationComponents() );
        Collections.addAll( components, rulesComponents() );
        return components.toArray( Component[]::new );

    }

    @Override
    public void apply() {
        // The rule count is not applied here, because the spinner listener has already written it.
        applyDescription();
        applyMaxElevation();
    }

    /**
     * Applies the text description from the editor controls to the reservoir.
     */
    private void applyDescription() {
        String description = this.descriptionField.getText();
        Optional.ofNullable( this.reservoir ).ifPresent( pattern -> pattern.setDescription( description ) );
    }

    /**
     * Applies the currently selected maximum elevation pattern to the reservoir.
     */
    private void applyMaxElevation() {
        String elevationPattern = this.maxElevationSelector.getValue();
        // A null selection is stored as an empty name.
        Optional.ofNullable( this.reservoir ).ifPresent( pattern -> pattern.setTopElevationCurveName( elevationPattern==null?"":elevationPattern) );
    }

    @Override
    public boolean isModified() {
        boolean descriptionModified = this.descriptionField.isModified();
        boolean upperLimitModified = this.maxElevationSelector.isModified();
        // The spinner counts toward isModified even though its value is already applied live.
        boolean rulesModified = this.rulesSpinner.isModified();
        return descriptionModified || upperLimitModified || rulesModified;
    }

    /**
     * Applies the number of rules from the spinner to the reservoir.
     */
    private void applyRules() {
        this.reservoir.setZoneCount( this.rulesSpinner.getIntValue() );
    }

}
