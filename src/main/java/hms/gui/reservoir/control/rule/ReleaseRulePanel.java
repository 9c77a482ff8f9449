package hms.gui.reservoir.control.rule;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.basin.MetPanelSection;
import hms.gui.Disposable2;
import hms.gui.button.ElementChooserButton;
import hms.gui.choice.SubbasinComboBox;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.BasinModel2;
import hms.model.basin.Reservoir;
import hms.model.basin.reservoir.ReleaseRule;
import hms.model.basin.reservoir.ReleaseRuleListener;
import hms.model.basin.reservoir.ReservoirRuleType;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Contains editor widgets for fields of a {@link ReleaseRule} object.
 */
public class ReleaseRulePanel implements ComponentProvider, MetPanelSection, Disposable, Disposable2 {

    /**
     * Indicates which release rule applies to a reservoir.
     */
    private ComboBox<String> ruleTypeCombo;

    /**
     * Captures the value of a target parameter like maximum release or minimum downstream flow.
     */
    private ValueField ruleTargetField;

    /**
     * Captures the deviation from the rule target flow allowed during operations.
     */
    private ValueField allowableDeviationField;

    /**
     * Selects a downstream subbasin on which a rule depends.
     */
    private SubbasinComboBox downstreamSelector;

    /**
     * Delegate that tracks properties of {@link ReleaseRule} data.
     */
    private final ReleaseRuleListener ruleBinding;

    /**
     * Displays a label for the type of a rule for controlling reservoir releases.
     */
    private FormLabel ruleTypeLabel;

    /**
     * Displays a label for a target parameter value like maximum release or minimum downstream flow.
     */
    private FormLabel ruleTargetLabel;

    /**
     * Displays a label for the travel time between reservoir and corresponding downstream location.
     */
    private FormLabel travelTimeLabel;

    /**
     * Captures the travel time between reservoir and corresponding downstream location.
     */
    private ValueField travelTimeField;

    /**
     * Activates interface for selecting a downstream subbasin on which a rule depends.
     */
    private ElementChooserButton downstreamEditor;

    /**
     * Displays a label for the downstream location of a rule for controlling reservoir releases.
     */
    private FormLabel downstreamLabel;

    /**
     * Displays a label for the allowable deviation from rule target flow during operations.
     */
    private FormLabel allowableDeviationLabel;

    /**
     * Model containing objects related to the editor panel.
     */
    private final BasinModel2 context;

    /**
     * Parent containing objects related to the control rule.
     */
    private final Reservoir parentContext;

    /**
     * Release rule that controls reservoir operations.
     */
    private final ReleaseRule rule;

    /**
     * Manages property change listeners.
     */
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this );

    /**
     * Constructs a new {@link ReleaseRulePanel} instance.
     * @param model basin model that contains the reservoir and rule to be edited.
     * @param reservoir reservoir to describe by editor controls.
     * @param releaseRule release rule that controls reservoir operations.
     */
    public ReleaseRulePanel(BasinModel2 model, Reservoir reservoir, ReleaseRule releaseRule ) {
        this.context = model;
        this.parentContext = reservoir;
        this.rule = releaseRule;
        // The model fields must be set before createBinding, which reads the rule. Controls are
        // built after the binding exists.
        this.ruleBinding = createBinding();
        buildControls();
    }

    /**
     * Creates a model that tracks properties of a release rule involving a reservoir.
     * @return model object.
     */
    private ReleaseRuleListener createBinding() {

        // A null rule gives no binding. refresh checks for null, and the update and apply paths
        // use Optional.
        if ( this.rule == null ) {
            return null;
        }
        else {
            return new ReleaseRulePanelListener( this, this.rule );
        }

    }

    @Override
    public void refresh() {

        // Remove the editors from entity listeners
        if ( this.ruleBinding != null ) {
            this.ruleBinding.detach();
        }
        if ( this.downstreamSelector != null ) {
            this.downstreamSelector.refresh();
        }

    }

    /**
     * Constructs the editor controls.
     */
    private void buildControls() {
        // The rule type controls must be built first, because updateTargetLabel reads the type
        // from the combo.
        buildRuleTypeControls();
        buildTargetControls();
        buildDeviationControls();
        buildTravelTimeControls();
        buildDownstreamControls();
    }

    /**
     * Constructs a selector for the type of release rule.
     */
    private void buildRuleTypeControls() {

        // Build the label for the selector for a type of release rule
        this.ruleTypeLabel = new FormLabel( Messages.getText("RRB_RuleType_L"), false);
        this.ruleTypeLabel.setToolTipText( Messages.getText("RRB_RuleType_TT"));
        this.ruleTypeCombo = new ComboBox<>( DataFormats.mediumBlock.getSize() );
        // The action listener is added after the first selection, so loading the rule does not
        // rewrite its type or blank its values.
        updateRuleType();
        // Choosing a type writes it to the rule at once and blanks the other rule values. The
        // rule's type callback then fires a refresh that rebuilds the rows.
        this.ruleTypeCombo.addActionListener( event -> applyRuleType() );

    }

    /**
     * Constructs controls used for describing a target value for a rule.
     */
    private void buildTargetControls() {

        // Construct a label for a rule target value
        this.ruleTargetLabel = new FormLabel( "", true);
        // The label text starts empty and is filled here from the selected type.
        updateTargetLabel();

        // Construct a field for the rule target value
        this.ruleTargetField = new ValueField( DataFormats.minimalBlock.getSize() );
        updateTargetValue();

    }

    /**
     * Constructs controls for editing the allowable deviation from a downstream flow target.
     */
    private void buildDeviationControls() {

        // Construct a field for the allowable deviation from a downstream flow target
        this.allowableDeviationLabel = new FormLabel( Messages.getText("RRB_AllowableDeviation_L"), true );
        this.allowableDeviationLabel.setToolTipText( Messages.getText("RRB_AllowableDeviation_TT"));
        this.allowableDeviationField = new ValueField( DataFormats.minimalBlock.getSize() );
        updateDeviationValue();

    }

    /**
     * Constructs controls for editing travel time between a reservoir and its downstream location.
     */
    private void buildTravelTimeControls() {

        // Construct a field for the travel time between reservoir and downstream location
        this.travelTimeLabel = new FormLabel( Messages.getText("RRB_TravelTime_L"), true );
        this.travelTimeLabel.setToolTipText( Messages.getText("RRB_TravelTime_TT"));
        this.travelTimeField = new ValueField( DataFormats.minimalBlock.getSize() );
        updateTravelTime();

    }

    /**
     * Constructs controls for selecting a downstream subbasin for a release rule.
     */
    private void buildDownstreamControls() {

        // Build a label for a selector for a downstream location
        this.downstreamLabel = new FormLabel( Messages.getText("Element_Downstream_L"));
        this.downstreamLabel.setToolTipText( Messages.getText("Element_Downstream_TT"));

        // Build the menu button to select the downstream subbasin
        this.downstreamSelector = new SubbasinComboBox( this.parentContext );
        // The current downstream name is selected before the chooser button wraps the selector.
        updateDownstream();
        this.downstreamEditor = new ElementChooserButton( this.downstreamSelector );

    }

    /**
     * Updates the rule type selector with the latest data.
     */
    final void updateRuleType() {

        String ruleName = Optional.ofNullable( this.rule )
                .map( ReleaseRule::getType )
                .map( ReservoirRuleType::getDisplayName )
                .orElse( "" );

        // The item list is rebuilt on every update before the rule's type is selected in it.
        this.ruleTypeCombo.setItems(ruleTypeOptions());
        this.ruleTypeCombo.selectItem( ruleName );

    }

    /**
     * Updates the label for the target value of a rule.
     */
    final void updateTargetLabel() {

        // The label follows the combo's selection, not the rule directly. The listener updates the
        // combo before calling this method.
        ReservoirRuleType type = selectedRuleType();

        // Update label for maximum release operations
        if ( isMaximumRelease( type ) ) {
            setTargetLabel("RRB_MaxRelease_L", "RRB_MaxRelease_TT");
        }

        // Update label for minimum release operations
        else if ( isMinimumRelease( type ) ) {
            setTargetLabel("RRB_MinRelease_L", "RRB_MinRelease_TT");
        }

        // Update label for specified release operations
        else if ( isSpecifiedRelease( type ) ) {
            setTargetLabel("RRB_SpecifiedRelease_L", "RRB_SpecifiedRelease_TT");
        }

        // Update label for maximum rate-of-flow-change operations
        else if ( isMaxRateOfChange( type ) ) {
            setTargetLabel("RRB_MaxRate_L", "RRB_MaxRate_TT");
        }

        // Update label for maximum downstream flow operations
        else if ( isMaxDownstreamFlow( type ) ) {
            setTargetLabel("RRB_MaxFlow_L", "RRB_MaxFlow_TT");
        }

        // Update label for minimum downstream flow operations
        else if ( isMinDownstreamFlow( type ) ) {
            setTargetLabel("RRB_MinFlow_L", "RRB_MinFlow_TT");
        }

        // Update label for specified downstream flow operations
        else if ( isSpecifiedDownstreamFlow( type ) ) {
            setTargetLabel("RRB_SpecifiedFlow_L", "RRB_SpecifiedFlow_TT");
        }

        // Update the label when an undefined type is encountered
        else {
            setTargetLabel("", "");
        }

    }

    /**
     * Updates the target value field with the latest data.
     */
    final void updateTargetValue() {

        // An empty field is shown when there is no rule or no target flow.
        String flow = Optional.ofNullable( this.rule )
                .map( ReleaseRule::getTargetFlow )
                .map( ParameterValue::toString )
                .orElse( "" );

        this.ruleTargetField.resetText( flow );

    }

    /**
     * Updates the allowable deviation field with the latest data.
     */
    final void updateDeviationValue() {

        String deviation = Optional.ofNullable( this.rule )
                .map( ReleaseRule::getAllowableDeviation )
                .map( ParameterValue::toString )
                .orElse( "" );

        this.allowableDeviationField.resetText( deviation );

    }

    /**
     * Updates the travel time field with the latest data.
     */
    final void updateTravelTime() {

        // Update travel time units
        Optional<ParameterValue> travelTime = Optional.ofNullable( this.rule ).map( ReleaseRule::getTravelTime );
        // The travel time units are shown on the label, not in the field.
        this.travelTimeLabel.setUnits( travelTime.map( ParameterValue::getUnits ).orElse( "" ) );

        // Update travel time editor field
        this.travelTimeField.resetText( travelTime.map( ParameterValue::toString ).orElse( "" ) );

    }

    /**
     * Updates the downstream selector with the latest data.
     */
    final void updateDownstream() {

        String downstreamName = Optional.ofNullable( this.rule )
                .map( ReleaseRule::getDownstreamLocationName )
                .orElse( "" );

        this.downstreamSelector.selectByName(downstreamName);

    }

    /**
     * Gathers controls that describe the type of release rule.
     * @return controls to add on the panel.
     */
    private Component[] ruleTypeComponents() {
        // Each row has three entries. A spacer fills the last cell where no button applies.
        Component[] ruleComponents = new Component[3];
        int componentNum = 0;
        ruleComponents[componentNum++] = this.ruleTypeLabel;
        ruleComponents[componentNum++] = this.ruleTypeCombo;
        ruleComponents[componentNum] = TableLayout.createSpacer();
        return ruleComponents;
    }

    /**
     * Gathers controls that describe a target for controlling reservoir releases.
     * @return controls to add on the panel.
     */
    private Component[] targetComponents() {
        Component[] descriptionComponents = new Component[3];
        int componentNum = 0;
        descriptionComponents[componentNum++] = this.ruleTargetLabel;
        descriptionComponents[componentNum++] = this.ruleTargetField;
        descriptionComponents[componentNum] = TableLayout.createSpacer();
        return descriptionComponents;
    }

    /**
     * Gathers controls that describe the allowable deviation from a rule target downstream flow.
     * @return controls to add on the panel.
     */
    private Component[] deviationComponents() {
        Component[] deviationComponents = new Component[3];
        int componentNum = 0;
        deviationComponents[componentNum++] = this.allowableDeviationLabel;
        deviationComponents[componentNum++] = this.allowableDeviationField;
        deviationComponents[componentNum] = TableLayout.createSpacer();
        return deviationComponents;
    }

    /**
     * Gathers controls that describe the travel time between a reservoir and its downstream location.
     * @return controls to add on the panel.
     */
    private Component[] travelTimeComponents() {
        Component[] travelTimeComponents = new Component[3];
        int componentNum = 0;
        travelTimeComponents[componentNum++] = this.travelTimeLabel;
        travelTimeComponents[componentNum++] = this.travelTimeField;
        travelTimeComponents[componentNum] = TableLayout.createSpacer();
        return travelTimeComponents;
    }

    /**
     * Gather controls for selecting the dependent subbasin for a release rule.
     * @return controls to add on the panel.
     */
    private Component[] downstreamComponents() {
        Component[] downstreamComponents = new Component[3];
        int componentNum = 0;
        downstreamComponents[componentNum++] = this.downstreamLabel;
        downstreamComponents[componentNum++] = this.downstreamSelector;
        downstreamComponents[componentNum] = this.downstreamEditor;
        return downstreamComponents;
    }

    @Override
    public void apply() {
        // The rule type is not applied here, because the combo listener has already written it.
        // Deviation, travel time and downstream are blanked when the selected type does not use
        // them.
        applyTarget();
        applyDeviation();
        applyTravelTime();
        applyDownstream();
    }

    /**
     * Applies the rule type selected from the supplied combo box.
     */
    private void applyRuleType() {

        // Determine which rule is selected
        ReservoirRuleType ruleType = selectedRuleType();

        // Update reservoir with selected rule in the combo box
        Optional.ofNullable( this.rule ).ifPresent( rule -> rule.setType( ruleType ) );

        // Clear the remaining rule values
        Optional.ofNullable( this.rule ).ifPresent( rule -> rule.setTargetFlowText("") );
        Optional.ofNullable( this.rule ).ifPresent( rule -> rule.setAllowableDeviationText("") );
        Optional.ofNullable( this.rule ).ifPresent( rule -> rule.setTravelTimeText("") );
        Optional.ofNullable( this.rule ).ifPresent( rule -> rule.setDownstreamLocationName("") );

    }

    /**
     * Applies the current value in the target value field to the supplied reservoir.
     */
    private void applyTarget() {

        // The target text is written for every type, including ones where its row is hidden.
        String target = this.ruleTargetField.getText();
        Optional.ofNullable( this.rule ).ifPresent( rule -> rule.setTargetFlowText(target) );

    }

    /**
     * Applies the current value in the allowable deviation field to the supplied reservoir.
     */
    private void applyDeviation() {

        // Retrieve latest value in the allowable deviation field
        String deviation = "";

        // Apply allowable deviation values when that option is displayed
        if ( isSpecifiedDownstreamFlow( selectedRuleType() )) {
            // Only specified downstream flow shows the deviation row. Every other type stores an
            // empty deviation.
            deviation = this.allowableDeviationField.getText();
        }

        // Update the reservoir, blanking out the value for inappropriate rule types
        String finalDeviation = deviation;
        Optional.ofNullable( this.rule ).ifPresent( rule -> rule.setAllowableDeviationText(finalDeviation) );
        
    }

    /**
     * Stores travel time between a rule's reservoir and its downstream location.
     */
    private void applyTravelTime() {

        // Retrieve latest value in the travel time field
        String travelTime = "";

        // Apply travel time values when that option is displayed
        if ( hasDownstreamFlow( selectedRuleType() ) ) {
            // Only the three downstream flow types show travel time. Every other type stores it
            // empty.
            travelTime = this.travelTimeField.getText();
        }

        // Update the reservoir, blanking out the value for inappropriate rule types
        String finalTravelTime = travelTime;
        Optional.ofNullable( this.rule ).ifPresent( rule -> rule.setTravelTimeText(finalTravelTime) );

    }

    /**
     * Applies the location of a dependent downstream subbasin to the supplied release rule.
     */
    private void applyDownstream() {

        // Retrieve the latest downstream selection in the selector
        String downstream = "";

        // Apply downstream values when that option is displayed
        if ( hasDownstreamFlow( selectedRuleType() ) ) {
            // A null selection is turned into an empty name when stored.
            downstream = this.downstreamSelector.getSelectedName();
        }

        // Update the reservoir, blanking out the value for inappropriate rule types
        String finalDownstream = downstream;
        Optional.ofNullable( this.rule ).ifPresent( rule -> rule.setDownstreamLocationName(finalDownstream==null?"":finalDownstream) );

    }

    /**
     * Gathers the list of rule types for use in a combo box.
     * @return rule type names for dropdown box.
     */
    private List<String> ruleTypeOptions() {

        // Gather alphabetic list of rule types
        List<String> randomTypes = Arrays.stream( ReservoirRuleType.values() )
                .filter( type -> !type.equals( ReservoirRuleType.UNDEFINED) )
                .map( ReservoirRuleType::getDisplayName )
                .sorted( DataUtil.getCollator() )
                .collect(Collectors.toList());

        // Place the empty choice first
        randomTypes.add( 0, ComboBox.NONE_LABEL );

        return randomTypes;

    }

    /**
     * Determines which rule is selected.
     * @return rule type selected from the combo box.
     */
    private ReservoirRuleType selectedRuleType() {
        String selectedType = this.ruleTypeCombo.getSelectedValue();
        // The combo holds display names, so the type is recovered from the selected text.
        return ReservoirRuleType.fromDisplayName( selectedType );
    }

    /**
     * Notifies parties interested in the contents of the editors that the selected rule type has changed.
     */
    final void fireRefresh() {
        this.changeSupport.firePropertyChange( "Refresh", null, null);
    }

    /**
     * Attaches a listener to the panel that may change its contents.
     * @param listener listener that detects when the panel changes.
     */
    public void addRefreshListener( PropertyChangeListener listener ) {
        this.changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public Component[] getComponents() {

        // Retrieve the type of rule identified in the selector
        ReservoirRuleType selectedType = selectedRuleType();
        // Row order is type, downstream, target, travel time, deviation. For example, specified
        // downstream flow shows all five rows, while maximum release shows only type and target.
        List<Component> customPanel = new ArrayList<>();

        // Add the rule type selector in all variations
        Collections.addAll( customPanel, ruleTypeComponents() );

        // Add downstream location only when rule requires a downstream value
        if ( hasDownstreamFlow( selectedType ) ) {
            Collections.addAll( customPanel, downstreamComponents() );
        }

        // Add target value field in all variations except undefined rules
        if ( !isUndefined( selectedType ) ) {
            Collections.addAll( customPanel, targetComponents() );
        }

        // Add travel time field only when flow depends on a downstream value
        if ( hasDownstreamFlow( selectedType ) ) {
            Collections.addAll( customPanel, travelTimeComponents() );
        }

        // Add allowable deviation field only for specified downstream flow rules
        if ( isSpecifiedDownstreamFlow( selectedType ) ) {
            Collections.addAll( customPanel, deviationComponents() );
        }

        return customPanel.toArray( Component[]::new );

    }

    @Override
    public boolean isModified() {

        // Gather change status of the various controls
        boolean ruleModified = this.ruleTypeCombo.isModified();
        boolean targetModified = this.ruleTargetField.isModified();
        // Hidden fields count too, so an edit made before switching type still marks the panel
        // modified.
        boolean deviationModified = this.allowableDeviationField.isModified();
        boolean travelTimeModified = this.travelTimeField.isModified();
        boolean downstreamModified = this.downstreamSelector.isModified();

        return ruleModified || targetModified || deviationModified || travelTimeModified || downstreamModified;

    }

    /**
     * Updates the target value label with the latest data.
     * @param targetResource text key for text describing the target value.
     * @param tip text key for help text in the tooltip for the target value.
     */
    private void setTargetLabel(String targetResource, String tip ) {
        // The units always come from the rule's target flow, whatever label is chosen.
        String units = Optional.ofNullable( this.rule )
                .map( ReleaseRule::getTargetFlow )
                .map( ParameterValue::getUnits )
                .orElse( "" );
        this.ruleTargetLabel.setText( Messages.getText(targetResource) );
        this.ruleTargetLabel.setToolTipText( Messages.getText(tip) );
        this.ruleTargetLabel.setUnits( units );
    }

    /**
     * Determines whether a rule is undefined.
     * @param type type of rule.
     * @return {@code true} if this type is undefined; {@code false} otherwise.
     */
    private boolean isUndefined(ReservoirRuleType type ) {
        return ReservoirRuleType.UNDEFINED.equals( type );
    }

    /**
     * Determines whether a rule is that for maximum releases.
     * @param type type of rule.
     * @return {@code true} if this rule is for maximum releases; {@code false} otherwise.
     */
    private boolean isMaximumRelease(ReservoirRuleType type ) {
        // Main and auxiliary variants share one label; the list is rebuilt on each call.
        List<ReservoirRuleType> maxReleases = new ArrayList<>();
        maxReleases.add( ReservoirRuleType.MAXIMUM_RELEASE_MAIN);
        maxReleases.add( ReservoirRuleType.MAXIMUM_RELEASE_AUXILIARY);
        return maxReleases.contains(type);
    }

    /**
     * Determines whether a rule is that for minimum releases.
     * @param type type of rule.
     * @return {@code true} if this rule is for minimum releases; {@code false} otherwise.
     */
    private boolean isMinimumRelease(ReservoirRuleType type ) {
        List<ReservoirRuleType> minReleases = new ArrayList<>();
        minReleases.add( ReservoirRuleType.MINIMUM_RELEASE_MAIN);
        minReleases.add( ReservoirRuleType.MINIMUM_RELEASE_AUXILIARY);
        return minReleases.contains(type);
    }

    /**
     * Determines whether a rule is that for specified releases.
     * @param type type of rule.
     * @return {@code true} if this rule is for specified releases; {@code false} otherwise.
     */
    private boolean isSpecifiedRelease(ReservoirRuleType type ) {
        List<ReservoirRuleType> specifiedReleases = new ArrayList<>();
        specifiedReleases.add( ReservoirRuleType.SPECIFIED_RELEASE_MAIN);
        specifiedReleases.add( ReservoirRuleType.SPECIFIED_RELEASE_AUXILIARY);
        return specifiedReleases.contains(type);
    }

    /**
     * Determines whether a rule limits the rate of flow change.
     * @param type type of rule.
     * @return {@code true} if this rule limits the rate of flow change; {@code false} otherwise.
     */
    private boolean isMaxRateOfChange(ReservoirRuleType type ) {
        return ReservoirRuleType.MAX_RATE_FLOW_CHANGE.equals( type );
    }

    /**
     * Determines whether a rule is for maximum downstream flow.
     * @param type type of rule.
     * @return {@code true} if this rule is for maximum downstream flows; {@code false} otherwise.
     */
    private boolean isMaxDownstreamFlow(ReservoirRuleType type ) {
        return ReservoirRuleType.MAXIMUM_DOWNSTREAM_FLOW.equals( type );
    }

    /**
     * Determines whether a rule is for minimum downstream flows.
     * @param type type of rule.
     * @return {@code true} if this rule is for minimum downstream flows; {@code false} otherwise.
     */
    private boolean isMinDownstreamFlow(ReservoirRuleType type ) {
        return ReservoirRuleType.MINIMUM_DOWNSTREAM_FLOW.equals( type );
    }

    /**
     * Determines whether a rule is for specified downstream flows.
     * @param type type of rule.
     * @return {@code true} if this rule is for specified downstream flows; {@code false} otherwise.
     */
    private boolean isSpecifiedDownstreamFlow(ReservoirRuleType type ) {
        return ReservoirRuleType.SPECIFIED_DOWNSTREAM_FLOW.equals( type );
    }

    /**
     * Determines whether a rule involves downstream flows.
     * @param type type of rule.
     * @return {@code true} if this rule requires data for downstream flows; {@code false} otherwise.
     */
    private boolean hasDownstreamFlow(ReservoirRuleType type ) {
        // True for maximum, minimum and specified downstream flow. These types show the downstream
        // and travel time rows.
        return isMaxDownstreamFlow( type ) || isMinDownstreamFlow( type ) || isSpecifiedDownstreamFlow( type );
    }

}
