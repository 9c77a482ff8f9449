/*
 * Holds one subbasin's erosion parameters as editable text for a table row. Each setter stores the
 * text and fires a property change, and each *Modified check compares the text with the model's
 * current value. dispose writes every field back to the LosAngelesDebrisFlow model and blanks any
 * field the model rejects. Three listeners built in the constructor keep the row in step with the
 * model. One follows model parameter changes, one follows renames of the element, and one follows
 * changes to gradation-curve paired data. The fire factor type decides which of the fire factor,
 * burn date and burn percent fields apply.
 */
package hms.gui.basin.table;

import hec.heclib.util.HecTime;

import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.BasinEditorBase;
import hms.model.basin.sediment.DispersionMethod;
import hms.model.basin.sediment.LosAngelesDebrisFlow;
import hms.model.basin.sediment.SedimentStepAdapter;
import hms.model.basin.sediment.ErosionParameter;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataListener;
import hms.model.data.ProjectDataRegistry;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

public class ErosionRow implements Disposable2, ElementView, AttributeSetter {

    private static final Logger LOG = Logger.getLogger(ErosionRow.class.getName());
    private final LosAngelesDebrisFlow basin;
    /**
     * Package-visible because ErosionRowNameListener writes the new name here directly on a
     * rename.
     */
    String name;
    /**
     * Package-visible so the name listener can fire the "name" event on the row's behalf.
     */
    final PropertyChangeSupport changeSupport;
    private String flowRateThreshold;
    private String transpositionFactor;
    private String reliefRatio;
    private String fireFactor;
    private String fireFactorType;
    /**
     * Kept as a HecTime rather than text, and setBurnDate changes this object in place.
     */
    private HecTime burnDate;
    private String burnPercent;
    private String concentrationExponent;
    private String gradationCurveName;

    private final SedimentStepAdapter basinListener;
    private final BasinEditorBase nameListener;
    private final PairedDataListener tableListener;

    /**
     * Each string field starts as the model's current value as text, so the string-based Modified
     * checks start out false. The listeners are created last, with this row as their owner.
     */
    public ErosionRow(LosAngelesDebrisFlow basin) {
        this.basin = basin;
        name = basin.getElement().getName();

        changeSupport = new PropertyChangeSupport(this);
        flowRateThreshold = basin.getFlowRateThreshold().toString();
        transpositionFactor =basin.getTranspositionFactor().toString();
        reliefRatio = basin.getReliefRatio().toString();
        burnDate = basin.getBurnDate();
        burnPercent = basin.getPercentBurn().toString();
        fireFactor = basin.getFireFactor().toString();
        fireFactorType = basin.getFireFactorType().toString();
        concentrationExponent = basin.getConcentrationExponent().toString();
        gradationCurveName = basin.getGradationCurve().getName();

        basinListener = new ErosionRowBasinListener(this, basin);
        nameListener = new ErosionRowNameListener(this, basin.getElement());
        tableListener = new ErosionRowTableListener(this, ProjectDataRegistry.getPairedDataContainer());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public BasinInfo getId() {
        // The id is looked up from the current name, so it follows renames applied by the name
        // listener.
        return BasinLookup.of(name);
    }

    public String getFlowRateThreshold() {
        return flowRateThreshold;
    }

    /**
     * Setters here store the text without checking it and fire old and new values.
     * PropertyChangeSupport drops the event when both are equal and non-null. Checking against the
     * model happens only in dispose.
     */
    public void setFlowRateThreshold(String newFlowRateThreshold) {
        String oldFlowRateThreshold = this.flowRateThreshold;
        this.flowRateThreshold = newFlowRateThreshold;
        changeSupport.firePropertyChange("flowRateThreshold",
                                         oldFlowRateThreshold,
                                         newFlowRateThreshold);
    }

    /**
     * The check compares text, so a value that reads the same but is typed differently counts as
     * modified. For example, "0.5" differs from a model value that prints as "0.50".
     */
    public boolean flowRateThresholdModified() {
        return !flowRateThreshold.equals(basin.getFlowRateThreshold().toString());
    }

    public String getTranspositionFactor() {
        return transpositionFactor;
    }

    public void setTranspositionFactor(String newTranspositionFactor) {
        String oldTranspositionFactor = this.transpositionFactor;
        this.transpositionFactor = newTranspositionFactor;
        changeSupport.firePropertyChange("transpositionFactor",
                                         oldTranspositionFactor,
                                         newTranspositionFactor);
    }

    public boolean transpositionFactorModified() {
        return !transpositionFactor.equals(basin.getTranspositionFactor().toString());
    }

    public String getReliefRatio() {
        return reliefRatio;
    }

    public void setReliefRatio(String newReliefRatio) {
        String oldReliefRatio = this.reliefRatio;
        this.reliefRatio = newReliefRatio;
        changeSupport.firePropertyChange("reliefRatio",
                                         oldReliefRatio,
                                         newReliefRatio);
    }

    public boolean reliefRatioModified() {
        return !reliefRatio.equals(basin.getReliefRatio().toString());
    }

    public String getFireFactor() {
        return fireFactor;
    }

    public void setFireFactor(String newFireFactor) {
        String oldFireFactor = this.fireFactor;
        this.fireFactor = newFireFactor;
        // The event name here is "FireFactor" with a capital F, so a listener filtering by
        // property name must use that spelling.
        changeSupport.firePropertyChange("FireFactor",
                                         oldFireFactor,
                                         newFireFactor);
    }

    public boolean fireFactorModified() {
        return !fireFactor.equals(basin.getFireFactor().toString());
    }

    public String getFireFactorType() {
        return fireFactorType;
    }

    public void setFireFactorType(String newFireFactorType) {
        String oldFireFactorType = this.fireFactorType;
        fireFactorType = newFireFactorType;

        // The field is written before the blanking, so the dependent fields fire their own events
        // first and the type event goes out last.
        DispersionMethod method = DispersionMethod.fromName(newFireFactorType);

        // if user specified, blank out the burn date/percent
        if (method.equals(DispersionMethod.USER_SPECIFIED)) {
            // setBurnDate returns at once on an empty string, so only the burn percent is cleared
            // here. getBurnDate already shows nothing unless the type is PAK_LEE.
            setBurnDate("");
            setBurnPercent("");
        }

        /// if pak lee, blank out fire factor
        if (method.equals(DispersionMethod.PAK_LEE)) {
            setFireFactor("");
        }

        changeSupport.firePropertyChange("fireFactorType",
                oldFireFactorType, newFireFactorType);
    }

    public boolean fireFactorTypeModified() {
        return !fireFactorType.equals(basin.getFireFactorType().toString());
    }

    /**
     * This matches ErosionTableModel, where column 6 is editable only for PAK_LEE. A date kept
     * under another type is shown as an empty string.
     */
    public String getBurnDate() {
        // only return a value if we are showing the date column
        if (fireFactorType.equals(DispersionMethod.PAK_LEE.toString())) {
            return DataUtil.formatDate(burnDate);
        } else {
            return "";
        }
    }

    public void setBurnDate(String value) {
        // An empty value is ignored, which is what the blanking calls in setFireFactorType and
        // dispose run into.
        if (value.isEmpty()) return;

        // The old value is taken as text because burnDate is changed in place below. Otherwise the
        // event would carry the updated object as both old and new.
        String oldBurnDate = burnDate.toString();

        // The text is parsed into a copy, so the stored date changes only when the day differs.
        // For example, the same day entered with another time gives equal julian values, and the
        // method returns without an event.
        HecTime checkBurnDate = new HecTime(burnDate);
        checkBurnDate.set(value);
        if (burnDate.julian() == checkBurnDate.julian()) return;

        burnDate.set(value);
        // Every stored burn date gets the time "1200" on its day.
        burnDate.setTime("1200");

        changeSupport.firePropertyChange("burnDate",
                                         oldBurnDate,
                                         burnDate);
    }

    public boolean burnDateModified() {
        // The cast makes the call resolve to equals(Object), comparing the row's date object with
        // the model's current one.
        return !((Object) burnDate).equals(basin.getBurnDate());
    }

    public String getBurnPercent() {
        return burnPercent;
    }

    public void setBurnPercent(String newBurnPercent) {
        String oldBurnPercent = this.burnPercent;
        this.burnPercent = newBurnPercent;
        changeSupport.firePropertyChange("burnPercent",
                                         oldBurnPercent,
                                         newBurnPercent);
    }

    public boolean burnPercentModified() {
        return !burnPercent.equals(basin.getPercentBurn().toString());
    }

    public String getConcentrationExponent() {
        return concentrationExponent;
    }

    public void setConcentrationExponent(String newConcentrationExponent) {
        String oldConcentrationExponent = concentrationExponent;
        concentrationExponent = newConcentrationExponent;
        changeSupport.firePropertyChange("concentrationExponent",
                                         oldConcentrationExponent,
                                         newConcentrationExponent);
    }

    public boolean concentrationExponentModified() {
        return !concentrationExponent.equals(basin.getConcentrationExponent().toString());
    }

    public String getGradationCurveName() {
        return gradationCurveName;
    }

    public void setGradationCurveName(String name) {
        String oldGradationCurveName = this.gradationCurveName;
        this.gradationCurveName = name;
        changeSupport.firePropertyChange("gradationCurveName",
                                         oldGradationCurveName,
                                         name);
    }

    public boolean gradationCurveNameModified() {
        return !gradationCurveName.equals(basin.getGradationCurve().getName());
    }

    @Override
    public void dispose() {
        // A nonzero return means the model rejected the text, and the row's field is then blanked.
        // The fire factor type is written before the fire factor, burn date and burn percent, the
        // three fields whose editability depends on it.
        if (basin.setFlowRateThreshold(flowRateThreshold) != 0) {
            setFlowRateThreshold("");
        }

        if (basin.setTranspositionFactor(transpositionFactor) != 0) {
            setTranspositionFactor("");
        }

        if (basin.setReliefRatio(reliefRatio)!= 0) {
            setReliefRatio("");
        }

        basin.setFireFactorType(DispersionMethod.fromName(fireFactorType));

        if (basin.setFireFactor(fireFactor) != 0) {
            setFireFactor("");
        }

        // Blanking here changes nothing, because setBurnDate ignores an empty value.
        if (basin.setBurnDate(burnDate.toString()) != 0) {
            setBurnDate("");
        }

        if (basin.setPercentBurn(burnPercent) != 0) {
            setBurnPercent("");
        }

        if (basin.setConcentrationExponent(concentrationExponent) != 0) {
            setConcentrationExponent("");
        }

        // The name is written through the gradation curve object the model returns, not through
        // the basin.
        if (basin.getGradationCurve().setName(gradationCurveName) != 0) {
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
        // The basin and name listeners are detached, while the paired-data listener is refreshed
        // instead.
        basinListener.detach();
        nameListener.detach();
        tableListener.refresh();
    }

    @Override
    public void setAttribute(String parameter, String value) {
        // Only the relief ratio and percent burn keys are accepted, the same two that
        // ErosionTableModel.getColumnNames returns. Any other key throws IllegalArgumentException.
        if (parameter.equals(ErosionParameter.RELIEF_RATIO.toString())) {
            setReliefRatio(value);
        } else if (parameter.equals(ErosionParameter.PERCENT_BURN.toString())) {
            setBurnPercent(value);
        } else {
            throw new IllegalArgumentException("Invalid parameter = " + parameter);
        }
    }
}
