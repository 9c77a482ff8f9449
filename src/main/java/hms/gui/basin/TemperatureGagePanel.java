/*
 * Builds a form that edits a subbasin's Smith Parlange loss and keeps the form in step with the
 * model. The constructor picks the first or second loss by mode, builds the rows, then attaches a
 * listener to the loss (only when there is one) and a listener to the project's gage data. Each
 * refresh method reads the current value on the calling thread and queues the field update with
 * invokeLater, so updates run in call order on the event thread. apply pushes every field to the
 * loss and then calls reload, which queues all the refreshes again.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.ValueField;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.BasinContext;
import hms.model.basin.loss.HydrologyEvent;
import hms.model.data.DataFormats;
import hms.model.data.ProjectDataRegistry;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Editor of a subbasin's Smith Parlange loss: water contents, bubbling pressure, pore size
 * distribution, saturated conductivity, percent impervious and the optional temperature gage, whose
 * beta zero row shows only while a gage is chosen. Mode 1 edits the subbasin's loss, mode 2 its
 * second loss (plane 2 of a kinematic wave subbasin).
 */
public class TemperatureGagePanel extends BasePanel {

    protected Subbasin subbasin;
    protected BasinModel2 basinModel;
    protected int mode;

    /** The Smith Parlange loss edited, or null when the subbasin has another method. */
    protected BasinContext basin;

    JLabel nameLabel;
    /** The initial content. */
    ValueField initialContentField;
    /** The residual content. */
    ValueField residualContentField;
    /** The saturated content. */
    ValueField saturatedContentField;
    FormLabel bubblingPressureLabel;
    ValueField bubblingPressureField;
    /** The pore size distribution. */
    ValueField poreDistributionField;
    FormLabel saturatedConductivityLabel;
    ValueField saturatedConductivityField;
    FormLabel imperviousLabel;
    ValueField imperviousField;
    ComboBox<String> gageComboBox;
    JButton gageChooserButton;
    FormLabel betaZeroLabel;
    ValueField betaZeroField;

    private BasinListener5 lossListener;
    private GageListener gageListener;

    public TemperatureGagePanel(Subbasin subbasin, int mode, BasinModel2 basinModel) {
        this.subbasin = subbasin;
        this.mode = mode;
        this.basinModel = basinModel;
        // Mode 2 reads the second loss; any other mode, including 1, reads the first.
        HydrologyEvent loss = (mode == 2) ? subbasin.getLossRate2() : subbasin.getLossRate();
        // For another loss method basin stays null: the panel is still built, but with empty,
        // disabled fields, and apply writes nothing.
        basin = (loss instanceof BasinContext) ? (BasinContext) loss : null;
        buildComponents();
        if (basin != null) {
            lossListener = new BasinListener5(this, this, basin);
        }
        // Created even when basin is null, unlike the loss listener.
        gageListener = new GageListener(this, this, ProjectDataRegistry.getGageData());
    }

    @Override
    public boolean needsSave(NodeType nodeType) {
        // Edits count only for the basin node; any other node type reports nothing to save.
        if (!nodeType.equals(NodeType.BASIN)) {
            return false;
        }
        // True when any one of the nine editors reports a change, including the beta zero field,
        // which is never added to the form here.
        return initialContentField.isModified() || residualContentField.isModified()
            || saturatedContentField.isModified() || bubblingPressureField.isModified()
            || poreDistributionField.isModified() || saturatedConductivityField.isModified()
            || imperviousField.isModified() || gageComboBox.isModified() || betaZeroField.isModified();
    }

    /**
     * Writes the values to the loss; a value the loss refuses makes apply report failure and the
     * fields show the loss's values again.
     */
    @Override
    public boolean apply() {
        // With no Smith Parlange loss there is nothing to write, and apply reports success.
        if (basin == null) {
            return true;
        }
        // Setter results are summed, and apply succeeds only when the sum is 0. For example, a
        // single setter returning 1 makes status 1 and apply returns false.
        int status = 0;
        // All the setters run even after one of them fails, so the valid values are still stored.
        status += basin.setInitialContent(initialContentField.getText());
        status += basin.setResidualContent(residualContentField.getText());
        status += basin.setSaturatedContent(saturatedContentField.getText());
        status += basin.setBubblingPressure(bubblingPressureField.getText());
        status += basin.setPoreDistribution(poreDistributionField.getText());
        status += basin.setSaturatedConductivity(saturatedConductivityField.getText());
        // The loss takes its percent impervious text through findIndex.
        status += basin.findIndex(imperviousField.getText());
        String gage = (String) gageComboBox.getSelectedItem();
        // Either no selection or the localized no-gage entry clears the loss's temperature gage.
        boolean noGage = gage == null || gage.equals(Messages.getText("SPG_No_TempGage_Name"));
        basin.setTemperatureGageName(noGage ? null : gage);
        // Beta zero is written only when a gage is selected; otherwise its text is ignored.
        if (!noGage) {
            status += basin.setBetaZero(betaZeroField.getText());
        }
        // reload only queues its updates, so the fields change after apply has already returned.
        reload();
        return status == 0;
    }

    @Override
    public void reload() {
        refreshInitialContent();
        refreshResidualContent();
        refreshSaturatedContent();
        refreshBubblingPressure();
        refreshPoreDistribution();
        refreshSaturatedConductivity();
        refreshBetaZero();
        refreshPercentImpervious();
        // Passing false reselects the gage without rebuilding the beta zero row.
        setGageSelection(false);
    }

    @Override
    public void dispose() {
        // The null checks also make a second call to dispose skip the detaching.
        if (lossListener != null) {
            lossListener.detach();
            lossListener = null;
        }
        if (gageListener != null) {
            gageListener.detach();
            gageListener = null;
        }
        basin = null;
        subbasin = null;
        // Tasks queued by resetLater test this flag when they run and then write nothing.
        disposed = true;
    }

    /** Initial content changed in the loss. */
    void refreshInitialContent() {
        // The text is read from the loss now, on the calling thread, and handed to a task that
        // runs later; a null basin gives an empty string.
        SwingUtilities.invokeLater(new SetDescriptionTask(this,
            basin == null ? "" : ScsLossPanel.text(basin.getInitialContent())));
    }

    /** Residual content changed in the loss. */
    void refreshResidualContent() {
        SwingUtilities.invokeLater(new SetNameTask22(this,
            basin == null ? "" : ScsLossPanel.text(basin.getResidualContent())));
    }

    /** Saturated content changed in the loss. */
    void refreshSaturatedContent() {
        SwingUtilities.invokeLater(new SetSourceTask(this,
            basin == null ? "" : ScsLossPanel.text(basin.getSaturatedContent())));
    }

    /** Bubbling pressure changed in the loss. */
    void refreshBubblingPressure() {
        // Bubbling pressure, saturated conductivity and percent impervious go through resetLater
        // rather than a dedicated task class.
        resetLater(bubblingPressureField, basin == null ? "" : ScsLossPanel.text(basin.getBubblingPressure()));
    }

    /** Pore size distribution changed in the loss. */
    void refreshPoreDistribution() {
        SwingUtilities.invokeLater(new SetUnitsTask(this,
            basin == null ? "" : ScsLossPanel.text(basin.getPoreDistribution())));
    }

    /** Saturated conductivity changed in the loss. */
    void refreshSaturatedConductivity() {
        resetLater(saturatedConductivityField,
            basin == null ? "" : ScsLossPanel.text(basin.getSaturatedConductivity()));
    }

    /** Beta zero changed in the loss. */
    void refreshBetaZero() {
        SwingUtilities.invokeLater(new SetNameTask2(this,
            basin == null ? "" : ScsLossPanel.text(basin.getBetaZero())));
    }

    /** Percent impervious changed in the loss. */
    void refreshPercentImpervious() {
        resetLater(imperviousField, basin == null ? "" : ScsLossPanel.text(basin.getPercentImperviousArea()));
    }

    /**
     * Selects the loss's temperature gage; with showRow also rebuilds the beta zero row.
     */
    void setGageSelection(boolean showRow) {
        // The gage name is read at queue time; it is null when there is no loss.
        SwingUtilities.invokeLater(new SelectGageTask2(this, basin == null ? null : basin.getTemperatureGage()));
        // invokeLater runs tasks in the order they were queued, so the row rebuild runs after the
        // selection task and sees the newly selected gage.
        if (showRow) {
            setGradeSelection(true);
        }
    }

    /**
     * Shows the beta zero row when a gage is selected and hides it otherwise, then relabels.
     */
    void setGradeSelection(boolean relabel) {
        // Without relabel, only the row's visibility is redone.
        SwingUtilities.invokeLater(new RefreshComponentsTask(this));
        if (relabel) {
            SwingUtilities.invokeLater(new UpdateLabelsTask(this));
        }
    }

    /** The project's temperature gages changed. */
    void refreshGageList() {
        SwingUtilities.invokeLater(new ReloadGageListTask(this));
    }

    /**
     * The disposed check runs when the lambda executes, not when it is queued, so a panel disposed
     * in between is left untouched.
     */
    private void resetLater(ValueField field, String text) {
        SwingUtilities.invokeLater(() -> {
            if (disposed) {
                return;
            }
            field.resetText(text);
        });
    }

    private ValueField createField(String text) {
        // Every value field gets the same minimal-block width.
        ValueField field = new ValueField(text, DataFormats.minimalBlock.getSize());
        // A field is editable only when there is a Smith Parlange loss, the loss reports itself
        // available and the basin model permits saving.
        field.setEnabled(basin != null && basin.isAvailable() && basinModel.savePermitted());
        return field;
    }

    private FormLabel createLabel(String key, String units) {
        // The label text is the key plus "_L" followed by the units in parentheses. For example,
        // key SPG_BubblingPressure with units mm gives the SPG_BubblingPressure_L text followed by
        // " (mm)".
        FormLabel label = new FormLabel(Messages.getText(key + "_L").concat(" (" + units + ")"));
        label.setToolTipText(Messages.getText(key + "_TT"));
        return label;
    }

    private void buildComponents() {
        // none guards every read from basin below, giving empty units and empty text.
        boolean none = basin == null;
        JLabel nameTitle = createNameTitle();
        nameLabel = createBoldLabel(subbasin.getName());

        FormLabel initialContentLabel = createLabel("SPG_InitialContent",
            none ? "" : basin.getInitialContent().getUnits());
        initialContentField = createField(none ? "" : ScsLossPanel.text(basin.getInitialContent()));
        FormLabel residualContentLabel = createLabel("SPG_ResidualContent",
            none ? "" : basin.getResidualContent().getUnits());
        residualContentField = createField(none ? "" : ScsLossPanel.text(basin.getResidualContent()));
        FormLabel saturatedContentLabel = createLabel("SPG_SaturatedContent",
            none ? "" : basin.getSaturatedContent().getUnits());
        saturatedContentField = createField(none ? "" : ScsLossPanel.text(basin.getSaturatedContent()));
        bubblingPressureLabel = createLabel("SPG_BubblingPressure",
            none ? "" : basin.getBubblingPressure().getUnits());
        bubblingPressureField = createField(none ? "" : ScsLossPanel.text(basin.getBubblingPressure()));
        FormLabel poreDistributionLabel = createLabel("SPG_PoreDistribution",
            none ? "" : basin.getPoreDistribution().getUnits());
        poreDistributionField = createField(none ? "" : ScsLossPanel.text(basin.getPoreDistribution()));
        saturatedConductivityLabel = createLabel("SPG_SaturatedConductivity",
            none ? "" : basin.getSaturatedConductivity().getUnits());
        saturatedConductivityField = createField(none ? "" : ScsLossPanel.text(basin.getSaturatedConductivity()));
        imperviousLabel = createLabel("SPG_Imperv", none ? "" : basin.getPercentImperviousArea().getUnits());
        imperviousField = createField(none ? "" : ScsLossPanel.text(basin.getPercentImperviousArea()));
        // The gage row has no units, so its label is built directly rather than with createLabel.
        FormLabel gageLabel = new FormLabel(Messages.getText("SPG_TempGage_L"));
        gageLabel.setToolTipText(Messages.getText("SPG_TempGage_TT"));
        gageComboBox = new ComboBox<>(DataFormats.mediumBlock.getSize());
        // When the user picks a gage, the beta zero row's visibility is redone without
        // relabelling.
        gageComboBox.addActionListener(e -> setGradeSelection(false));
        // The chooser button is kept in a field; the other rows get anonymous hidden buttons as
        // their filler third cells.
        gageChooserButton = createHiddenButton();
        // The beta zero label and field are built here but not added to the form.
        betaZeroLabel = createLabel("SPG_BetaZero", none ? "" : basin.getBetaZero().getUnits());
        betaZeroField = createField(none ? "" : ScsLossPanel.text(basin.getBetaZero()));

        // Nine fixed rows of three cells; RefreshComponentsTask appends the beta zero row after them.
        setLayout(createFormLayout(10));
        // Each row is a title or label, then a value, then a third cell.
        add(nameTitle);
        add(nameLabel);
        add(createHiddenButton());
        add(initialContentLabel);
        add(initialContentField);
        add(createHiddenButton());
        add(residualContentLabel);
        add(residualContentField);
        add(createHiddenButton());
        add(saturatedContentLabel);
        add(saturatedContentField);
        add(createHiddenButton());
        add(bubblingPressureLabel);
        add(bubblingPressureField);
        add(createHiddenButton());
        add(poreDistributionLabel);
        add(poreDistributionField);
        add(createHiddenButton());
        add(saturatedConductivityLabel);
        add(saturatedConductivityField);
        add(createHiddenButton());
        add(imperviousLabel);
        add(imperviousField);
        add(createHiddenButton());
        add(gageLabel);
        add(gageComboBox);
        add(gageChooserButton);

        // The gage list task is queued before the selection task and invokeLater keeps that order,
        // so the combo box already holds the gages when the selection is made.
        refreshGageList();
        setGageSelection(true);
    }
}
