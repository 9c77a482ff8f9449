/*
 * Edits the build-up / wash-off erosion of one subbasin. Nine numeric rows are bound through
 * ParameterRows to the erosion model, and a combo names the gradation curve from the
 * diameter-percent paired data tables. Without a BuildUpWashOff erosion method, no rows are built
 * and every control is disabled. apply writes the rows and the curve name, then queues a reload
 * that resets both from the model and clears their modified state.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.sediment.BuildUpWashOff;
import hms.model.data.PairedDataType;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Editor of a subbasin's build-up / wash-off erosion: maximum solids, half build-up time,
 * initial build-up time, wash-off coefficient and exponent, curb density and the street
 * sweeping interval, area percent and efficiency, and the gradation curve of the eroded sediment.
 */
public class BuildupWashoffPanel extends BasinPanel3 {

    protected BuildUpWashOff erosion;

    protected JLabel elementNameLabel;
    protected ParameterRows rows;
    protected ComboBox<String> gradeCurveBox;

    public BuildupWashoffPanel(Subbasin subbasin, BasinModel2 basinModel) {
        super(subbasin, basinModel);
        if (subbasin.getErosion() instanceof BuildUpWashOff) {
            erosion = (BuildUpWashOff) subbasin.getErosion();
        }
        buildUi();
    }

    @Override
    public boolean needsSave(NodeType nodeType) {
        return nodeType.equals(NodeType.BASIN) && (rows.isModified() || gradeCurveBox.isModified());
    }

    @Override
    public boolean apply() {
        int status = rows.apply();
        String grade = (String) gradeCurveBox.getSelectedItem();
        if (erosion != null) {
            // No selection, or the none entry, is stored as an empty curve name; selectGradeCurve
            // maps an empty or null name back to the none entry, so the two round-trip.
            erosion.getGradationCurve().setCurveName(grade == null || ComboBox.NONE_LABEL.equals(grade) ? "" : grade);
        }
        reload();
        // True only when rows.apply returned 0; the curve name is written regardless of that
        // status.
        return status == 0;
    }

    @Override
    public void reload() {
        SwingUtilities.invokeLater(() -> {
            if (!disposed) {
                rows.reload();
                selectGradeCurve();
            }
        });
    }

    private void selectGradeCurve() {
        // With no erosion model the name is empty, which selects the none entry.
        String name = erosion == null ? "" : erosion.getGradationCurve().getCurveName();
        String item = name == null || name.isEmpty() ? ComboBox.NONE_LABEL : name;
        gradeCurveBox.setSelectedItem(item);
        // Setting the original value to the shown item makes the combo report no change until the
        // user picks another curve.
        gradeCurveBox.setOriginalValue(item);
    }

    @Override
    public void updateName(String aName) {
        setNameLater(aName);
    }

    @Override
    public void dispose() {
        super.dispose();
        erosion = null;
        disposed = true;
    }

    @Override
    public void buildUi() {
        super.buildUi();
        JLabel nameTitle = createNameTitle();
        elementNameLabel = createBoldLabel(basin.getName());

        rows = new ParameterRows();
        BuildUpWashOff e = erosion;
        if (e != null) {
            rows.add("EBW_MaxSolids", e::getMaximumSolids, e::setMaximumSolids);
            rows.add("EBW_HalfBuildUp", e::getHalfBuildUpTime, e::setHalfBuildUpTime);
            rows.add("EBW_InitialTime", e::getInitialTime, e::setInitialTime);
            rows.add("EBW_WashOffCoefficient", e::getWashOffCoefficient, e::setWashOffCoefficient);
            // The model hands its concentration exponent out through computeDefault.
            rows.add("EBW_WashOffExponent", e::computeDefault, e::setConcentrationExponent);
            rows.add("EBW_CurbDensity", e::getCurbDensity, e::setCurbDensity);
            rows.add("EBW_SweepInterval", e::getSweepInterval, e::setSweepInterval);
            rows.add("EBW_SweepPercent", e::getSweepPercent, e::setSweepPercent);
            rows.add("EBW_SweepEfficiency", e::getSweepEfficiency, e::setSweepEfficiency);
        }
        // Editable only with a build-up / wash-off model and an element that permits saving; the
        // curve combo below follows the same rule.
        rows.setEnabled(e != null && element.savePermitted());
        FormLabel gradeCurveLabel = new FormLabel(Messages.getText("EMU_GradeCurve_L"), false);
        gradeCurveLabel.setToolTipText(Messages.getText("EMU_GradeCurve_TT"));
        gradeCurveBox = ModifiedPulsPanel.tableBox(PairedDataType.DIAMETER_PERCENT_TABLE);
        // Called directly rather than through reload, so the combo has its selection and original
        // value before it is added to the form.
        selectGradeCurve();
        gradeCurveBox.setEnabled(e != null && element.savePermitted());

        // The name row, element name row and curve row plus nine parameter rows make 12 rows of
        // three components each.
        setLayout(createFormLayout(3 + rows.size()));
        add(nameLabel);
        add(nameValueLabel);
        add(nameButton);
        add(nameTitle);
        add(elementNameLabel);
        add(createHiddenButton());
        rows.addTo(this, this);
        add(gradeCurveLabel);
        add(gradeCurveBox);
        add(createHiddenButton());
    }
}
