/*
 * Holds one subbasin's layered Green-Ampt loss parameters as sixteen strings for a table row,
 * first read from the LayeredGreenAmpt model. Edits come in by label through setAttribute or
 * through the typed setters. Each setter fires a property change named after its field, and each
 * is...Changed method compares the stored text with the model's current toString.
 * LayerParameterBridge, created last, sends model-side changes back through the same setters.
 * dispose offers every string to the model and blanks any that the model answers with a nonzero
 * code, while refresh only detaches the bridge.
 */
package hms.gui.basin.table;

import static hms.model.basin.loss.LayeredGreenAmptParameter.*;

import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.loss.LayeredGreenAmpt;
import hms.model.basin.loss.LossRateListener;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class LayeredGreenAmptRow implements Disposable2, ElementView, AttributeSetter {

    /**
     * Supplies the starting values, the reference text for the is...Changed checks and the parse
     * calls in dispose.
     */
    private final LayeredGreenAmpt model;
    /**
     * Read from the model's element once; getName and getId use this copy from then on.
     */
    private final String subbasinName;
    /**
     * Fires events with this row as the source bean.
     */
    private final PropertyChangeSupport changeSupport;
    /**
     * The LayerParameterBridge built in the constructor; refresh calls detach on it.
     */
    private final LossRateListener listener;

    /**
     * The fields hold display text and are compared as strings, so "1" and "1.0" count as
     * different values even if they parse to the same number.
     */
    private String initialContent1;
    private String initialContent2;
    private String hydraulicConductivity;
    private String maximumSeepageRate;
    private String maximumPercolationRate;
    private String wettingFrontSuction;
    private String minimumDryDuration;
    private String percentImperviousArea;
    private String thickness1;
    private String saturatedContent1;
    private String fieldCapacity1;
    private String wiltingPoint1;
    private String thickness2;
    private String saturatedContent2;
    private String fieldCapacity2;
    private String wiltingPoint2;

    /**
     * Fields are assigned directly here, so no property events fire during construction. The
     * bridge is created only after every field holds the model's text, so its callbacks never find
     * an unset field.
     */
    public LayeredGreenAmptRow(LayeredGreenAmpt model) {
        this.model = model;
        this.subbasinName = model.getElement().getName();
        changeSupport = new PropertyChangeSupport(this);
        initialContent1 = model.getLayer1InitialValue().toString();
        initialContent2 = model.getLayer2InitialValue().toString();
        hydraulicConductivity = model.getHydraulicConductivityValue().toString();
        maximumSeepageRate = model.getMaxSeepageValue().toString();
        maximumPercolationRate = model.getMaxPercolationValue().toString();
        wettingFrontSuction = model.getWettingFrontSuctionValue().toString();
        minimumDryDuration = model.getMinDryDurationValue().toString();
        percentImperviousArea = model.getPercentImperviousValue().toString();
        thickness1 = model.getLayer1ThicknessValue().toString();
        saturatedContent1 = model.getLayer1SaturatedValue().toString();
        fieldCapacity1 = model.getLayer1FieldCapacityValue().toString();
        wiltingPoint1 = model.getLayer1WiltingValue().toString();
        thickness2 = model.getLayer2ThicknessValue().toString();
        saturatedContent2 = model.getLayer2SaturatedValue().toString();
        fieldCapacity2 = model.getLayer2FieldCapacityValue().toString();
        wiltingPoint2 = model.getLayer2WiltingValue().toString();
        this.listener = new LayerParameterBridge(this,model);
    }

    @Override
    public void setAttribute(String parameter, String prettyValue) {
        // Matching is an exact, case-sensitive equals against each parameter's getLabel(false). A
        // null parameter throws NullPointerException at the first test, and any label that matches
        // none of the sixteen throws IllegalArgumentException.
        if (parameter.equals(LAYER_1_INITIAL_CONTENT.getLabel(false))) {
            setInitialContent1(prettyValue);
        }
        else if(parameter.equals(LAYER_2_INITIAL_CONTENT.getLabel(false))){
            setInitialContent2(prettyValue);
        }
        else if(parameter.equals(HYDRAULIC_CONDUCTIVITY.getLabel(false))){
            setHydraulicConductivity(prettyValue);
        }
        else if(parameter.equals(MAX_SEEPAGE.getLabel(false))){
            setMaximumSeepageRate(prettyValue);
        }
        else if(parameter.equals(MAX_PERCOLATION.getLabel(false))){
            setMaximumPercolationRate(prettyValue);
        }
        else if(parameter.equals(WETTING_FRONT_SUCTION.getLabel(false))){
            setWettingFrontSuction(prettyValue);
        }
        else if(parameter.equals(MIN_DRY_DURATION.getLabel(false))){
            setMinimumDryDuration(prettyValue);
        }
        else if(parameter.equals(PERCENT_IMPERVIOUS.getLabel(false))){
            setPercentImperviousArea(prettyValue);
        }
        else if(parameter.equals(LAYER_1_THICKNESS.getLabel(false))){
            setThickness1(prettyValue);
        }
        else if(parameter.equals(LAYER_1_SATURATED_CONTENT.getLabel(false))){
            setSaturatedContent1(prettyValue);
        }
        else if(parameter.equals(LAYER_1_FIELD_CAPACITY.getLabel(false))){
            setFieldCapacity1(prettyValue);
        }
        else if(parameter.equals(LAYER_1_WILTING_POINT.getLabel(false))){
            setWiltingPoint1(prettyValue);
        }
        else if(parameter.equals(LAYER_2_THICKNESS.getLabel(false))){
            setThickness2(prettyValue);
        }
        else if(parameter.equals(LAYER_2_SATURATED_CONTENT.getLabel(false))){
            setSaturatedContent2(prettyValue);
        }
        else if(parameter.equals(LAYER_2_FIELD_CAPACITY.getLabel(false))){
            setFieldCapacity2(prettyValue);
        }
        else if(parameter.equals(LAYER_2_WILTING_POINT.getLabel(false))){
            setWiltingPoint2(prettyValue);
        }
        else{
            throw new IllegalArgumentException("Invalid parameter = " + parameter);
        }
    }

    @Override
    public String getName() {
        return subbasinName;
    }

    @Override
    public BasinInfo getId() {
        // The id is looked up from the stored name on every call rather than cached.
        return BasinLookup.of(subbasinName);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void dispose() {
        // Each string goes to its model method independently, and any nonzero return sets that
        // field to "". For example, if parseMaxSeepage returns nonzero for "abc", the field
        // becomes "" and listeners get a maximumSeepageRate event from "abc" to "". A failure in
        // one field does not stop the checks on the others.
        if (0 != model.parseLayer1InitialContent(initialContent1)){
            setInitialContent1("");
        }
        if (0 != model.parseLayer2InitialContent(initialContent2)){
            setInitialContent2("");
        }
        if (0 != model.parseHydraulicConductivity(hydraulicConductivity)){
            setHydraulicConductivity("");
        }
        if (0 != model.parseMaxSeepage(maximumSeepageRate)){
            setMaximumSeepageRate("");
        }
        if (0 != model.parseMaxPercolation(maximumPercolationRate)){
            setMaximumPercolationRate("");
        }
        if (0 != model.parseWettingFrontSuction(wettingFrontSuction)){
            setWettingFrontSuction("");
        }
        if (0 != model.parseMinDryDuration(minimumDryDuration)){
            setMinimumDryDuration("");
        }
        // Percent impervious goes through setImperviousPercent instead of a parse method, but the
        // nonzero rule is the same.
        if (0 != model.setImperviousPercent(percentImperviousArea)){
            setPercentImperviousArea("");
        }

        if (0 != model.parseLayer1Thickness(thickness1)){
            setThickness1("");
        }
        if (0 != model.parseLayer1SaturatedContent(saturatedContent1)){
            setSaturatedContent1("");
        }
        if (0 != model.parseLayer1FieldCapacity(fieldCapacity1)){
            setFieldCapacity1("");
        }
        if (0 != model.parseLayer1Wilting(wiltingPoint1)){
            setWiltingPoint1("");
        }

        if (0 != model.parseLayer2Thickness(thickness2)){
            setThickness2("");
        }
        if (0 != model.parseLayer2SaturatedContent(saturatedContent2)){
            setSaturatedContent2("");
        }
        if (0 != model.parseLayer2FieldCapacity(fieldCapacity2)){
            setFieldCapacity2("");
        }
        if (0 != model.parseLayer2Wilting(wiltingPoint2)){
            setWiltingPoint2("");
        }
    }

    @Override
    public void refresh() {
        // Values are not reloaded here; the only effect is the detach call on the bridge.
        listener.detach();
    }

    public String getInitialContent1() {
        return initialContent1;
    }

    public void setInitialContent1(String initialContent1) {
        String oldValue = this.initialContent1;
        this.initialContent1 = initialContent1;
        // PropertyChangeSupport fires nothing when the old and new values are equal and non-null,
        // so writing the same text again sends no event.
        changeSupport.firePropertyChange("initialContent1", oldValue, initialContent1);
    }

    boolean isInitialContent1Changed() {
        // After dispose blanks this field to "", it reads as changed unless the model's own text
        // is also "". A null field would throw NullPointerException here.
        return !initialContent1.equals(model.getLayer1InitialValue().toString());
    }

    public String getInitialContent2() {
        return initialContent2;
    }

    public void setInitialContent2(String initialContent2) {
        String oldValue = this.initialContent2;
        this.initialContent2 = initialContent2;
        changeSupport.firePropertyChange("initialContent2", oldValue, initialContent2);
    }

    boolean isInitialContent2Changed() {
        return !initialContent2.equals(model.getLayer2InitialValue().toString());
    }

    public String getHydraulicConductivity() {
        return hydraulicConductivity;
    }

    public void setHydraulicConductivity(String hydraulicConductivity) {
        String oldValue = this.hydraulicConductivity;
        this.hydraulicConductivity = hydraulicConductivity;
        changeSupport.firePropertyChange("hydraulicConductivity", oldValue, hydraulicConductivity);
    }

    boolean isHydraulicConductivityChanged() {
        return !hydraulicConductivity.equals(model.getHydraulicConductivityValue().toString());
    }

    public String getMaximumSeepageRate() {
        return maximumSeepageRate;
    }

    public void setMaximumSeepageRate(String maximumSeepageRate) {
        String oldValue = this.maximumSeepageRate;
        this.maximumSeepageRate = maximumSeepageRate;
        changeSupport.firePropertyChange("maximumSeepageRate", oldValue, maximumSeepageRate);
    }

    boolean isMaximumSeepageRateChanged() {
        return !maximumSeepageRate.equals(model.getMaxSeepageValue().toString());
    }

    public String getMaximumPercolationRate() {
        return maximumPercolationRate;
    }

    public void setMaximumPercolationRate(String maximumPercolationRate) {
        String oldValue = this.maximumPercolationRate;
        this.maximumPercolationRate = maximumPercolationRate;
        changeSupport.firePropertyChange("maximumPercolationRate", oldValue, maximumPercolationRate);
    }

    boolean isMaximumPercolationRateChanged() {
        return !maximumPercolationRate.equals(model.getMaxPercolationValue().toString());
    }

    public String getWettingFrontSuction() {
        return wettingFrontSuction;
    }

    public void setWettingFrontSuction(String wettingFrontSuction) {
        String oldValue = this.wettingFrontSuction;
        this.wettingFrontSuction = wettingFrontSuction;
        changeSupport.firePropertyChange("wettingFrontSuction", oldValue, wettingFrontSuction);
    }

    boolean isWettingFrontSuctionChanged() {
        return !wettingFrontSuction.equals(model.getWettingFrontSuctionValue().toString());
    }

    public String getMinimumDryDuration() {
        return minimumDryDuration;
    }

    public void setMinimumDryDuration(String minimumDryDuration) {
        String oldValue = this.minimumDryDuration;
        this.minimumDryDuration = minimumDryDuration;
        changeSupport.firePropertyChange("minimumDryDuration", oldValue, minimumDryDuration);
    }

    boolean isMinimumDryDurationChanged() {
        return !minimumDryDuration.equals(model.getMinDryDurationValue().toString());
    }

    public String getPercentImperviousArea() {
        return percentImperviousArea;
    }

    /**
     * LayerParameterBridge.onPercentImperviousChanged also lands here, so listeners cannot tell a
     * model-side change from an edit.
     */
    public void setPercentImperviousArea(String percentImperviousArea) {
        String oldValue = this.percentImperviousArea;
        this.percentImperviousArea = percentImperviousArea;
        changeSupport.firePropertyChange("percentImperviousArea", oldValue, percentImperviousArea);
    }

    boolean isPercentImperviousAreaChanged() {
        return !percentImperviousArea.equals(model.getPercentImperviousValue().toString());
    }

    public String getThickness1() {
        return thickness1;
    }

    /**
     * The layer-one fields from here on follow the same pattern: store the text, then fire an
     * event named after the field.
     */
    public void setThickness1(String thickness1) {
        String oldValue = this.thickness1;
        this.thickness1 = thickness1;
        changeSupport.firePropertyChange("thickness1", oldValue, thickness1);
    }

    boolean isThickness1Changed() {
        return !thickness1.equals(model.getLayer1ThicknessValue().toString());
    }

    public String getSaturatedContent1() {
        return saturatedContent1;
    }

    public void setSaturatedContent1(String saturatedContent1) {
        String oldValue = this.saturatedContent1;
        this.saturatedContent1 = saturatedContent1;
        changeSupport.firePropertyChange("saturatedContent1", oldValue, saturatedContent1);
    }

    boolean isSaturatedContent1Changed() {
        return !saturatedContent1.equals(model.getLayer1SaturatedValue().toString());
    }

    public String getFieldCapacity1() {
        return fieldCapacity1;
    }

    public void setFieldCapacity1(String fieldCapacity1) {
        String oldValue = this.fieldCapacity1;
        this.fieldCapacity1 = fieldCapacity1;
        changeSupport.firePropertyChange("fieldCapacity1", oldValue, fieldCapacity1);
    }

    boolean isFieldCapacity1Changed() {
        return !fieldCapacity1.equals(model.getLayer1FieldCapacityValue().toString());
    }

    public String getWiltingPoint1() {
        return wiltingPoint1;
    }

    public void setWiltingPoint1(String wiltingPoint1) {
        String oldValue = this.wiltingPoint1;
        this.wiltingPoint1 = wiltingPoint1;
        changeSupport.firePropertyChange("wiltingPoint1", oldValue, wiltingPoint1);
    }

    boolean isWiltingPoint1Changed() {
        return !wiltingPoint1.equals(model.getLayer1WiltingValue().toString());
    }

    public String getThickness2() {
        return thickness2;
    }

    /**
     * The layer-two fields repeat the layer-one pattern with names ending in 2, which keeps them
     * distinct from the layer-one events.
     */
    public void setThickness2(String thickness2) {
        String oldValue = this.thickness2;
        this.thickness2 = thickness2;
        changeSupport.firePropertyChange("thickness2", oldValue, thickness2);
    }

    boolean isThickness2Changed() {
        return !thickness2.equals(model.getLayer2ThicknessValue().toString());
    }

    public String getSaturatedContent2() {
        return saturatedContent2;
    }

    public void setSaturatedContent2(String saturatedContent2) {
        String oldValue = this.saturatedContent2;
        this.saturatedContent2 = saturatedContent2;
        changeSupport.firePropertyChange("saturatedContent2", oldValue, saturatedContent2);
    }

    boolean isSaturatedContent2Changed() {
        return !saturatedContent2.equals(model.getLayer2SaturatedValue().toString());
    }

    public String getFieldCapacity2() {
        return fieldCapacity2;
    }

    public void setFieldCapacity2(String fieldCapacity2) {
        String oldValue = this.fieldCapacity2;
        this.fieldCapacity2 = fieldCapacity2;
        changeSupport.firePropertyChange("fieldCapacity2", oldValue, fieldCapacity2);
    }

    boolean isFieldCapacity2Changed() {
        return !fieldCapacity2.equals(model.getLayer2FieldCapacityValue().toString());
    }

    public String getWiltingPoint2() {
        return wiltingPoint2;
    }

    public void setWiltingPoint2(String wiltingPoint2) {
        String oldValue = this.wiltingPoint2;
        this.wiltingPoint2 = wiltingPoint2;
        changeSupport.firePropertyChange("wiltingPoint2", oldValue, wiltingPoint2);
    }

    boolean isWiltingPoint2Changed() {
        // Like the other checks, this compares against the model's current text, so a bridge
        // update to the model's value also clears the changed flag.
        return !wiltingPoint2.equals(model.getLayer2WiltingValue().toString());
    }
}
