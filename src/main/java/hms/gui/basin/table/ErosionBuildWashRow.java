/*
 * Editable table row for one subbasin's build-up/wash-off sediment parameters. Each value is held
 * as the text of the model value so the table can show and edit it freely. Setters fire property
 * changes, and is...Changed compares the text with the model to flag edited cells. dispose pushes
 * all values back into the BuildUpWashOff, clearing any the model rejects. Three listeners keep
 * the row in step with the model, subbasin name and gradation curves until refresh detaches them.
 */
package hms.gui.basin.table;

import hms.ParameterName;
import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.BasinEditorBase;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.sediment.BuildUpWashOff;
import hms.model.basin.sediment.SedimentAdapter;
import hms.model.data.PairedDataListener;
import hms.model.data.ProjectDataRegistry;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

public class ErosionBuildWashRow implements Disposable2, ElementView, AttributeSetter {

    private static final Logger LOGGER = Logger.getLogger(ErosionBuildWashRow.class.getName());
    /**
     * The model copied at construction; every is...Changed check and dispose read or write it
     * directly.
     */
    private final BuildUpWashOff basinData;

    /**
     * Package-visible so RowNameListener4 can replace it when the subbasin is renamed.
     */
    String name;
    /**
     * Shared with the listener classes, which fire name events through it.
     */
    final PropertyChangeSupport changeSupport;

    /**
     * Text copies of the model values, so a cell can hold input the model would reject until
     * dispose tries to apply it.
     */
    private String maximumSolids;
    private String halfBuildUpTime;
    private String initialTime;
    private String washOffCoefficient;
    private String curbDensity;
    private String sweepInterval;
    private String sweepPortion;
    private String sweepEfficiency;
    private String concentrationExponent;
    private String gradationCurveName;

    /**
     * These listeners are created in the constructor and all three are detached by refresh. One
     * handles parameter changes, one subbasin renames, and one gradation curve renames and
     * removals.
     */
    private final SedimentAdapter basinListener;
    private final BasinEditorBase nameListener;
    private final PairedDataListener gradationListener;

    public ErosionBuildWashRow(BuildUpWashOff basinData) {
        this.basinData = basinData;

        this.name = basinData.getBasin().getName();
        this.changeSupport = new PropertyChangeSupport(this);
        // These copies set the baseline; later external changes arrive through basinListener and
        // go through the setters.
        this.maximumSolids = basinData.getMaximumSolids().toString();
        this.halfBuildUpTime = basinData.getHalfBuildUpTime().toString();
        this.initialTime = basinData.getInitialTime().toString();
        this.washOffCoefficient = basinData.getWashOffCoefficient().toString();
        this.curbDensity = basinData.getCurbDensity().toString();
        this.sweepInterval = basinData.getSweepInterval().toString();
        // The sweep portion cell mirrors the model's sweep percent value.
        this.sweepPortion = basinData.getSweepPercent().toString();
        this.sweepEfficiency = basinData.getSweepEfficiency().toString();
        this.concentrationExponent = basinData.getConcentrationExponent().toString();
        // Only the curve's name is kept; dispose later renames the curve object the model holds at
        // that time.
        this.gradationCurveName = basinData.getGradationCurve().getName();
        // Each listener receives this row and writes back into its fields or setters.
        basinListener = new ErosionBuildWashRowListener(this, basinData);
        this.nameListener = new RowNameListener4(this, basinData.getBasin());
        this.gradationListener = new GradationCurveListener(this, ProjectDataRegistry.getPairedDataContainer());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public BasinInfo getId() {
        // The id is built from the current display name, so it follows renames applied by
        // RowNameListener4.
        return BasinLookup.of(name);
    }

    public String getMaximumSolids() {
        return maximumSolids;
    }

    /**
     * Each setter replaces the text and fires an event under the property name.
     * PropertyChangeSupport skips the event when the old and new values are equal and non-null.
     */
    public void setMaximumSolids(String newValue) {
        String oldValue = maximumSolids;
        this.maximumSolids = newValue;
        changeSupport.firePropertyChange("maximumSolids", oldValue, newValue);
    }

    public boolean isMaximumSolidsChanged() {
        // Each is...Changed check compares the cell text with the current toString of the model
        // value, so typing the original text back clears the modified flag.
        return !maximumSolids.equals(basinData.getMaximumSolids().toString());
    }

    public String getHalfBuildUpTime() {
        return halfBuildUpTime;
    }

    public void setHalfBuildUpTime(String newValue) {
        String oldValue = halfBuildUpTime;
        this.halfBuildUpTime = newValue;
        changeSupport.firePropertyChange("halfBuildUpTime", oldValue, newValue);
    }

    public boolean isHalfBuildUpTimeChanged() {
        return !halfBuildUpTime.equals(basinData.getHalfBuildUpTime().toString());
    }

    public String getInitialTime() {
        return initialTime;
    }

    public void setInitialTime(String newValue) {
        String oldValue = initialTime;
        this.initialTime = newValue;
        changeSupport.firePropertyChange("initialTime", oldValue, newValue);
    }

    public boolean isInitialTimeChanged() {
        return !initialTime.equals(basinData.getInitialTime().toString());
    }

    public String getWashOffCoefficient() {
        return washOffCoefficient;
    }

    public void setWashOffCoefficient(String newValue) {
        String oldValue = washOffCoefficient;
        this.washOffCoefficient = newValue;
        changeSupport.firePropertyChange("washOffCoefficient", oldValue, newValue);
    }

    public boolean isWashOffCoefficientChanged() {
        return !washOffCoefficient.equals(basinData.getWashOffCoefficient().toString());
    }

    public String getCurbDensity() {
        return curbDensity;
    }

    public void setCurbDensity(String newValue) {
        String oldValue = curbDensity;
        this.curbDensity = newValue;
        changeSupport.firePropertyChange("curbDensity", oldValue, newValue);
    }

    public boolean isCurbDensityChanged() {
        return !curbDensity.equals(basinData.getCurbDensity().toString());
    }

    public String getSweepInterval() {
        return sweepInterval;
    }

    public void setSweepInterval(String newValue) {
        String oldValue = sweepInterval;
        this.sweepInterval = newValue;
        changeSupport.firePropertyChange("sweepInterval", oldValue, newValue);
    }

    public boolean isSweepIntervalChanged() {
        return !sweepInterval.equals(basinData.getSweepInterval().toString());
    }

    public String getSweepPortion() {
        return sweepPortion;
    }

    public void setSweepPortion(String newValue) {
        String oldValue = sweepPortion;
        this.sweepPortion = newValue;
        changeSupport.firePropertyChange("sweepPortion", oldValue, newValue);
    }

    public boolean isSweepPortionChanged() {
        // Compares against getSweepPercent, the model counterpart of the sweep portion cell.
        return !sweepPortion.equals(basinData.getSweepPercent().toString());
    }

    public String getSweepEfficiency() {
        return sweepEfficiency;
    }

    public void setSweepEfficiency(String newValue) {
        String oldValue = sweepEfficiency;
        this.sweepEfficiency = newValue;
        changeSupport.firePropertyChange("sweepEfficiency", oldValue, newValue);
    }

    public boolean isSweepEfficiencyChanged() {
        return !sweepEfficiency.equals(basinData.getSweepEfficiency().toString());
    }

    public String getConcentrationExponent() {
        return concentrationExponent;
    }

    public void setConcentrationExponent(String newValue) {
        String oldValue = concentrationExponent;
        this.concentrationExponent = newValue;
        changeSupport.firePropertyChange("concentrationExponent", oldValue, newValue);
    }

    public boolean isConcentrationExponentChanged() {
        return !concentrationExponent.equals(basinData.getConcentrationExponent().toString());
    }

    public String getGradationCurveName() {
        return gradationCurveName;
    }

    public void setGradationCurveName(String newValue) {
        String oldValue = gradationCurveName;
        this.gradationCurveName = newValue;
        changeSupport.firePropertyChange("gradationCurveName", oldValue, newValue);
    }

    public boolean isGradationCurveNameChanged() {
        // Compares with the name of whatever gradation curve object the model currently returns.
        return !gradationCurveName.equals(basinData.getGradationCurve().getName());
    }

    /**
     * Values are applied in field order, and any nonzero return from a model setter counts as a
     * rejection. Clearing goes through the row setter, so listeners receive an event with the
     * empty string.
     */
    @Override
    public void dispose() {
        // Push the edited values to the model; a rejected value clears its cell
        if (basinData.setMaximumSolids(maximumSolids) != 0) {
            setMaximumSolids("");
        }
        if (basinData.setHalfBuildUpTime(halfBuildUpTime) != 0) {
            setHalfBuildUpTime("");
        }
        if (basinData.setInitialTime(initialTime) != 0) {
            setInitialTime("");
        }
        if (basinData.setWashOffCoefficient(washOffCoefficient) != 0) {
            setWashOffCoefficient("");
        }
        if (basinData.setCurbDensity(curbDensity) != 0) {
            setCurbDensity("");
        }
        if (basinData.setSweepInterval(sweepInterval) != 0) {
            setSweepInterval("");
        }
        if (basinData.setSweepPercent(sweepPortion) != 0) {
            setSweepPortion("");
        }
        if (basinData.setSweepEfficiency(sweepEfficiency) != 0) {
            setSweepEfficiency("");
        }
        if (basinData.setConcentrationExponent(concentrationExponent) != 0) {
            setConcentrationExponent("");
        }
        // The gradation curve is applied by renaming the curve object the model holds, using the
        // same nonzero rejection check.
        if (basinData.getGradationCurve().setName(gradationCurveName) != 0) {
            setGradationCurveName("");
        }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void refresh() {
        // Detaching stops the model, the subbasin and the paired data container from calling back
        // into this row.
        basinListener.detach();
        nameListener.detach();
        gradationListener.detach();
    }

    /**
     * Maps a ParameterName string to its setter; for example, SWEEP_PORTION.toString() goes to
     * setSweepPortion. These eight names match the ones listed by
     * ErosionBuildWashTableModel.getColumnNames.
     */
    @Override
    public void setAttribute(String attributeName, String value) {
        if (attributeName.equals(ParameterName.MAXIMUM_SOLIDS.toString())) {
            setMaximumSolids(value);
        } else if (attributeName.equals(ParameterName.HALF_BUILD_UP_TIME.toString())) {
            setHalfBuildUpTime(value);
        } else if (attributeName.equals(ParameterName.INITIAL_TIME.toString())) {
            setInitialTime(value);
        } else if (attributeName.equals(ParameterName.WASH_OFF_COEFFICIENT.toString())) {
            setWashOffCoefficient(value);
        } else if (attributeName.equals(ParameterName.CURB_DENSITY.toString())) {
            setCurbDensity(value);
        } else if (attributeName.equals(ParameterName.SWEEP_INTERVAL.toString())) {
            setSweepInterval(value);
        } else if (attributeName.equals(ParameterName.SWEEP_PORTION.toString())) {
            setSweepPortion(value);
        } else if (attributeName.equals(ParameterName.SWEEP_EFFICIENCY.toString())) {
            setSweepEfficiency(value);
        } else {
            // Any other name throws, including the concentration exponent and the gradation curve,
            // which have setters but no case here.
            throw new IllegalArgumentException("Invalid parameter = " + attributeName);
        }
    }
}
