/*
 * Edits the four Krone–Partheniades erosion parameters: erosion threshold, erosion rate, wasting
 * threshold and wasting rate. Each parameter has a label and a text field, and its refresh method
 * copies the model's ParameterValue into the field and sets the label active or inactive from that
 * value. ErosionModelListener calls these refresh methods when the model changes. getComponents
 * lays the parameters out as four three-component rows, isModified reports any edited field, and
 * apply writes the field texts back through the model's string setters.
 */
package hms.gui.basin.editor;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.sediment.CohesiveListener;
import hms.model.basin.sediment.KronePartheniadesPotential;
import hms.model.data.DataFormats;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * Erosion parameters editing panel.
 */
public class ErosionPanel
        extends SedimentTransportPanel
{
    /** Erosion model. */
    private final KronePartheniadesPotential erosionModel;

    //
    // Erosion model listener.
    //

    private final CohesiveListener erosionListener;

    /**
     * Its active state tracks the erosion threshold's isActive flag on every refresh.
     */
    private FormLabel erosionThresholdLabel;

    /**
     * Holds the text apply sends to setErosionThreshold; refreshErosionThreshold replaces it with
     * the model's current value.
     */
    private ValueField erosionThresholdField;

    private FormLabel erosionRateLabel;

    private ValueField erosionRateField;

    private FormLabel wastingThresholdLabel;

    private ValueField wastingThresholdField;

    private FormLabel wastingRateLabel;

    private ValueField wastingRateField;

    /**
     * Constructor.
     *
     * @param erosionModel erosion model
     */
    public ErosionPanel(final KronePartheniadesPotential erosionModel)
    {
        this.erosionModel = erosionModel;

        // Create listener.
        erosionListener = createListener();

        // Each init builds its label and field and ends by calling its refresh, so the panel opens
        // showing the model's current values.
        initComponents();
    }

    private CohesiveListener createListener()
    {
        return new ErosionModelListener(this, erosionModel);
    }

    /**
     * Detaching stops model notices from reaching this panel once CohesivePanel has replaced or
     * disposed it.
     */
    @Override
    public void dispose() {
        erosionListener.detach();
    }

    private void initComponents()
    {
        initErosionThreshold();
        initErosionRate();
        initWastingThreshold();
        initWastingRate();
    }

    private void initErosionThreshold()
    {
        erosionThresholdLabel = new FormLabel(
                Messages.get("BasinSed_ErosionThreshold_L"));
        erosionThresholdLabel.setToolTipText(
                Messages.get("BasinSed_ErosionThreshold_TT"));

        // The field starts empty and is filled by the refreshErosionThreshold call below.
        erosionThresholdField = new ValueField(DataFormats.DateTextFilter.filter());

        refreshErosionThreshold();
    }

    private void initErosionRate()
    {
        erosionRateLabel = new FormLabel(
                Messages.get("BasinSed_ErosionRate_L"));
        erosionRateLabel.setToolTipText(
                Messages.get("BasinSed_ErosionRate_TT"));

        erosionRateField = new ValueField(DataFormats.DateTextFilter.filter());

        refreshErosionRate();
    }

    private void initWastingThreshold()
    {
        wastingThresholdLabel = new FormLabel(
                Messages.get("BasinSed_WastingThreshold_L"));
        wastingThresholdLabel.setToolTipText(
                Messages.get("BasinSed_WastingThreshold_TT"));

        wastingThresholdField = new ValueField(DataFormats.DateTextFilter.filter());

        refreshWastingThreshold();
    }

    private void initWastingRate()
    {
        wastingRateLabel = new FormLabel(
                Messages.get("BasinSed_WastingRate_L"));
        wastingRateLabel.setToolTipText(
                Messages.get("BasinSed_WastingRate_TT"));

        wastingRateField = new ValueField(DataFormats.DateTextFilter.filter());

        refreshWastingRate();
    }

    //
    // Refresh.
    //

    final void refreshErosionThreshold() {
        // ParameterValue supplies both the shown text and the active flag; an inactive value still
        // has its text written into the field.
        final ParameterValue q = erosionModel.erosionThreshold();
        erosionThresholdLabel.setActive(q.isActive());
        erosionThresholdField.setValueText(q.toString());
    }

    final void refreshErosionRate() {
        // Same pattern as refreshErosionThreshold, for the erosion rate row.
        final ParameterValue q = erosionModel.erosionRate();
        erosionRateLabel.setActive(q.isActive());
        erosionRateField.setValueText(q.toString());
    }

    final void refreshWastingThreshold() {
        // Called from onMassErosionThresholdChanged and onUpdate.
        final ParameterValue q = erosionModel.wastingThreshold();
        wastingThresholdLabel.setActive(q.isActive());
        wastingThresholdField.setValueText(q.toString());
    }

    final void refreshWastingRate() {
        // Called from onMassErosionRateChanged and onUpdate.
        final ParameterValue q = erosionModel.wastingRate();
        wastingRateLabel.setActive(q.isActive());
        wastingRateField.setValueText(q.toString());
    }

    //
    // Layout.
    //

    private Component[] erosionThresholdRow()
    {
        return new Component[] {
                erosionThresholdLabel,
                erosionThresholdField,
                TableLayout.spacer()
        };
    }

    private Component[] erosionRateRow()
    {
        return new Component[] {
                erosionRateLabel,
                erosionRateField,
                TableLayout.spacer()
        };
    }

    private Component[] wastingThresholdRow()
    {
        return new Component[] {
                wastingThresholdLabel,
                wastingThresholdField,
                TableLayout.spacer()
        };
    }

    private Component[] wastingRateRow()
    {
        return new Component[] {
                wastingRateLabel,
                wastingRateField,
                TableLayout.spacer()
        };
    }

    /**
     * Rows are concatenated in a fixed order, giving 4 × 3 = 12 components for the three-column
     * table.
     */
    @Override
    public Component[] getComponents() {
        List<Component> list = new ArrayList<>();
        list.addAll(List.of(erosionThresholdRow()));
        list.addAll(List.of(erosionRateRow()));
        list.addAll(List.of(wastingThresholdRow()));
        list.addAll(List.of(wastingRateRow()));
        return list.toArray(Component[]::new);
    }

    @Override
    public boolean isModified()
    {
        // All four checks run before they are combined; the result is true if any single field has
        // been edited.
        boolean erosionThresholdModified = erosionThresholdField.isModified();
        boolean erosionRateModified = erosionRateField.isModified();
        boolean wastingThresholdModified = wastingThresholdField.isModified();
        boolean wastingRateModified = wastingRateField.isModified();

        return erosionThresholdModified
                || erosionRateModified
                || wastingThresholdModified
                || wastingRateModified;
    }

    /**
     * Every field's text is read before any setter runs. If a setter's change reaches
     * ErosionModelListener.onUpdate, all four fields are reloaded from the model, and text read
     * afterwards would be the model's old value instead of the user's edit.
     */
    @Override
    public void apply()
    {
        // Snag values.

        final String erosionThreshold = erosionThresholdField.getText();

        final String erosionRate = erosionRateField.getText();

        final String wastingThreshold = wastingThresholdField.getText();

        final String wastingRate = wastingRateField.getText();

        // Apply to model.

        applyErosionThreshold(erosionThreshold);
        // Setters run in row order, one after another.
        applyErosionRate(erosionRate);
        applyWastingThreshold(wastingThreshold);
        applyWastingRate(wastingRate);
    }

    private void applyErosionThreshold(String text) {
        // Raw field text goes to the model unchanged; this panel does no parsing or range checking
        // of its own.
        erosionModel.setErosionThreshold(text);
    }

    private void applyErosionRate(String text) {
        erosionModel.setErosionRate(text);
    }

    private void applyWastingThreshold(String text) {
        erosionModel.setWastingThreshold(text);
    }

    private void applyWastingRate(String text) {
        erosionModel.setWastingRate(text);
    }
}
