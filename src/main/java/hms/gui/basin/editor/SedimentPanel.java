/*
 * Edits basin-wide sediment settings: settling and cohesive subpanels, specific gravity, clay,
 * silt and sand unit weights, fall velocity method, a grade distribution subpanel and the grade
 * scale. Two listeners, one on the basin and one on its sediment properties object, call the
 * refresh methods here so fields follow model changes. Each subpanel's change event is re-fired as
 * this panel's Refresh event, which the owner uses to rebuild its layout from getComponents, the
 * one place that fixes row order. apply reads all field text first, then applies subpanels and
 * fields in a fixed order.
 */
package hms.gui.basin.editor;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.Disposable2;
import hms.gui.editor.ComponentProvider;
import hms.gui.basin.Disposable;
import hms.gui.basin.Editable;
import hms.gui.choice.KindList;
import hms.gui.choice.SoilCalcMethodList;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.SedimentBasin;
import hms.model.basin.SedimentListener;
import hms.model.basin.sediment.BasinParameters;
import hms.model.basin.sediment.FallVelocityMethod;
import hms.model.basin.sediment.GradeScale2;
import hms.model.basin.sediment.GradeScaleType;
import hms.model.basin.sediment.SedimentPropertiesListener;
import hms.model.data.DataFormats;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * Sediment editing panel.
 */
public class SedimentPanel
    implements ComponentProvider, Editable, Disposable, Disposable2
{
    /**
     * Change support for instances of this panel.
     */
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    
    /** Basin being edited. */
    private final SedimentBasin basinModel;

    /** Sediment model. */
    private final BasinParameters sedimentModel;

    //
    // Basin listener.
    //

    private final SedimentListener basinListener;

    //
    // Sediment parameters listener.
    //

    private final SedimentPropertiesListener sedimentListener;

    //
    // Subpanels.
    //

    private HinderedSettlingPanel2 settingsPanel;

    /**
     * Writes its method choice to the basin on selection, so the rows it contributes can differ
     * between layouts.
     */
    private CohesivePanel cohesivePanel;

    //
    // Distribution parameters.
    //

    private FormLabel specGravityLabel;

    /**
     * Holds the text apply passes to setSpecGravity; refreshSpecGravity replaces it from the
     * model.
     */
    private ValueField specGravityField;

    private FormLabel clayWeightLabel;

    /**
     * Paired with clayWeightLabel, whose text depends on the value's unit system.
     */
    private ValueField clayWeightField;

    private FormLabel siltWeightLabel;

    private ValueField siltWeightField;

    private FormLabel sandWeightLabel;

    private ValueField sandWeightField;

    private FormLabel fallVelocityLabel;

    /**
     * Selected by a method's localized display name; applyFallVelocity turns that name back into a
     * method.
     */
    private KindList fallVelocityField;

    //
    // Parameter distribution panel.
    //

    private PotentialPanel gradePanel;

    //
    // Simulation controls.
    //

    private FormLabel gradeScaleLabel;

    /**
     * Selection is set from GradeScaleType.localizedName and read back through
     * GradeScaleType.fromName on apply.
     */
    private SoilCalcMethodList gradeScaleField;

    /**
     * Constructor.
     * 
     * @param basinModel basin model
     */
    public SedimentPanel(final SedimentBasin basinModel)
    {
        this.basinModel = basinModel;
        // Properties object captured once here; every specific gravity and unit weight read and
        // write goes through this reference.
        this.sedimentModel = this.basinModel.getSedimentProperties();

        // Create listeners.
        basinListener = createBasinListener();
        sedimentListener = createSedimentListener();

        // Each field init ends with its refresh call, so the panel opens showing the current model
        // values.
        initPanels();
    }

    private SedimentListener createBasinListener()
    {
        return new SedimentBasinListener(this, basinModel);
    }

    private SedimentPropertiesListener createSedimentListener()
    {
        return new SedimentDistributionListener(this, sedimentModel);
    }

    @Override
    public void dispose() {
        // Detaches this panel's own listeners and disposes the subpanels so they detach theirs.
        basinListener.detach();
        sedimentListener.detach();
        settingsPanel.refresh();
        cohesivePanel.dispose();
        gradePanel.refresh();
    }

    private void initPanels()
    {
        // Init order only governs construction; display order is set by getComponents.
        initSettingsPanel();
        initCohesivePanel();
        initSpecGravity();
        initClayWeight();
        initSiltWeight();
        initSandWeight();
        initFallVelocity();
        initGradePanel();
        initGradeScale();
    }

    private void initSettingsPanel()
    {
        settingsPanel = new HinderedSettlingPanel2(basinModel);
        // A change in the settling subpanel is passed upward as this panel's Refresh event so the
        // owner can re-lay out.
        settingsPanel.addChangeListener(event -> fireRefresh());
    }

    private void initCohesivePanel()
    {
        cohesivePanel = new CohesivePanel(basinModel);
        // The cohesive subpanel fires after swapping its transport rows; re-firing lets the owner
        // pick up the new rows.
        cohesivePanel.addRefreshListener(event -> fireRefresh());
    }

    //
    // Sediment properties.
    //

    private void initSpecGravity()
    {
        specGravityLabel = new FormLabel(Messages.get("BasinSed_SpecGravity_L"), true);
        specGravityLabel.setToolTipText(Messages.get("BasinSed_SpecGravity_TT"));

        specGravityField = new ValueField(DataFormats.DateTextFilter.filter());

        refreshSpecGravity();
    }

    private void initClayWeight()
    {
        // The blank text is temporary: refreshClayWeight sets the label and tooltip to match the
        // value's unit system.
        clayWeightLabel = new FormLabel("", true);
        clayWeightField = new ValueField(DataFormats.DateTextFilter.filter());

        refreshClayWeight();
    }

    private void initSiltWeight()
    {
        // Blank until refreshSiltWeight picks the US or SI text.
        siltWeightLabel = new FormLabel("", true);
        siltWeightField = new ValueField(DataFormats.DateTextFilter.filter());

        refreshSiltWeight();
    }

    private void initSandWeight()
    {
        // Blank until refreshSandWeight picks the US or SI text.
        sandWeightLabel = new FormLabel("", true);
        sandWeightField = new ValueField(DataFormats.DateTextFilter.filter());

        refreshSandWeight();
    }

    private void initFallVelocity()
    {
        fallVelocityLabel = new FormLabel(Messages.get("BasinSed_FallVelocity_L"), true);
        fallVelocityLabel.setToolTipText(Messages.get("BasinSed_FallVelocity_TT"));

        fallVelocityField = new KindList();

        refreshFallVelocity();
    }

    //
    // Grade distribution panel.
    //

    private void initGradePanel()
    {
        gradePanel = new PotentialPanel(basinModel);
        // Grade distribution changes are relayed the same way as the other subpanels' changes.
        gradePanel.addChangeListener(event -> fireRefresh());
    }

    //
    // Grade scale.
    //

    private void initGradeScale()
    {
        gradeScaleLabel = new FormLabel(Messages.get("BasinSed_GradeScale_L"));
        gradeScaleLabel.setToolTipText(Messages.get("BasinSed_GradeScale_TT"));

        gradeScaleField = new SoilCalcMethodList();

        // Selects the basin's grade scale, or the default when none is set.
        refreshGradeScale();
    }

    //
    // Refresh.
    //

    final void refreshSpecGravity()
    {
        final ParameterValue q = sedimentModel.specGravity();
        // The ParameterValue's text form is what the field shows and what apply later sends back.
        specGravityField.setValueText(q.toString());
    }

    final void refreshClayWeight()
    {
        // All four strings are looked up on every refresh, so the label can switch whenever the
        // unit system changes.
        final String usLabel = Messages.get("BasinSed_ClayWeight_US_L");
        final String siLabel = Messages.get("BasinSed_ClayWeight_SI_L");
        final String usTip = Messages.get("BasinSed_ClayWeight_US_TT");
        final String siTip = Messages.get("BasinSed_ClayWeight_SI_TT");

        final ParameterValue q = sedimentModel.clayWeight();
        // A unit system code of 1 selects the US label and tooltip; any other code selects the SI
        // pair. Example: a clay weight whose unitSystem() returns 1 gets the
        // BasinSed_ClayWeight_US_L text.
        final boolean isUS = (q.unitSystem() == 1);
        clayWeightLabel.setLabelText(isUS ? usLabel : siLabel);
        clayWeightLabel.setToolTipText(isUS ? usTip : siTip);
        // The label's active state follows the parameter; the field still receives its text either
        // way.
        clayWeightLabel.setActive(q.isActive());
        clayWeightField.setValueText(q.toString());
    }

    final void refreshSiltWeight()
    {
        final String usLabel = Messages.get("BasinSed_SiltWeight_US_L");
        final String siLabel = Messages.get("BasinSed_SiltWeight_SI_L");
        final String usTip = Messages.get("BasinSed_SiltWeight_US_TT");
        final String siTip = Messages.get("BasinSed_SiltWeight_SI_TT");

        final ParameterValue q = sedimentModel.siltWeight();
        // Same switch as refreshClayWeight: code 1 gives the silt US strings, anything else the SI
        // strings.
        final boolean isUS = (q.unitSystem() == 1);
        siltWeightLabel.setLabelText(isUS ? usLabel : siLabel);
        siltWeightLabel.setToolTipText(isUS ? usTip : siTip);
        siltWeightLabel.setActive(q.isActive());
        siltWeightField.setValueText(q.toString());
    }

    final void refreshSandWeight()
    {
        final String usLabel = Messages.get("BasinSed_SandWeight_US_L");
        final String siLabel = Messages.get("BasinSed_SandWeight_SI_L");
        final String usTip = Messages.get("BasinSed_SandWeight_US_TT");
        final String siTip = Messages.get("BasinSed_SandWeight_SI_TT");

        final ParameterValue q = sedimentModel.sandWeight();
        // Same switch as refreshClayWeight, for the sand-gravel weight.
        final boolean isUS = (q.unitSystem() == 1);
        sandWeightLabel.setLabelText(isUS ? usLabel : siLabel);
        sandWeightLabel.setToolTipText(isUS ? usTip : siTip);
        sandWeightLabel.setActive(q.isActive());
        sandWeightField.setValueText(q.toString());
    }

    final void refreshFallVelocity()
    {
        final FallVelocityMethod m = basinModel.getFallVelocityMethod();
        // Selects by localized display name, the same form applyFallVelocity converts back into a
        // method.
        fallVelocityField.setSelected(m.localizedDisplayName());
    }

    final void refreshGradeScale() {
        final GradeScale2 g = basinModel.getGradeScale();
        // With no grade scale set on the basin, the list shows SIMPLE_4.
        final GradeScaleType t = (g != null)
                ? g.type()
                : GradeScaleType.SIMPLE_4;

        gradeScaleField.setSelected(t.localizedName());
    }

    //
    // Layout.
    //

    private Component[] specGravityRow()
    {
        return new Component[] {
                specGravityLabel,
                specGravityField,
                TableLayout.spacer()
        };
    }

    private Component[] clayWeightRow()
    {
        return new Component[] {
                clayWeightLabel,
                clayWeightField,
                TableLayout.spacer()
        };
    }

    private Component[] siltWeightRow()
    {
        return new Component[] {
                siltWeightLabel,
                siltWeightField,
                TableLayout.spacer()
        };
    }

    private Component[] sandWeightRow()
    {
        return new Component[] {
                sandWeightLabel,
                sandWeightField,
                TableLayout.spacer()
        };
    }

    private Component[] fallVelocityRow()
    {
        return new Component[] {
                fallVelocityLabel,
                fallVelocityField,
                TableLayout.spacer()
        };
    }

    private Component[] gradeScaleRow()
    {
        return new Component[] {
                gradeScaleLabel,
                gradeScaleField,
                TableLayout.spacer()
        };
    }

    @Override
    public Component[] getComponents() {
        // Row order: settling rows, cohesive rows, specific gravity, the three unit weights, fall
        // velocity, grade distribution rows, then grade scale. The six own rows give 6 × 3 = 18
        // components before subpanel rows are counted.
        List<Component> list = new ArrayList<>();
        list.addAll(List.of(settingsPanel.getComponents()));
        list.addAll(List.of(cohesivePanel.getComponents()));
        list.addAll(List.of(specGravityRow()));
        list.addAll(List.of(clayWeightRow()));
        list.addAll(List.of(siltWeightRow()));
        list.addAll(List.of(sandWeightRow()));
        list.addAll(List.of(fallVelocityRow()));
        list.addAll(List.of(gradePanel.getComponents()));
        list.addAll(List.of(gradeScaleRow()));
        return list.toArray(Component[]::new);
    }

    @Override
    public boolean isModified()
    {
        // Every check is evaluated up front; the panel counts as modified if any field or subpanel
        // does.
        boolean settingsModified = settingsPanel.isModified();
        boolean cohesiveModified = cohesivePanel.isModified();
        boolean specGravityModified = specGravityField.isModified();
        boolean clayWeightModified = clayWeightField.isModified();
        boolean siltWeightModified = siltWeightField.isModified();
        boolean sandWeightModified = sandWeightField.isModified();
        boolean fallVelocityModified = fallVelocityField.isModified();

        boolean gradePanelModified = gradePanel.isModified();

        boolean gradeScaleModified = gradeScaleField.isModified();

        return settingsModified
                || cohesiveModified
                || specGravityModified
                || clayWeightModified
                || siltWeightModified
                || sandWeightModified
                || fallVelocityModified
                || gradePanelModified
                || gradeScaleModified;
    }

    /**
     * Add listener for refresh events.
     *
     * @param listener property change listener
     */
    public void addRefreshListener(final PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Fire refresh event.
     */
    private void fireRefresh() {
        // Null old and new values make every call fire, since PropertyChangeSupport drops only
        // equal non-null pairs.
        this.changeSupport.firePropertyChange("Refresh", null, null);
    }

    /**
     * All text and selections are read before anything is applied. The subpanel applies and
     * earlier setters may change values that this panel's listeners watch, and the refresh they
     * trigger would rewrite fields not yet read, so reading later could pick up model values in
     * place of the user's edits.
     */
    @Override
    public void apply()
    {
        // Snag values.

        final String specGravity = specGravityField.getText();

        final String clayWeight = clayWeightField.getText();

        final String siltWeight = siltWeightField.getText();

        final String sandWeight = sandWeightField.getText();

        final String fallVelocity = fallVelocityField.selectedName();

        final String gradeScaleName = gradeScaleField.selectedName();

        // Apply to sub-panels.

        settingsPanel.apply();
        cohesivePanel.apply();

        // Apply to model.

        applySpecGravity(specGravity);
        // The unit weights are stored in clay, silt, sand order, after specific gravity.
        applyClayWeight(clayWeight);
        applySiltWeight(siltWeight);
        applySandWeight(sandWeight);
        applyFallVelocity(fallVelocity);

        gradePanel.apply();

        // The grade scale is set last, after the grade distribution subpanel has applied.
        applyGradeScale(gradeScaleName);
    }

    private void applySpecGravity(final String text)
    {
        // Raw field text goes to the properties object; this panel does no parsing or range
        // checking.
        sedimentModel.setSpecGravity(text);
    }

    private void applyClayWeight(final String text)
    {
        sedimentModel.setClayWeight(text);
    }

    private void applySiltWeight(final String text)
    {
        sedimentModel.setSiltWeight(text);
    }

    private void applySandWeight(final String text)
    {
        sedimentModel.setSandWeight(text);
    }

    private void applyFallVelocity(final String text)
    {
        // The list's selection came from localizedDisplayName in refreshFallVelocity, and this
        // lookup maps that display form back to a method.
        final FallVelocityMethod m = FallVelocityMethod.fromDisplayName(text);

        basinModel.setFallVelocityMethod(m);
    }

    private void applyGradeScale(final String gradeScaleName) {
        // The selected name is mapped back to a type; refreshGradeScale selected it by
        // localizedName.
        GradeScaleType t = GradeScaleType.fromName(gradeScaleName);
        basinModel.setGradeScale(t);
    }
}
