package hms.gui.energybudget;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.button.PairedDataPatternChooserButton;
import hms.gui.choice.AlbedoDecayMethodEditor;
import hms.gui.choice.BasinLayerTypeBox;
import hms.gui.choice.PatternValueChooser;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.snow.AlbedoDecayMethod;
import hms.model.basin.snow.AlbedoKind;
import hms.model.basin.snow.AlbedoMethod;
import hms.model.basin.snow.BasinListener;
import hms.model.basin.snow.EnergyBudget;
import hms.model.basin.snow.SnowModel;
import hms.model.data.DataFormats;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The panel for displaying basin model snow pack energy budget methods.
 */
public class EnergyBudgetPanel extends ModelPanelBase {

    /**
     * The basin model for its energy budget methods.
     */
    private final SnowModel basinModel;
    /**
     * The listener for the basin model events.
     */
    private final BasinListener budgetProcess;

    // Components for the rain/snow threshold temperature.
    private FormLabel rainThreshLabel;
    private ValueField rainThreshField;

    // Components for the snow threshold temperature.
    private FormLabel snowThreshLabel;
    private ValueField snowThreshField;

    // Components for the albedo computational method.
    private FormLabel albedoMethodLabel;
    private BasinLayerTypeBox albedoMethodChooser;

    // Components for the new snow albedo.
    private FormLabel newSnowAlbedoLabel;
    private ValueField newSnowAlbedoField;

    // Components for the min snow albedo.
    private FormLabel minSnowAlbedoLabel;
    private ValueField minSnowAlbedoField;

    // Components for the days between albedo refresh.
    private FormLabel albedoRefreshLabel;
    private ValueField albedoRefreshField;

    // Components for the albedo decay coefficient method.
    private FormLabel albedoDecayMethodLabel;
    private AlbedoDecayMethodEditor albedoDecayMethodChooser;

    // Components for the albedo decay coefficient.
    private FormLabel albedoDecayLabel;
    private ValueField albedoDecayField;

    // Components for the albedo decay coefficient pattern.
    private FormLabel albedoPatternLabel;
    private PatternValueChooser albedoPatternChooser;
    private PairedDataPatternChooserButton albedoPatternPane;

    // Components for the thermal conductivity.
    private FormLabel thermalConductivityLabel;
    private ValueField thermalConductivityField;

    // Components for the maximum liquid water fraction of a snowpack.
    private FormLabel maxLiquidFractionLabel;
    private ValueField maxLiquidFractionField;

    // Components for the bare ground conductivity.
    private FormLabel conductivityLabel;
    private ValueField conductivityField;

    // Components for the bare ground soil depth.
    private FormLabel soilDepthLabel;
    private ValueField soilDepthField;

    /**
     * Creates the energy budget panel with the default components.
     *
     * @param basin the basin model for its energy budget methods.
     */
    public EnergyBudgetPanel(SnowModel basin) {
        // Assigned before the listener is created, because the listener is built from this model's
        // parameters.
        this.basinModel = basin;
        // Calls this class's own private factory. A subclass method with the same name does not
        // override it, so this panel always gets a BudgetProcessListener.
        this.budgetProcess = createBudgetProcess();
        // Runs this class's private initComponents. When a subclass is constructed, this happens
        // before the subclass has assigned any of its own fields.
        initComponents();
    }

    /**
     * Creates the listener for the basin model events.
     *
     * @return a listener for the basin model events.
     */
    private BasinListener createBudgetProcess() {
        return new BudgetProcessListener(this, basinModel.getParams());
    }

    /**
     * Detaches the basin model listener and disposes the albedo pattern chooser.
     */
    @Override
    public void dispose() {
        // Both checks allow dispose on a panel whose construction stopped part way.
        Optional.ofNullable(budgetProcess).ifPresent(BasinListener::detach);
        // The pattern chooser is the only component this panel disposes itself. The value fields
        // and labels are not disposed here.
        Optional.ofNullable(albedoPatternChooser).ifPresent(PatternValueChooser::dispose);
    }

    /**
     * Initializes the GUI components.
     */
    private void initComponents() {
        // Each init step builds one label and its editor and then loads the editor from the model.
        // The steps are independent of each other, apart from initAlbedoDecayMethod registering a
        // refresh on the decay method chooser.
        initRainThresh();
        initSnowThresh();
        initAlbedoMethod();
        initNewSnowAlbedo();
        initMinSnowAlbedo();
        initAlbedoRefresh();
        initAlbedoDecayMethod();
        initAlbedoDecay();
        initAlbedoPattern();
        initThermalConductivity();
        initMaxLiquidFraction();
        initConductivity();
        initSoilDepth();
    }

    /**
     * Initializes the components for assigning the rain/snow temperature threshold.
     */
    private void initRainThresh() {
        rainThreshLabel = new FormLabel(Messages.getString("EnergyBudget_RainThresh_L"), true);
        rainThreshLabel.setToolTipText(Messages.getString("EnergyBudget_RainThresh_TT"));

        rainThreshField = new ValueField(DataFormats.NUMBER.getFormat());
        loadRainThresh();
    }

    /**
     * Initializes the components for assigning the snow temperature threshold.
     */
    private void initSnowThresh() {
        snowThreshLabel = new FormLabel(Messages.getString("EnergyBudget_SnowThresh_L"), true);
        snowThreshLabel.setToolTipText(Messages.getString("EnergyBudget_SnowThresh_TT"));

        snowThreshField = new ValueField(DataFormats.NUMBER.getFormat());
        loadSnowThresh();
    }

    /**
     * Initializes the components for assigning the albedo method.
     */
    private void initAlbedoMethod() {
        albedoMethodLabel = new FormLabel(Messages.getString("EnergyBudget_AlbedoMethod_L"));
        albedoMethodLabel.setToolTipText(Messages.getString("EnergyBudget_AlbedoMethod_TT"));
        albedoMethodChooser = new BasinLayerTypeBox();
        loadAlbedoMethod();
    }

    /**
     * Initializes the components for assigning the new albedo for snow fall.
     */
    private void initNewSnowAlbedo() {
        newSnowAlbedoLabel = new FormLabel(Messages.getString("EnergyBudget_NewSnowAlbedo_L"), true);
        newSnowAlbedoLabel.setToolTipText(Messages.getString("EnergyBudget_NewSnowAlbedo_TT"));

        newSnowAlbedoField = new ValueField(DataFormats.NUMBER.getFormat());
        loadNewSnowAlbedo();
    }

    /**
     * Initializes the components for assigning the minimum snow pack albedo.
     */
    private void initMinSnowAlbedo() {
        minSnowAlbedoLabel = new FormLabel(Messages.getString("EnergyBudget_MinSnowAlbedo_L"), true);
        minSnowAlbedoLabel.setToolTipText(Messages.getString("EnergyBudget_MinSnowAlbedo_TT"));

        minSnowAlbedoField = new ValueField(DataFormats.NUMBER.getFormat());
        loadMinSnowAlbedo();
    }

    /**
     * Initializes the components for assigning the days between successive albedo refreshes.
     */
    private void initAlbedoRefresh() {
        albedoRefreshLabel = new FormLabel(Messages.getString("EnergyBudget_AlbedoRefresh_L"), true);
        albedoRefreshLabel.setToolTipText(Messages.getString("EnergyBudget_AlbedoRefresh_TT"));

        albedoRefreshField = new ValueField(DataFormats.NUMBER.getFormat());
        loadAlbedoRefresh();
    }

    /**
     * Initializes the components for setting the albedo decay coefficient method.
     */
    private void initAlbedoDecayMethod() {
        albedoDecayMethodLabel = new FormLabel(Messages.getString("EnergyBudget_AlbedoDecayCoefficientMethod_L"));
        albedoDecayMethodLabel.setToolTipText(Messages.getString("EnergyBudget_AlbedoDecayCoefficientMethod_TT"));
        albedoDecayMethodChooser = new AlbedoDecayMethodEditor();
        loadAlbedoDecayMethod();
        // A change of decay method calls fireRefresh, so getFormComponents is asked again. That is
        // how the fixed-value row and the pattern row swap places.
        albedoDecayMethodChooser.addActionListener(event -> fireRefresh());
    }

    /**
     * Initializes the components for setting the albedo decay coefficient.
     */
    private void initAlbedoDecay() {
        albedoDecayLabel = new FormLabel(Messages.getString("EnergyBudget_AlbedoDecay_L"), true);
        albedoDecayLabel.setToolTipText(Messages.getString("EnergyBudget_AlbedoDecay_TT"));

        albedoDecayField = new ValueField(DataFormats.NUMBER.getFormat());
        loadAlbedoDecay();
    }

    /**
     * Initializes the components for setting the albedo decay coefficient pattern.
     */
    private void initAlbedoPattern() {
        albedoPatternLabel = new FormLabel(Messages.getString("EnergyBudget_AlbedoPattern_L"), true);
        albedoPatternLabel.setToolTipText(Messages.getString("EnergyBudget_AlbedoPattern_TT"));

        albedoPatternChooser = new PatternValueChooser(AlbedoKind.ALBEDO_DECAY_COEF);
        // The saved pattern name is selected before the chooser button wraps the chooser.
        loadAlbedoPattern();
        albedoPatternPane = new PairedDataPatternChooserButton(albedoPatternChooser);
    }

    /**
     * Initializes the components for assigning the thermal conductivity.
     */
    private void initThermalConductivity() {
        thermalConductivityLabel = new FormLabel(Messages.getString("EnergyBudget_ThermalConductivity_L"), true);
        thermalConductivityLabel.setToolTipText(Messages.getString("EnergyBudget_ThermalConductivity_TT"));

        thermalConductivityField = new ValueField(DataFormats.NUMBER.getFormat());
        loadThermalConductivity();
    }

    /**
     * Initializes the components for assigning the maximum snowpack liquid water fraction.
     */
    private void initMaxLiquidFraction() {
        maxLiquidFractionLabel = new FormLabel(Messages.getString("EnergyBudget_MaxLiquidFraction_L"), true);
        maxLiquidFractionLabel.setToolTipText(Messages.getString("EnergyBudget_MaxLiquidFraction_TT"));

        maxLiquidFractionField = new ValueField(DataFormats.NUMBER.getFormat());
        loadMaxLiquidFraction();
    }

    /**
     * Initializes the components for assigning the bare ground conductivity.
     */
    private void initConductivity() {
        conductivityLabel = new FormLabel(Messages.getString("EnergyBudget_Conductivity_L"), true);
        conductivityLabel.setToolTipText(Messages.getString("EnergyBudget_Conductivity_TT"));

        conductivityField = new ValueField(DataFormats.NUMBER.getFormat());
        loadConductivity();
    }

    /**
     * Initializes the components for assigning the soil depth beneath the bare ground.
     */
    private void initSoilDepth() {
        soilDepthLabel = new FormLabel(Messages.getString("EnergyBudget_SoilDepth_L"), true);
        soilDepthLabel.setToolTipText(Messages.getString("EnergyBudget_SoilDepth_TT"));

        soilDepthField = new ValueField(DataFormats.NUMBER.getFormat());
        loadSoilDepth();
    }

    /**
     * Loads the rain/snow temperature threshold from the basin model parameters.
     */
    void loadRainThresh() {
        ParameterValue value = basinModel.getRainThresholdTemperature();
        // A null parameter shows empty units and an empty field instead of failing. The same rule
        // applies to every loader that reads a ParameterValue.
        String name = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
        String text = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");

        rainThreshLabel.setUnits(name);
        rainThreshField.setValueText(text);
    }

    /**
     * Loads the snow temperature threshold from the basin model parameters.
     */
    void loadSnowThresh() {
        ParameterValue value = basinModel.getSnowThresholdTemperature();
        String name = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
        String text = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");

        snowThreshLabel.setUnits(name);
        snowThreshField.setValueText(text);
    }

    /**
     * Loads the albedo computational method from the basin model parameters.
     */
    void loadAlbedoMethod() {
        // A null method selects the empty name. The effect of that depends on BasinLayerTypeBox.
        String text = Optional.ofNullable(basinModel.getAlbedoMethod()).map(AlbedoMethod::getLabel).orElse("");
        albedoMethodChooser.setSelectedName(text);
    }

    /**
     * Loads the albedo of new snow fall from the basin model parameters.
     */
    void loadNewSnowAlbedo() {
        String text = Optional.ofNullable(basinModel.getNewSnowAlbedo()).map(ParameterValue::toString).orElse("");
        newSnowAlbedoField.setValueText(text);
    }

    /**
     * Loads the minimum snow pack albedo from the basin model parameters.
     */
    void loadMinSnowAlbedo() {
        String text = Optional.ofNullable(basinModel.getMinSnowAlbedo()).map(ParameterValue::toString).orElse("");
        minSnowAlbedoField.setValueText(text);
    }

    /**
     * Loads the number of days between snow pack albedo refreshes from the basin model parameters.
     */
    void loadAlbedoRefresh() {
        ParameterValue value = basinModel.getAlbedoRefreshDepth();
        String name = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
        String text = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");

        albedoRefreshLabel.setUnits(name);
        albedoRefreshField.setValueText(text);
    }

    /**
     * Loads the snow pack albedo decay coefficient method from the basin model parameters.
     */
    void loadAlbedoDecayMethod() {
        String text = Optional.ofNullable(basinModel.getAlbedoDecayMethod()).map(AlbedoDecayMethod::getLabel).orElse("");
        albedoDecayMethodChooser.setSelectedName(text);
    }

    /**
     * Loads the snow pack albedo decay coefficient from the basin model parameters.
     */
    void loadAlbedoDecay() {
        ParameterValue value = basinModel.getSlopeValue();
        String name = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
        String text = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");

        albedoDecayLabel.setUnits(name);
        albedoDecayField.setValueText(text);
    }

    /**
     * Loads the snow pack albedo decay coefficient pattern from the basin model parameters.
     */
    void loadAlbedoPattern() {
        // Reads the pattern from getParams() rather than from a getter on the model. A null
        // parameter set gives the empty name.
        String text = Optional.ofNullable(basinModel.getParams()).map(EnergyBudget::getAlbedoPattern).orElse("");
        albedoPatternChooser.setSelectedName(text);
    }

    /**
     * Loads the snow pack thermal conductivity from the basin model parameters.
     */
    void loadThermalConductivity() {
        ParameterValue value = basinModel.getSnowThermalConductivity();
        String name = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
        String text = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");

        thermalConductivityLabel.setUnits(name);
        thermalConductivityField.setValueText(text);
    }

    /**
     * Loads the maximum snow pack liquid water fraction from the basin model parameters.
     */
    void loadMaxLiquidFraction() {
        String text = Optional.ofNullable(basinModel.getCapillaryRetention()).map(ParameterValue::toString).orElse("");
        maxLiquidFractionField.setValueText(text);
    }

    /**
     * Loads the bare ground conductivity from the basin model parameters.
     */
    void loadConductivity() {
        ParameterValue value = basinModel.getSnowHydraulicConductivity();
        String name = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
        String text = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");

        conductivityLabel.setUnits(name);
        conductivityField.setValueText(text);
    }

    /**
     * Loads the bare ground soil depth from the basin model parameters.
     */
    void loadSoilDepth() {
        ParameterValue value = basinModel.getEffectiveGroundDepth();
        String name = Optional.ofNullable(value).map(ParameterValue::getUnits).orElse("");
        String text = Optional.ofNullable(value).map(ParameterValue::toString).orElse("");

        soilDepthLabel.setUnits(name);
        soilDepthField.setValueText(text);
    }

    /**
     * Gets the panel's components for displaying the parameters.
     *
     * @return the panel's components including the rain threshold, the snow threshold, the albedo method, the new snow
     *         albedo, the min snow albedo, the albedo refresh, the albedo decay, the thermal conductivity, the max
     *         liquid fraction, the bare ground conductivity, and the soil depth.
     */
    @Override
    public Component[] getComponents() {
        // Each row adds three components: a label, an editor, and either a spacer or a chooser
        // button. Keep that count so the form stays aligned in columns.
        List<Component> list = new ArrayList<>();
        list.addAll(List.of(rainThreshComponents()));
        list.addAll(List.of(snowThreshComponents()));
        list.addAll(List.of(albedoMethodComponents()));
        list.addAll(List.of(newSnowAlbedoComponents()));
        list.addAll(List.of(minSnowAlbedoComponents()));
        list.addAll(List.of(albedoRefreshComponents()));
        list.addAll(List.of(albedoDecayComponents()));
        list.addAll(List.of(thermalConductivityComponents()));
        list.addAll(List.of(maxLiquidFractionComponents()));
        list.addAll(List.of(conductivityComponents()));
        list.addAll(List.of(soilDepthComponents()));
        return list.toArray(Component[]::new);
    }

    /**
     * Gets the components for the rain/snow threshold.
     *
     * @return the rain/snow threshold components.
     */
    private Component[] rainThreshComponents() {
        return new Component[] {rainThreshLabel, rainThreshField, TableLayout.createSpacer()};
    }

    /**
     * Gets the components for the snow threshold.
     *
     * @return the snow threshold components.
     */
    private Component[] snowThreshComponents() {
        return new Component[] {snowThreshLabel, snowThreshField, TableLayout.createSpacer()};
    }

    /**
     * Gets the components for the albedo method.
     *
     * @return the albedo method components.
     */
    private Component[] albedoMethodComponents() {
        return new Component[] {albedoMethodLabel, albedoMethodChooser, TableLayout.createSpacer()};
    }

    /**
     * Gets the components for the new snow albedo.
     *
     * @return the new snow albedo components.
     */
    private Component[] newSnowAlbedoComponents() {
        return new Component[] {newSnowAlbedoLabel, newSnowAlbedoField, TableLayout.createSpacer()};
    }

    /**
     * Gets the components for the min snow albedo.
     *
     * @return the min snow albedo components.
     */
    private Component[] minSnowAlbedoComponents() {
        return new Component[] {minSnowAlbedoLabel, minSnowAlbedoField, TableLayout.createSpacer()};
    }

    /**
     * Gets the components for the albedo refresh.
     *
     * @return the albedo refresh components.
     */
    private Component[] albedoRefreshComponents() {
        return new Component[] {albedoRefreshLabel, albedoRefreshField, TableLayout.createSpacer()};
    }

    /**
     * Gets the components for the albedo decay.
     *
     * @return the albedo decay components.
     */
    private Component[] albedoDecayComponents() {
        // The method row is always shown. At most one of the value rows follows it, chosen by the
        // method currently selected.
        List<Component> list = new ArrayList<>(List.of(albedoDecayMethodComponents()));
        // Reads the chooser, not the model. Unapplied edits to the method therefore change the
        // layout straight away.
        AlbedoDecayMethod method = albedoDecayMethodChooser.selectedBasin();

        // A method other than FIXED_VALUE or ANNUAL_PATTERN shows only the method row.
        if (method == AlbedoDecayMethod.FIXED_VALUE) {
            list.addAll(List.of(fixedValueComponents()));
        }
        if (method == AlbedoDecayMethod.ANNUAL_PATTERN) {
            list.addAll(List.of(albedoPatternComponents()));
        }
        return list.toArray(Component[]::new);
    }

    /**
     * Gets the components for the albedo decay coefficient method.
     *
     * @return the albedo decay coefficient method components.
     */
    private Component[] albedoDecayMethodComponents() {
        return new Component[] {albedoDecayMethodLabel, albedoDecayMethodChooser, TableLayout.createSpacer()};
    }

    /**
     * Gets the components for the albedo decay coefficient fixed value.
     *
     * @return the albedo decay coefficient fixed value components.
     */
    private Component[] fixedValueComponents() {
        return new Component[] {albedoDecayLabel, albedoDecayField, TableLayout.createSpacer()};
    }

    /**
     * Gets the components for the albedo decay coefficient pattern.
     *
     * @return the albedo decay coefficient pattern components.
     */
    private Component[] albedoPatternComponents() {
        // The pattern row ends with the chooser button, not a spacer, but it still has three
        // entries.
        return new Component[] {albedoPatternLabel, albedoPatternChooser, albedoPatternPane};
    }

    /**
     * Gets the components for the thermal conductivity.
     *
     * @return the thermal conductivity components.
     */
    private Component[] thermalConductivityComponents() {
        return new Component[] {thermalConductivityLabel, thermalConductivityField, TableLayout.createSpacer()};
    }

    /**
     * Gets the components for the max liquid fraction.
     *
     * @return the max liquid fraction components.
     */
    private Component[] maxLiquidFractionComponents() {
        return new Component[] {maxLiquidFractionLabel, maxLiquidFractionField, TableLayout.createSpacer()};
    }

    /**
     * Gets the components for the bare ground conductivity.
     *
     * @return the bare ground conductivity components.
     */
    private Component[] conductivityComponents() {
        return new Component[] {conductivityLabel, conductivityField, TableLayout.createSpacer()};
    }

    /**
     * Gets the components for the bare ground soil depth.
     *
     * @return the bare ground soil depth components.
     */
    private Component[] soilDepthComponents() {
        return new Component[] {soilDepthLabel, soilDepthField, TableLayout.createSpacer()};
    }

    /**
     * Applies the panel's values to the basin model.
     */
    @Override
    public void applyValues() {
        // The decay method is applied before the decay value and the pattern. Both of those steps
        // read the chooser again to decide whether to write anything.
        applyRainThresh();
        applySnowThresh();
        applyAlbedoMethod();
        applyNewSnowAlbedo();
        applyMinSnowAlbedo();
        applyAlbedoRefresh();
        applyAlbedoDecayMethod();
        applyAlbedoDecay();
        applyAlbedoPattern();
        applyThermalConductivity();
        applyMaxLiquidFraction();
        applyConductivity();
        applySoilDepth();
    }

    /**
     * Applies the rain/snow temperature threshold to the basin model parameters.
     */
    private void applyRainThresh() {
        String text = rainThreshField.getText();
        basinModel.setRainThresholdTemp(text);
    }

    /**
     * Applies the snow temperature threshold to the basin model parameters.
     */
    private void applySnowThresh() {
        String text = snowThreshField.getText();
        basinModel.setSnowThresholdTemp(text);
    }

    /**
     * Applies the albedo computational method to the basin model parameters.
     */
    private void applyAlbedoMethod() {
        AlbedoMethod method = albedoMethodChooser.getSelectedType();
        basinModel.setAlbedoMethod(method);
    }

    /**
     * Applies the new snow fall albedo to the basin model parameters.
     */
    private void applyNewSnowAlbedo() {
        String text = newSnowAlbedoField.getText();
        basinModel.setNewSnowAlbedo(text);
    }

    /**
     * Applies the minimum snow pack albedo to the basin model parameters.
     */
    private void applyMinSnowAlbedo() {
        String text = minSnowAlbedoField.getText();
        basinModel.setMinSnowAlbedo(text);
    }

    /**
     * Applies the number of days between snow pack albedo refreshes to the basin model parameters.
     */
    private void applyAlbedoRefresh() {
        String text = albedoRefreshField.getText();
        basinModel.setRefreshDepth(text);
    }

    /**
     * Applies the albedo decay coefficient method to the basin model parameters.
     */
    private void applyAlbedoDecayMethod() {
        AlbedoDecayMethod method = albedoDecayMethodChooser.selectedBasin();
        basinModel.setAlbedoDecayMethod(method);
    }

    /**
     * Applies the albedo decay coefficient to the basin model parameters.
     */
    private void applyAlbedoDecay() {
        // Only runs for FIXED_VALUE. For any other method, the stored decay value is left as it
        // was.
        AlbedoDecayMethod method = albedoDecayMethodChooser.selectedBasin();

        if (method != AlbedoDecayMethod.FIXED_VALUE) {
            return;
        }

        String value = albedoDecayField.getText();
        basinModel.setDecayCoef(value);
        // Clears the pattern so the model never keeps a fixed coefficient and a pattern at the
        // same time.
        basinModel.setAlbedoPattern("");
    }

    /**
     * Applies the albedo pattern to the basin model parameters.
     */
    private void applyAlbedoPattern() {
        AlbedoDecayMethod method = albedoDecayMethodChooser.selectedBasin();

        // Only runs for ANNUAL_PATTERN, which mirrors applyAlbedoDecay. If neither method is
        // selected, both the decay value and the pattern stay untouched.
        if (method != AlbedoDecayMethod.ANNUAL_PATTERN) {
            return;
        }

        String value = albedoPatternChooser.getSelectedName();

        // Clears the fixed coefficient before the pattern is stored. A null selection is stored as
        // the empty name.
        basinModel.setDecayCoef("");
        basinModel.setAlbedoPattern((value == null) ? "" : value);
    }

    /**
     * Applies the thermal conductivity to the basin model parameters.
     */
    private void applyThermalConductivity() {
        String text = thermalConductivityField.getText();
        basinModel.setThermalConductivity(text);
    }

    /**
     * Applies the maximum snow pack liquid water fraction to the basin model parameters.
     */
    private void applyMaxLiquidFraction() {
        String text = maxLiquidFractionField.getText();
        basinModel.setCapillaryRetention(text);
    }

    /**
     * Applies the bare ground conductivity to the basin model parameters.
     */
    private void applyConductivity() {
        String text = conductivityField.getText();
        basinModel.setHydraulicConductivity(text);
    }

    /**
     * Applies the bare ground soil depth to the basin model parameters.
     */
    private void applySoilDepth() {
        String text = soilDepthField.getText();
        basinModel.setGroundDepth(text);
    }
}
