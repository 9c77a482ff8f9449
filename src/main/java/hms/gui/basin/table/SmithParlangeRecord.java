/*
 * Holds one editable table row of Smith Parlange loss parameters for a subbasin. Each value is
 * copied from the BasinContext as a string at construction, edited through the setters or
 * setAttribute, and compared against the model by the is...Modified methods. Every setter fires a
 * property change named after its field through changeSupport. Two listeners keep the row in step
 * with the model while they are attached: one copies parameter changes in and one copies element
 * renames in, and refresh detaches both. dispose validates the edited strings and hands the gage
 * name to the model.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.BasinEditorBase;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.loss.BasinContext;
import hms.model.basin.loss.BasinStateListener;
import hms.model.basin.loss.SmithParlangeParameter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class SmithParlangeRecord implements Disposable2, ElementView, AttributeSetter {
    private final BasinContext model;
    /**
     * Package-visible so RecordNameListener can overwrite it on a rename; getId looks the element
     * up by this name.
     */
    String name;
    final PropertyChangeSupport changeSupport;
    /**
     * Edited values held as strings; they can differ from the model, and dispose sets a value to
     * an empty string when the model's validator rejects it.
     */
    private String initialContent, residualContent, saturatedContent, 
        bubblingPressure, poreDistribution, saturatedConductivity, 
        percentImperviousArea, temperatureGageName, betaZero;
    private final BasinStateListener contentListener;
    private final BasinEditorBase nameListener;

    public SmithParlangeRecord(BasinContext smithParlange) {
        model = smithParlange;
        name = smithParlange.getElement().getName();
        changeSupport = new PropertyChangeSupport(this);
        initialContent = smithParlange.getInitialContent().toString();
        residualContent = smithParlange.getResidualContent().toString();
        saturatedContent = smithParlange.getSaturatedContent().toString();
        bubblingPressure = smithParlange.getBubblingPressure().toString();
        poreDistribution = smithParlange.getPoreDistribution().toString();
        saturatedConductivity = smithParlange.getSaturatedConductivity().toString();
        percentImperviousArea = smithParlange.getPercentImperviousArea().toString();
        // Unlike the other fields, the gage name is stored exactly as the model returns it, so an
        // empty name stays empty here instead of becoming the no-name label that
        // RecordContentListener substitutes.
        temperatureGageName = smithParlange.getTemperatureGageName();
        betaZero = smithParlange.getBetaZero().toString();
        contentListener = new RecordContentListener(this, smithParlange);
        nameListener = new RecordNameListener(this, smithParlange.getElement());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public BasinInfo getId() {
        return BasinLookup.of(name);
    }

    public String getInitialContent() {
        return initialContent;
    }

    public void setInitialContent(String s) {
        String oldValue = initialContent;
        this.initialContent = s;
        // PropertyChangeSupport fires nothing when the old and new values are equal and non-null,
        // so setting the same string twice notifies listeners only once.
        changeSupport.firePropertyChange("initialContent", oldValue, s);
    }

    public boolean isInitialContentModified() {
        // A value counts as modified when its string differs from the model's current string form,
        // compared as text rather than as numbers.
        return !initialContent.equals(model.getInitialContent().toString());
    }

    public String getResidualContent() {
        return residualContent;
    }

    public void setResidualContent(String s) {
        String oldValue = residualContent;
        this.residualContent = s;
        changeSupport.firePropertyChange("residualContent", oldValue, s);
    }

    public boolean isResidualContentModified() {
        return !residualContent.equals(model.getResidualContent().toString());
    }

    public String getSaturatedContent() {
        return saturatedContent;
    }

    public void setSaturatedContent(String s) {
        String oldValue = saturatedContent;
        this.saturatedContent = s;
        changeSupport.firePropertyChange("saturatedContent", oldValue, s);
    }

    public boolean isSaturatedContentModified() {
        return !saturatedContent.equals(model.getSaturatedContent().toString());
    }

    public String getBubblingPressure() {
        return bubblingPressure;
    }

    public void setBubblingPressure(String s) {
        String oldValue = bubblingPressure;
        this.bubblingPressure = s;
        changeSupport.firePropertyChange("bubblingPressure", oldValue, s);
    }

    public boolean isBubblingPressureModified() {
        return !bubblingPressure.equals(model.getBubblingPressure().toString());
    }

    public String getPoreDistribution() {
        return poreDistribution;
    }

    public void setPoreDistribution(String s) {
        String oldValue = poreDistribution;
        this.poreDistribution = s;
        changeSupport.firePropertyChange("poreDistribution", oldValue, s);
    }

    public boolean isPoreDistributionModified() {
        return !poreDistribution.equals(model.getPoreDistribution().toString());
    }

    public String getSaturatedConductivity() {
        return saturatedConductivity;
    }

    public void setSaturatedConductivity(String s) {
        String oldValue = saturatedConductivity;
        this.saturatedConductivity = s;
        changeSupport.firePropertyChange("saturatedConductivity", oldValue, s);
    }

    public boolean isSaturatedConductivityModified() {
        return !saturatedConductivity.equals(model.getSaturatedConductivity().toString());
    }

    public String getPercentImperviousArea() {
        return percentImperviousArea;
    }

    public void setPercentImperviousArea(String s) {
        String oldValue = percentImperviousArea;
        this.percentImperviousArea = s;
        changeSupport.firePropertyChange("percentImperviousArea", oldValue, s);
    }

    public boolean isPercentImperviousAreaModified() {
        return !percentImperviousArea.equals(model.getPercentImperviousArea().toString());
    }

    public String getTemperatureGageName() {
        return temperatureGageName;
    }

    public void setTemperatureGageName(String s) {
        String oldValue = temperatureGageName;
        this.temperatureGageName = s;
        changeSupport.firePropertyChange("temperatureGageName", oldValue, s);
    }

    public boolean isTemperatureGageNameModified() {
        // Modified when the name differs from the model's, except when the row shows the no-name
        // label and the model's name is empty. For example, label against "" gives false, label
        // against "GageA" gives true, and "" against "" gives false.
        return !temperatureGageName.equals(model.getTemperatureGageName()) && 
            (!temperatureGageName.equals(Messages.getString("Global_SmithParlange_TableNoName")) || 
            !model.getTemperatureGageName().isEmpty());
    }

    public String getBetaZero() {
        return betaZero;
    }

    public void setBetaZero(String s) {
        String oldValue = betaZero;
        this.betaZero = s;
        changeSupport.firePropertyChange("betaZero", oldValue, s);
    }

    public boolean isBetaZeroModified() {
        return !betaZero.equals(model.getBetaZero().toString());
    }

    // Writes the edited values to the model; a value the model rejects is cleared.
    @Override
    public void dispose() {
        // Each value the validator rejects (a non-zero result) is cleared through its setter so
        // the row's listeners see the empty string; a value that passes is left unchanged.
        if (model.validateInitialContent(initialContent) != 0) {
            setInitialContent("");
        }
        if (model.validateResidualContent(residualContent) != 0) {
            setResidualContent("");
        }
        if (model.validateSaturatedContent(saturatedContent) != 0) {
            setSaturatedContent("");
        }
        if (model.validateBubblingPressure(bubblingPressure) != 0) {
            setBubblingPressure("");
        }
        if (model.validatePoreDistribution(poreDistribution) != 0) {
            setPoreDistribution("");
        }
        if (model.validateSaturatedConductivity(saturatedConductivity) != 0) {
            setSaturatedConductivity("");
        }
        if (model.validatePercentImperviousArea(percentImperviousArea) != 0) {
            setPercentImperviousArea("");
        }
        // The no-name label maps back to an empty name before it goes to the model, reversing what
        // RecordContentListener.onMessage does.
        String temp = temperatureGageName;
        if (Messages.getString("Global_SmithParlange_TableNoName").equals(temp)) {
            temp = "";
        }
        model.setTemperatureGageName(temp);
        if (model.validateBetaZero(betaZero) !=0 ) {
            setBetaZero("");
        }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        changeSupport.addPropertyChangeListener(pcl);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        changeSupport.removePropertyChangeListener(pcl);
    }

    @Override
    public void refresh() {
        // After this the record no longer follows model parameter changes or element renames; its
        // fields keep their last values.
        contentListener.detach();
        nameListener.detach();
    }

    @Override
    public void setAttribute(String attributeName, String value) {
        // Keys are the SmithParlangeParameter labels, the same list
        // SmithParlangeTableModel.getColumnNames returns. The gage name has no label here, so it
        // cannot be set this way, and any unknown name throws.
        if (attributeName.equals(SmithParlangeParameter.INITIAL_CONTENT.getLabel(false))) {
            setInitialContent(value);
        } else if (attributeName.equals(SmithParlangeParameter.RESIDUAL_CONTENT.getLabel(false))) {
            setResidualContent(value);
        } else if (attributeName.equals(SmithParlangeParameter.SATURATED_CONTENT.getLabel(false))) {
            setSaturatedContent(value);
        } else if (attributeName.equals(SmithParlangeParameter.BUBBLING_PRESSURE.getLabel(false))) {
            setBubblingPressure(value);
        } else if (attributeName.equals(SmithParlangeParameter.PORE_DISTRIBUTION.getLabel(false))) {
            setPoreDistribution(value);
        } else if (attributeName.equals(SmithParlangeParameter.SATURATED_CONDUCTIVITY.getLabel(false))) {
            setSaturatedConductivity(value);
        } else if (attributeName.equals(SmithParlangeParameter.PERCENT_IMPERVIOUS.getLabel(false))) {
            setPercentImperviousArea(value);
        } else if (attributeName.equals(SmithParlangeParameter.BETA_ZERO.getLabel(false))) {
            setBetaZero(value);
        } else {
            throw new IllegalArgumentException("Invalid parameter = " + attributeName);
        }
    }
}
