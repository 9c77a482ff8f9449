/*
 * Holds the editable Green-Ampt loss values for one grid cell as display strings and tracks
 * whether each differs from the loss model. The constructor formats the six values from a
 * ParameterSet, and the setters normalize the text and fire property change events. The isXChanged
 * methods compare the stored text with the model's value for the same cell, and getDescriptor
 * parses the strings back into a new ParameterSet keyed by the cell. Initial content, saturated
 * content and moisture deficit are shown or hidden according to the model's current initial
 * method, which is read on each call.
 */
package hms.gui.basin.table;

import app.grid.GridCell;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.Descriptor;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.loss.GreenAmptParameter;
import hms.model.basin.loss.GriddedGreenAmptLoss;
import hms.model.basin.loss.InitialMethod;
import hms.db.ParameterSet;
import hms.util.NumberUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

/**
 * Each object related to each cell in Gridded Green Ampt Table
 */
public class GriddedGreenAmptRow implements ParameterValueSetter, ElementView, AttributeSetter {

    /** Model object */
    private final GriddedGreenAmptLoss basin;

    /**
     * Despite its name, this field holds the GridCell passed as set; the constructor's
     * ParameterSet argument is only read for the starting values and is not kept.
     */
    private final GridCell parameterSet;

    // fields for the different values
    private final PropertyChangeSupport changeSupport;
    /**
     * Each value is held as text and is converted back to a number only in getDescriptor.
     */
    private String initialContent;
    private String saturatedContent;
    private String moistureDeficit;
    private String wettingFrontSuction;
    private String hydraulicConductivity;
    private String percentImpervious;

    public GriddedGreenAmptRow(GriddedGreenAmptLoss basin, GridCell set, ParameterSet parameterSet) {
        this.basin = basin;
        this.parameterSet = set;
        changeSupport = new PropertyChangeSupport(this);
        // Starting values come from the ParameterSet argument, while the change checks below
        // compare against the loss model. The row therefore reports a change from the start
        // whenever the two sources give different formatted text.
        initialContent = NumberUtils.formatDouble(parameterSet.getValue(GreenAmptParameter.INITIAL_CONTENT));
        saturatedContent = NumberUtils.formatDouble(parameterSet.getValue(GreenAmptParameter.SATURATED_CONTENT));
        moistureDeficit = NumberUtils.formatDouble(parameterSet.getValue(GreenAmptParameter.MOISTURE_DEFICIT));
        wettingFrontSuction = NumberUtils.formatDouble(parameterSet.getValue(
                GreenAmptParameter.WETTING_FRONT_SUCTION));
        hydraulicConductivity = NumberUtils.formatDouble(parameterSet.getValue(
                GreenAmptParameter.HYDRAULIC_CONDUCTIVITY));
        percentImpervious = NumberUtils.formatDouble(parameterSet.getValue(
                GreenAmptParameter.PERCENT_IMPERVIOUS));
    }

    // Getters and Setters
    @Override
    public String getName() {
        // The name comes from the loss model's element, not from the grid cell.
        return basin.getElement().getName();
    }

    int getIndexI() {
        return parameterSet.getIndexI();
    }

    int getIndexJ() {
        return parameterSet.getIndexJ();
    }

    @Override
    public BasinInfo getId() {
        return parameterSet.getCell();
    }

    InitialMethod getMode() {
        // Evaluated on every call, so switching the model's initial variable changes which getters
        // return values without rebuilding the row.
        return InitialMethod.fromVariable(basin.getInitialVariable());
    }

    String getInitialContent() {
        // With the CONTENT method the stored text is returned; with DEFICIT, for example, this
        // returns an empty string, although initialContent keeps its value.
        return getMode().equals(InitialMethod.CONTENT)?initialContent:"";
    }

    String getSaturatedContent() {
        return getMode().equals(InitialMethod.CONTENT)?saturatedContent:"";
    }

    String getMoistureDeficit() {
        return getMode().equals(InitialMethod.DEFICIT)?moistureDeficit:"";
    }

    String getWettingFrontSuction() {
        return wettingFrontSuction;
    }

    String getHydraulicConductivity() {
        return hydraulicConductivity;
    }

    String getPercentImpervious() {
        return percentImpervious;
    }

    void setInitialContent(String newValue) {
        String normalizedValue = NumberUtils.normalizeNumberString(newValue);
        String oldValue = initialContent;
        initialContent = normalizedValue;
        // PropertyChangeSupport fires nothing when the old and new values are equal and non-null,
        // so re-entering the same normalized text notifies no listener.
        changeSupport.firePropertyChange("initialContent", oldValue, normalizedValue);
    }

    void setSaturatedContent(String newValue) {
        String normalizedValue = NumberUtils.normalizeNumberString(newValue);
        String oldValue = saturatedContent;
        saturatedContent = normalizedValue;
        changeSupport.firePropertyChange("saturatedContent", oldValue, normalizedValue);
    }

    void setMoistureDeficit(String newValue) {
        String normalizedValue = NumberUtils.normalizeNumberString(newValue);
        String oldValue = moistureDeficit;
        moistureDeficit = normalizedValue;
        // The event name is initialDeficit, not the field name, and listeners must match this
        // string, as with suction and conductivity below.
        changeSupport.firePropertyChange("initialDeficit", oldValue, normalizedValue);
    }

    void setWettingFrontSuction(String newValue) {
        String normalizedValue = NumberUtils.normalizeNumberString(newValue);
        String oldValue = wettingFrontSuction;
        wettingFrontSuction = normalizedValue;
        changeSupport.firePropertyChange("suction", oldValue, normalizedValue);
    }

    void setHydraulicConductivity(String newValue) {
        String normalizedValue = NumberUtils.normalizeNumberString(newValue);
        String oldValue = hydraulicConductivity;
        hydraulicConductivity = normalizedValue;
        changeSupport.firePropertyChange("conductivity", oldValue, normalizedValue);
    }

    void setPercentImpervious(String newValue) {
        String normalizedValue = NumberUtils.normalizeNumberString(newValue);
        String oldValue = percentImpervious;
        percentImpervious = normalizedValue;
        changeSupport.firePropertyChange("percentImpervious", oldValue, normalizedValue);
    }

    // compare the fields with the values held by the model
    // to see if the fields have been changed
    boolean isInitialContentChanged() {
        // The comparison is textual: the value counts as unchanged only when the stored string
        // equals the model's value after formatDouble, so differently written forms of one number
        // read as a change.
        return !Objects.equals(initialContent, NumberUtils.formatDouble(this.basin.getInitialContentValue(this.parameterSet)));
    }

    boolean isSaturatedContentChanged() {
        return !Objects.equals(saturatedContent, NumberUtils.formatDouble(this.basin.getMaximumContentValue(this.parameterSet)));
    }

    boolean isMoistureDeficitChanged() {
        return !Objects.equals(moistureDeficit, NumberUtils.formatDouble(this.basin.getMoistureDeficitValue(this.parameterSet)));
    }

    boolean isWettingFrontSuctionChanged() {
        return !Objects.equals(wettingFrontSuction, NumberUtils.formatDouble(this.basin.getSuctionValue(this.parameterSet)));
    }

    boolean isHydraulicConductivityChanged() {
        return !Objects.equals(hydraulicConductivity, NumberUtils.formatDouble(this.basin.getConductivityValue(this.parameterSet)));
    }

    boolean isPercentImperviousChanged() {
        return !Objects.equals(percentImpervious, NumberUtils.formatDouble(this.basin.getImperviousValue(this.parameterSet)));
    }

    boolean supports(Descriptor parameter) {
        return basin.supports(parameter);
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
    public void dispose() {
        // Always throws, so callers must not dispose a row on its own.
        throw new IllegalStateException("Values are saved in GriddedGreenAmptTableModel");
    }

    @Override
    public void setAttribute(String name, String value) {
        GreenAmptParameter parameter = GreenAmptParameter.fromName(name);

        // Parameters the loss model does not support are ignored without error.
        if(!supports(parameter)) return;

        setValue(parameter, value);
    }
    @Override
    public void setValue(Descriptor parameter, String value) {
        // Descriptors that are not a GreenAmptParameter are ignored, while a GreenAmptParameter
        // outside these six cases throws IllegalArgumentException.
        if (parameter instanceof GreenAmptParameter greenParameter) {
            switch (greenParameter) {
                case INITIAL_CONTENT: setInitialContent(value); break;
                case SATURATED_CONTENT: setSaturatedContent(value); break;
                case MOISTURE_DEFICIT: setMoistureDeficit(value); break;
                case WETTING_FRONT_SUCTION: setWettingFrontSuction(value); break;
                case HYDRAULIC_CONDUCTIVITY: setHydraulicConductivity(value); break;
                case PERCENT_IMPERVIOUS: setPercentImpervious(value); break;
                default: throw new IllegalArgumentException("Invalid parameter = " + parameter);
            }
        }
    }

    @Override
    public ParameterSet getDescriptor() {
        // The local parameterSet shadows the field. A new set is built for this cell's id and all
        // six values are parsed regardless of the initial method, so values hidden by the getters
        // are still written.
        ParameterSet parameterSet = ParameterSet.of(getId());
        parameterSet.setValue(GreenAmptParameter.INITIAL_CONTENT, NumberUtils.parseNumber(initialContent));
        parameterSet.setValue(GreenAmptParameter.SATURATED_CONTENT, NumberUtils.parseNumber(saturatedContent));
        parameterSet.setValue(GreenAmptParameter.MOISTURE_DEFICIT, NumberUtils.parseNumber(moistureDeficit));
        parameterSet.setValue(GreenAmptParameter.WETTING_FRONT_SUCTION, NumberUtils.parseNumber(wettingFrontSuction));
        parameterSet.setValue(GreenAmptParameter.HYDRAULIC_CONDUCTIVITY, NumberUtils.parseNumber(hydraulicConductivity));
        parameterSet.setValue(GreenAmptParameter.PERCENT_IMPERVIOUS, NumberUtils.parseNumber(percentImpervious));
        return parameterSet;
    }
}
