/*
 * Holds one subbasin's Green-Ampt loss parameters as editable strings for a table row, copied from
 * an EnergyBudgetLossRate when the row is made. Table edits go through the setters, each of which
 * fires a property change, and two listeners made in the constructor push later model changes and
 * subbasin renames back into the row. Getters hide values that the chosen initial variable or
 * capillarity method leaves unused, while the is...Modified methods compare the stored strings
 * with the model. dispose() writes everything back and blanks any field the model does not accept;
 * refresh() detaches both listeners.
 */
package hms.gui.basin.table;

import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.BasinEditorBase;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.loss.CapillarityMethod;
import hms.model.basin.loss.EnergyBudgetLossRate;
import hms.model.basin.loss.GreenAmptParameter;
import hms.model.basin.loss.GreenAmptReporter;
import hms.model.basin.loss.InitialVariable;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

public class GreenAmptRow implements Disposable2, ElementView, AttributeSetter {
    private final static Logger logger = Logger.getLogger(GreenAmptRow.class.getName());
    /**
     * Source and target model: the constructor reads it, the is...Modified checks compare against
     * it and dispose() writes into it.
     */
    private final EnergyBudgetLossRate basin;

    /**
     * Package-visible so RowNameListener can overwrite it on rename; getId() looks the subbasin up
     * by this name.
     */
    String name; // Element/subbasin
    /**
     * Package-visible so RowNameListener fires the rename from this row's own support, reaching
     * the same listeners as the setters.
     */
    final PropertyChangeSupport propertySupport;

    private InitialVariable initialVariable;
    private String moistureDeficit;// initial condition moisture deficit (m, inch)
    private String initialContent;// initial condition water content (m^3/m^3, _)
    private String saturatedContent; //saturated water content (m^3/m^3, _)
    private CapillarityMethod capillarityMethod; //suction or sorptivity
    private String wettingFrontSuction;    // average wetting front soil suction head (m, inch)
    private String soilSorptivity; //soil sorptivity (m/s^0.5, mm/h^0.5
    private String hydraulicConductivity; // effective hydraulic conductivity (m/s, mm/hr)
    private String percentImpervious; // percent of the watershed area that is not completely pervious  %);

    /**
     * Both listeners are held only so refresh() can detach them.
     */
    private final GreenAmptReporter variableListener;
    private final BasinEditorBase nameListener;

    public GreenAmptRow(EnergyBudgetLossRate energyBudgetLossRate) {
        basin = energyBudgetLossRate;
        // The row is keyed by its subbasin's name (getBasinModel() gives the subbasin), and
        // RowNameListener keeps it current after a rename.
        name = energyBudgetLossRate.getBasinModel().getName();

        propertySupport = new PropertyChangeSupport(this);

        // Each numeric parameter is held as the model value's toString(), so the is...Modified
        // checks compare against the same text form.
        moistureDeficit = energyBudgetLossRate.getMoistureDeficit().toString();
        initialContent = energyBudgetLossRate.getInitialContent().toString();
        saturatedContent = energyBudgetLossRate.getSaturatedContent().toString();
        hydraulicConductivity = energyBudgetLossRate.getHydraulicConductivity().toString();
        wettingFrontSuction = energyBudgetLossRate.getWettingFrontSuction().toString();
        soilSorptivity = energyBudgetLossRate.getSoilSorptivity().toString();
        percentImpervious = energyBudgetLossRate.getPercentImpervious().toString();
        capillarityMethod = energyBudgetLossRate.getCapillarityMethod();
        // An unspecified variable shows as the editor shows it: content, unless a deficit.
        initialVariable = hms.model.basin.loss.InitialMethod.fromVariable(energyBudgetLossRate.getInitialVariable()).getVariable();

        variableListener = new RowVariableListener(this, basin);
        nameListener = new RowNameListener(this, basin.getBasinModel());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public BasinInfo getId() { return BasinLookup.of(name); }

    public String getInitialVariable() {
        // Returns the display name, which GreenAmptTableModel.isCellEditable compares with
        // InitialVariable display names to lock cells.
        return initialVariable.getDisplayName();
    }

    public void setInitialVariable(String value) {
        InitialVariable oldValue = this.initialVariable;
        // Parses the given text with InitialVariable.fromName; the new variable decides which of
        // the deficit and content getters return a value.
        this.initialVariable = InitialVariable.fromName(value);
        propertySupport.firePropertyChange("initialVariable", oldValue, value);
    }

    public boolean isInitialVariableModified() {
        // An UNSPECIFIED model variable never counts as modified, because the constructor replaces
        // it with a concrete variable for display and the row would otherwise always differ from
        // the model.
        InitialVariable var = basin.getInitialVariable();
        if (var == InitialVariable.UNSPECIFIED_VARIABLE) {
            return false;
        }
        return !initialVariable.equals(var);
    }

    public String getMoistureDeficit() {
        // Returns empty text unless the variable is moisture deficit, but the stored value is
        // kept. Example: deficit "2.5" with water content chosen shows "", then "2.5" again after
        // switching back to deficit.
        if (initialVariable.equals(InitialVariable.MOISTURE_DEFICIT)) {
            return moistureDeficit;
        }
        return "";
    }

    public void setMoistureDeficit(String d) {
            String oldValue = this.moistureDeficit;
            this.moistureDeficit = d;
            propertySupport.firePropertyChange("moistureDeficit", oldValue, d);
    }

    public boolean isMoistureDeficitModified() {
        // Compares the stored text even while the getter hides it, so a hidden cell can still
        // count as modified.
        return !moistureDeficit.equals(basin.getMoistureDeficit().toString());
    }

    public String getInitialContent() {
        // Shown only while the variable is water content, as is the saturated content below.
        if (initialVariable.equals(InitialVariable.WATER_CONTENT)) {
            return initialContent;
        }
        return "";
    }

    public void setInitialContent(String content) {
            String oldValue = this.initialContent;
            this.initialContent = content;
            propertySupport.firePropertyChange("initialContent", oldValue, content);
    }

    public boolean isInitialContentModified() {
        return !initialContent.equals(basin.getInitialContent().toString());
    }

    public String getSaturatedContent() {
        if (initialVariable.equals(InitialVariable.WATER_CONTENT)) {
            return saturatedContent;
        }
        return "";
    }

    public void setSaturatedContent(String content) {
            String oldValue = this.saturatedContent;
            this.saturatedContent = content;
            propertySupport.firePropertyChange("saturatedContent", oldValue, content);
    }

    public boolean isSaturatedContentModified() {
        return !saturatedContent.equals(basin.getSaturatedContent().toString());
    }

    public String getCapillarityMethod() {
        // Returns the display name; setCapillarityMethod parses it back with
        // CapillarityMethod.fromDisplayName.
        return capillarityMethod.getDisplayName();
    }

    public void setCapillarityMethod(String value) {
        CapillarityMethod oldValue = this.capillarityMethod;
        this.capillarityMethod = CapillarityMethod.fromDisplayName(value);
        propertySupport.firePropertyChange("capillarityMethod", oldValue, value);
    }

    public boolean isCapillarityMethodModified() {
        CapillarityMethod method = basin.getCapillarityMethod();
        // An UNDEFINED model method never counts as modified, like the UNSPECIFIED case of the
        // initial variable.
        if (method.equals(CapillarityMethod.UNDEFINED)) {
            return false;
        }
        return !capillarityMethod.equals(method);
    }

    public String getWettingFrontSuction() {
        // Suction shows only under the suction method and sorptivity only under the sorptivity
        // method; under any other method both getters return empty text.
        if (capillarityMethod.equals(CapillarityMethod.SUCTION)) {
            return wettingFrontSuction;
        }
        return "";
    }

    public void setWettingFrontSuction(String suction) {
            String oldValue = this.wettingFrontSuction;
            this.wettingFrontSuction = suction;
            propertySupport.firePropertyChange("wettingFrontSuction", oldValue, suction);
    }

    public boolean isWettingFrontSuctionModified() {
        return !wettingFrontSuction.equals(basin.getWettingFrontSuction().toString());
    }

    public String getSoilSorptivity() {
        if (capillarityMethod.equals(CapillarityMethod.SORPTIVITY)) {
            return soilSorptivity;
        }
        return "";
    }

    public void setSoilSorptivity(String sorptivity) {
            String oldValue = this.soilSorptivity;
            this.soilSorptivity = sorptivity;
            propertySupport.firePropertyChange("soilSorptivity", oldValue, sorptivity);
    }

    public boolean isSoilSorptivityModified() {
        return !soilSorptivity.equals(basin.getSoilSorptivity().toString());
    }

    public String getHydraulicConductivity() {
        // Conductivity and percent impervious are always shown, whatever the two method choices
        // are.
        return hydraulicConductivity;
    }

    public void setHydraulicConductivity(String conductivity) {
            String oldValue = this.hydraulicConductivity;
            this.hydraulicConductivity = conductivity;
            propertySupport.firePropertyChange("hydraulicConductivity", oldValue, conductivity);
    }

    public boolean isHydraulicConductivityModified() {
        return !hydraulicConductivity.equals(basin.getHydraulicConductivity().toString());
    }

    public String getPercentImpervious() {
        return percentImpervious;
    }

    public void setPercentImpervious(String percent) {
            String oldValue = this.percentImpervious;
            this.percentImpervious = percent;
            propertySupport.firePropertyChange("percentImpervious", oldValue, percent);
    }

    public boolean isPercentImperviousModified() {
        return !percentImpervious.equals(basin.getPercentImpervious().toString());
    }

    /**
     * Writes every field back to the model, hidden values and both method choices included. Each
     * numeric model setter returns an int, and a non-zero result blanks that field through the
     * row's own setter, which fires a property change so the table shows the cleared cell.
     * Example: if setHydraulicConductivity returns non-zero for "abc", the row's conductivity
     * becomes "".
     */
    @Override
    public void dispose() {
        //ensure our model is on sync with the editor's
        basin.setInitialVariable(initialVariable);
        if (basin.setMoistureDeficit(moistureDeficit) != 0) {
            setMoistureDeficit("");
        }

        if (basin.setInitialContent(initialContent) != 0) {
            setInitialContent("");
        }

        if (basin.setSaturatedContent(saturatedContent) != 0) {
            setSaturatedContent("");
        }

        if (basin.setHydraulicConductivity(hydraulicConductivity) != 0) {
            setHydraulicConductivity("");
        }

        // The capillarity method is written without a result check, as is the initial variable at
        // the top.
        basin.setCapillarityMethod(capillarityMethod);

        if (basin.setWettingFrontSuction(wettingFrontSuction) != 0) {
            setWettingFrontSuction("");
        }

        if (basin.setSoilSorptivity(soilSorptivity) != 0) {
            setSoilSorptivity("");
        }

        if (basin.setPercentImpervious(percentImpervious) != 0) {
            setPercentImpervious("");
        }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertySupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertySupport.removePropertyChangeListener(listener);
    }

    /**
     * Detaches the model and name listeners; later model edits and renames no longer reach this
     * row, and the values it already holds stay as they are.
     */
    @Override
    public void refresh() {
        variableListener.detach();
        nameListener.detach();
    }

    /**
     * Matches the attribute against the GreenAmptParameter labels from getLabel(false), the same
     * labels GreenAmptTableModel.getColumnNames returns, and routes the value to the matching
     * setter. The initial variable and capillarity method have no label here, so they cannot be
     * set this way; any unmatched attribute throws IllegalArgumentException.
     */
    @Override
    public void setAttribute(String attribute, String value) {
        if (attribute.equals(GreenAmptParameter.MOISTURE_DEFICIT.getLabel(false))) {
            setMoistureDeficit(value);
        } else if (attribute.equals(GreenAmptParameter.INITIAL_CONTENT.getLabel(false))) {
            setInitialContent(value);
        } else if (attribute.equals(GreenAmptParameter.SATURATED_CONTENT.getLabel(false))) {
            setSaturatedContent(value);
        } else if (attribute.equals(GreenAmptParameter.WETTING_FRONT_SUCTION.getLabel(false))) {
            setWettingFrontSuction(value);
        } else if (attribute.equals(GreenAmptParameter.SOIL_SORPTIVITY.getLabel(false))) {
            setSoilSorptivity(value);
        } else if (attribute.equals(GreenAmptParameter.HYDRAULIC_CONDUCTIVITY.getLabel(false))) {
            setHydraulicConductivity(value);
        } else if (attribute.equals(GreenAmptParameter.PERCENT_IMPERVIOUS.getLabel(false))) {
            setPercentImpervious(value);
        } else {
            throw new IllegalArgumentException("Invalid parameter = " + attribute);
        }
    }
}
