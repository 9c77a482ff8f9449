package hms.gui.reservoir.control;

import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.basin.MetPanelSection;
import hms.gui.Disposable2;
import hms.gui.button.PairedDataChooserButton;
import hms.gui.choice.PercentTableEditor;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.Messages;
import hms.model.basin.reservoir.GuideCurveType;
import hms.model.basin.reservoir.StorageZone;
import hms.model.basin.reservoir.StorageZoneListener;
import hms.model.data.PairedDataType;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Contains editor widgets for the guide curve fields of a {@link StorageZone} object.
 */
public class GuideCurvePanel implements ComponentProvider, MetPanelSection, Disposable, Disposable2 {

    /**
     * Delegate that tracks properties of a reservoir.
     */
    private final StorageZoneListener listener;

    /**
     * Manages property change listeners.
     */
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this );

    /**
     * Reservoir that contains guide curve data.
     */
    private final StorageZone reservoir;

    /**
     * Selects which type of guide curve applies to a reservoir.
     */
    private GuideCurveTypeBox guideCurveTypeCombo;

    /**
     * Displays a label for a guide curve pattern based on reservoir elevation.
     */
    private FormLabel elevationPatternLabel;

    /**
     * Selects a guide curve pattern based on reservoir elevation.
     */
    private PercentTableEditor elevationPatternSelector;

    /**
     * Edits a guide curve pattern based on reservoir elevation.
     */
    private PairedDataChooserButton elevationPatternButton;

    /**
     * Displays a label for a guide curve pattern based on reservoir storage.
     */
    private FormLabel storagePatternLabel;

    /**
     * Selects a guide curve pattern based on reservoir storage.
     */
    private PercentTableEditor storagePatternSelector;

    /**
     * Edits a guide curve pattern based on reservoir storage.
     */
    private PairedDataChooserButton storagePatternButton;

    /**
     * Displays a label for the type of guide curve applicable to the reservoir.
     */
    private FormLabel guideCurveTypeLabel;

    /**
     * Constructs a new {@link GuideCurvePanel} instance.
     * @param reservoir reservoir to be described by editor controls.
     */
    public GuideCurvePanel( StorageZone reservoir ) {
        // The reservoir must be assigned before createModel, which reads it. Controls are built
        // last, once the listener exists.
        this.reservoir = reservoir;
        this.listener = createModel();
        buildControls();
    }

    /**
     * Creates a model that tracks properties of a reservoir.
     * @return model object.
     */
    private StorageZoneListener createModel() {
        // A null reservoir leaves the panel without a listener. The update, apply and refresh
        // paths all wrap the reservoir or listener in Optional.
        if ( reservoir == null ) {
            return null;
        }
        else {
            return new GuideCurveListener(this, this.reservoir);
        }
    }

    @Override
    public void refresh() {
        // Called from the editor's dispose. Detaching stops the reservoir from calling back into
        // this panel, then both pattern selectors get their own refresh.
        Optional.ofNullable(this.listener).ifPresent(StorageZoneListener::detach);
        Optional.ofNullable(this.elevationPatternSelector).ifPresent(PercentTableEditor::refresh);
        Optional.ofNullable(this.storagePatternSelector).ifPresent(PercentTableEditor::refresh);
    }

    /**
     * Constructs the editor controls.
     */
    private void buildControls() {
        // All three control sets are built whatever the type. getComponents decides which pattern
        // row is shown.
        buildGuideCurveControls();
        buildElevationControls();
        buildStorageControls();
    }

    /**
     * Constructs controls for selecting the type of guide curve.
     */
    private void buildGuideCurveControls() {

        // Build selector for the type of guide curve
        this.guideCurveTypeLabel = new FormLabel( Messages.getText("RRB_GuideCurveType_L"), true );
        this.guideCurveTypeLabel.setToolTipText( Messages.getText("RRB_GuideCurveType_TT") );

        // The action listener is added only after the first selection, so loading the current type
        // does not write it back to the reservoir.
        this.guideCurveTypeCombo = new GuideCurveTypeBox();
        updateGuideCurveType();
        // A type chosen here goes straight to the reservoir rather than waiting for apply. The
        // reservoir's guideCurveTypeChanged callback then fires a refresh that swaps the pattern
        // row.
        this.guideCurveTypeCombo.addActionListener( event -> applyGuideCurveType() );

    }

    /**
     * Constructs controls for editing a guide curve based on reservoir elevation.
     */
    private void buildElevationControls() {

        // Build selector for a pattern based on reservoir elevation
        this.elevationPatternLabel = new FormLabel( Messages.getText("RRB_ElevationPattern_L"), true );
        this.elevationPatternLabel.setToolTipText( Messages.getText("RRB_ElevationPattern_TT") );
        this.elevationPatternSelector = new PercentTableEditor( PairedDataType.ELEVATION_PATTERN );
        updateElevationPattern();

        // Build button to open dialogs for editing the pattern selected
        this.elevationPatternButton = new PairedDataChooserButton( this.elevationPatternSelector );
        this.elevationPatternButton.setToolTipText( Messages.getText("RRB_ElevationPattern_Button_TT") );

    }

    /**
     * Constructs controls for editing a guide curve based on reservoir storage.
     */
    private void buildStorageControls() {

        // Build selector for a pattern based on reservoir storage
        this.storagePatternLabel = new FormLabel( Messages.getText("RRB_StoragePattern_L"), true );
        this.storagePatternLabel.setToolTipText( Messages.getText("RRB_StoragePattern_TT") );
        this.storagePatternSelector = new PercentTableEditor( PairedDataType.STORAGE_PATTERN );
        updateStoragePattern();

        // Build button to open dialogs for editing the pattern selected
        this.storagePatternButton = new PairedDataChooserButton( this.storagePatternSelector );
        this.storagePatternButton.setToolTipText( Messages.getText("RRB_StoragePattern_Button_TT") );

    }

    /**
     * Updates the guide curve type selector with the latest value.
     */
    final void updateGuideCurveType() {

        // An empty name is selected when the reservoir or its guide curve type is null.
        String name = Optional.ofNullable( this.reservoir )
                    .map( StorageZone::getGuideCurveType )
                    .map( GuideCurveType::getDisplayName )
                    .orElse( "" );

        this.guideCurveTypeCombo.selectItem( name );

    }

    /**
     * Updates the guide curve pattern selector with the latest value.
     */
    final void updateElevationPattern() {

        // Both pattern selectors load and store the same reservoir field, the storage guide curve
        // name. The selected type only decides which selector's value gets applied.
        String pattern = Optional.ofNullable( this.reservoir )
                .map( StorageZone::getStorageGuideCurveName )
                .orElse( "" );

        this.elevationPatternSelector.setValue( pattern );

    }

    /**
     * Updates the guide curve pattern selector with the latest value.
     */
    final void updateStoragePattern() {

        String pattern = Optional.ofNullable( this.reservoir )
                .map( StorageZone::getStorageGuideCurveName )
                .orElse( "" );

        this.storagePatternSelector.setValue( pattern );

    }

    /**
     * Gathers controls that enable users to select which guide curve applies to operations.
     * @return controls to display on the panel.
     */
    private Component[] guideCurveComponents() {
        // Each row has three entries: label, editor and either a button or a spacer. All row
        // builders in this panel keep this shape.
        Component[] components = new Component[3];
        int index = 0;
        components[index++] = this.guideCurveTypeLabel;
        components[index++] = this.guideCurveTypeCombo;
        components[index] = TableLayout.createSpacer();
        return components;
    }

    /**
     * Gathers controls that describe a guide curve based on reservoir elevation.
     * @return controls to display on the panel.
     */
    private Component[] elevationComponents() {
        Component[] components = new Component[3];
        int index = 0;
        components[index++] = this.elevationPatternLabel;
        components[index++] = this.elevationPatternSelector;
        components[index] = this.elevationPatternButton;
        return components;
    }

    /**
     * Gathers controls that describe a guide curve based on reservoir storage.
     * @return controls to display on the panel.
     */
    private Component[] storageComponents() {
        Component[] components = new Component[3];
        int index = 0;
        components[index++] = this.storagePatternLabel;
        components[index++] = this.storagePatternSelector;
        components[index] = this.storagePatternButton;
        return components;
    }

    /**
     * Determines which type of guide curve is selected.
     * @return type of guide curve.
     */
    final GuideCurveType selectedGuideCurveType() {
        // The combo holds display names, so the type is recovered from the selected text.
        String guideCurve = this.guideCurveTypeCombo.getSelectedValue();
        return GuideCurveType.fromString( guideCurve );
    }

    @Override
    public Component[] getComponents() {

        // Supply selector for guide curve type
        List<Component> components = new ArrayList<>();
        Collections.addAll( components, guideCurveComponents() );

        // Add controls for editing the guide curve selected
        if ( selectedGuideCurveType() == GuideCurveType.ELEVATION ) {
            Collections.addAll( components, elevationComponents() );
        }
        else {
            Collections.addAll( components, storageComponents() );
        }

        return components.toArray( Component[]::new );

    }

    @Override
    public void apply() {
        // The type is written first. After that only the visible selector is applied, because both
        // selectors write the same reservoir field and the hidden one would otherwise overwrite
        // it.
        applyGuideCurveType();
        if ( GuideCurveType.ELEVATION == selectedGuideCurveType() ) {
            applyElevationPattern();
        }
        else {
            applyStoragePattern();
        }
    }

    /**
     * Applies the currently selected type of guide curve to the reservoir.
     */
    private void applyGuideCurveType() {
        GuideCurveType guideCurve = selectedGuideCurveType();
        // The lambda parameter is the reservoir itself.
        Optional.ofNullable( this.reservoir ).ifPresent( pattern -> pattern.setGuideCurveType( guideCurve ) );
    }

    /**
     * Applies the currently selected guide curve pattern to the reservoir.
     */
    private void applyElevationPattern() {
        String elevationPattern = this.elevationPatternSelector.getValue();
        // A null selection is stored as an empty name, so the reservoir is never handed null.
        Optional.ofNullable( this.reservoir ).ifPresent( pattern -> pattern.setStorageGuideCurveName(elevationPattern==null?"":elevationPattern) );
    }

    /**
     * Applies the currently selected guide curve pattern to the reservoir.
     */
    private void applyStoragePattern() {
        String storagePattern = this.storagePatternSelector.getValue();
        Optional.ofNullable( this.reservoir ).ifPresent( pattern -> pattern.setStorageGuideCurveName(storagePattern==null?"":storagePattern) );
    }

    /**
     * Notifies parties interested in the contents of the editors that the selected guide curve type has changed.
     */
    final void fireRefresh() {
        // Old and new values are both null. PropertyChangeSupport drops an event only when the two
        // values are equal and non-null, so this event always reaches the listeners.
        this.changeSupport.firePropertyChange( "Refresh", null, null );
    }

    /**
     * Attaches a listener to the panel that may change its contents.
     * @param listener listener that detects when the panel changes.
     */
    public void addRefreshListener( PropertyChangeListener listener ) {
        this.changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public boolean isModified() {

        // The hidden pattern selector counts too, so an edit made before switching type still
        // marks the panel modified.
        boolean guideModified = this.guideCurveTypeCombo.isModified();
        boolean elevationModified = this.elevationPatternSelector.isModified();
        boolean storageModified = this.storagePatternSelector.isModified();

        return guideModified || elevationModified || storageModified;

    }

}
