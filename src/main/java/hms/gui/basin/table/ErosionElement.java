/*
 * Editable string copy of a long-term debris flow basin's parameters for a GUI table. The
 * constructor snapshots each parameter, then attaches three observers that push outside changes
 * into the setters: parameter edits, element renames, and gradation table removals and renames.
 * Each setter fires a PropertyChangeEvent, and each is...Changed method compares the held string
 * with the basin's current value. dispose writes everything back and blanks any field the basin
 * rejects, and refresh detaches the burn and name observers.
 */
package hms.gui.basin.table;

import hec.heclib.util.HecTime;

import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.BasinEditorBase;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.sediment.BurnParamObserver;
import hms.model.basin.sediment.UsgsLongTermDebrisFlow;
import hms.model.basin.sediment.UsgsParameter;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataListener;

import java.beans.PropertyChangeSupport;
import java.util.Objects;

public class ErosionElement implements Disposable2, ElementView, AttributeSetter {
    private final UsgsLongTermDebrisFlow basin;
    /**
     * name and changeSupport are package-private so BurnNameBinding can assign the name and fire
     * its event directly.
     */
    String name;
    final PropertyChangeSupport changeSupport;
    private String flowRateThreshold;
    private String watershedRelief;
    private String totalBurnArea;
    /**
     * Held as a HecTime rather than a string; setBurnDate changes this object in place, which lets
     * the field stay final.
     */
    private final HecTime burnDate;
    private String concentrationExponent,
            gradationCurveName;
    private final BurnParamObserver burnEditor;
    private final BasinEditorBase nameEditor;
    private final PairedDataListener diameterEditor;

    public ErosionElement(UsgsLongTermDebrisFlow ltetBasin) {
        basin = ltetBasin;
        name = basin.getElement().getName();
        changeSupport = new PropertyChangeSupport(this);

        flowRateThreshold = basin.getFlowRateThreshold().toString();
        watershedRelief = basin.getRelief().toString();
        totalBurnArea = basin.getTotalBurnArea().toString();
        burnDate = basin.getBurnDate();
        concentrationExponent = basin.getConcentrationExponent().toString();
        gradationCurveName = basin.getGradationCurve().getName();

        // The observers receive this element before construction finishes, so every value field
        // they may set is already assigned above.
        burnEditor = new BurnEventAdapter(this, basin);
        nameEditor = new BurnNameBinding(this, basin.getElement());
        diameterEditor = new DiameterTableListener3(this, DataStore.getPairedDataContainer());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public BasinInfo getId() {
        // The lookup uses the current name, so it follows renames applied by BurnNameBinding.
        return BasinLookup.of(name);
    }

    String getFlowRateThreshold() {
        return flowRateThreshold;
    }

    void setFlowRateThreshold(String flowRateThreshold) {
        String old = this.flowRateThreshold;
        this.flowRateThreshold = flowRateThreshold;
        changeSupport.firePropertyChange("flowRateThreshold",
                old, flowRateThreshold);
    }

    /**
     * Queries if the  model flowRateThreshold is different from the GUI model
     *
     * @return - True if different, False if the same
     */
    boolean isFlowRateThresholdChanged() {
        return !flowRateThreshold.equals(basin.getFlowRateThreshold().toString());
    }

    String getWatershedRelief() {
        return watershedRelief;
    }

    void setWatershedRelief(String watershedRelief) {
        String old = this.watershedRelief;
        this.watershedRelief = watershedRelief;
        changeSupport.firePropertyChange("watershedRelief",
                old, watershedRelief);
    }

    boolean isWatershedReliefChanged() {
        return !watershedRelief.equals(basin.getRelief().toString());
    }

    String getTotalBurnArea() {
        return totalBurnArea;
    }

    void setTotalBurnArea(String totalBurnArea) {
        String old = this.totalBurnArea;
        this.totalBurnArea = totalBurnArea;
        changeSupport.firePropertyChange("TotalBurnArea", old, totalBurnArea);
    }

    boolean isTotalBurnAreaChanged() {
        return !totalBurnArea.equals(basin.getTotalBurnArea().toString());
    }

    /**
     * Get the burn date as a formatted date string.
     *
     * @return - Formatted burn date
     */
    String getBurnDate() {
        return DataUtil.formatDate(burnDate);
    }

    void setBurnDate(String dateStr) {
        // An empty string is ignored. Because dispose clears a rejected date with setBurnDate(""),
        // that failure path leaves the date and listeners unchanged.
        if (dateStr.isEmpty()) {
            return;
        }
        String old = burnDate.toString();
        // Parses into a copy first so a same-day value can be detected without touching burnDate.
        // For example, if dateStr names the day burnDate already holds, julian() matches and no
        // event fires.
        HecTime test = new HecTime(burnDate);
        test.set(dateStr);
        if (burnDate.julian() == test.julian())
            return;
        burnDate.set(dateStr);
        burnDate.setTime("1200"); // model timestamp (midday)
        // The event carries the old HecTime string and the new input string, so the two values may
        // be in different formats.
        changeSupport.firePropertyChange("burnDate", old, dateStr);
    }

    boolean isBurnDateChanged() {
        // Both sides go through DataUtil.formatDate, so only the formatted date decides the
        // result.
        String elementDate = DataUtil.formatDate(basin.getBurnDate());
        return !Objects.equals(getBurnDate(), elementDate);
    }

    String getConcentrationExponent() {
        return concentrationExponent;
    }

    void setConcentrationExponent(String concentrationExponent) {
        String old = this.concentrationExponent;
        this.concentrationExponent = concentrationExponent;
        changeSupport.firePropertyChange("concentrationExponent",
                old, concentrationExponent);
    }

    boolean isConcentrationExponentChanged() {
        return !concentrationExponent.equals(basin.getConcentrationExponent().toString());
    }

    String getGradationCurveName() {
        return gradationCurveName;
    }

    void setGradationCurveName(String gradationCurveName) {
        String old = this.gradationCurveName;
        this.gradationCurveName = gradationCurveName;
        changeSupport.firePropertyChange("gradationCurveName",
                old, gradationCurveName);
    }

    boolean isGradationCurveNameChanged() {
        return !gradationCurveName.equals(basin.getGradationCurve().getName());
    }

    /**
     * Writes each held value to the basin in turn. A nonzero return marks a rejected value, and
     * the matching field is then blanked through its setter so listeners see it cleared.
     */
    @Override
    public void dispose() {

        if (basin.setFlowRateThreshold(flowRateThreshold) != 0) {
            setFlowRateThreshold("");
        }
        if (basin.setRelief(watershedRelief) != 0) {
            setWatershedRelief("");
        }
        if (basin.setTotalBurnArea(totalBurnArea) != 0) {
            setTotalBurnArea("");
        }
        if (basin.setBurnDate(burnDate.toString()) != 0) {
            setBurnDate("");
        }
        if (basin.setConcentrationExponent(concentrationExponent) != 0) {
            setConcentrationExponent("");
        }
        // The name is written through setName on the basin's current gradation curve object.
        if (basin.getGradationCurve().setName(gradationCurveName) != 0) {
            setGradationCurveName("");
        }
    }

    @Override
    public void addPropertyChangeListener(java.beans.PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(java.beans.PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Detaches the burn and name observers; the diameter listener is refreshed instead of
     * detached.
     */
    @Override
    public void refresh() {
        burnEditor.detach();
        nameEditor.detach();
        diameterEditor.refresh();
    }

    /**
     * Only the relief and total burn area can be set by attribute label; any other label throws
     * IllegalArgumentException.
     */
    @Override
    public void setAttribute(String attribute, String value) {
        if (attribute.equals(UsgsParameter.RELIEF.toString())) {
            setWatershedRelief(value);
        } else if (attribute.equals(UsgsParameter.TOTAL_BURN_AREA.toString())) {
            setTotalBurnArea(value);
        } else
            throw new IllegalArgumentException("Invalid parameter = " + attribute);
    }
}
