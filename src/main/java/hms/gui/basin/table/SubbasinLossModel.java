/*
 * Holds one subbasin's initial loss, constant loss rate and percent impervious as editable strings
 * on behalf of an InitialConstantState. The constructor copies the element's current quantities as
 * text. Edits arrive through the package setters or setAttribute, and each setter fires a property
 * change. dispose writes the strings back to the element. The modified checks compare the edited
 * text with the element's current quantity text, so they turn false again once the element holds a
 * matching value.
 */
package hms.gui.basin.table;

import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.loss.EmptyStateListener;
import hms.model.basin.loss.InitialConstantState;
import hms.model.basin.loss.InitialLossParameter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class SubbasinLossModel implements Disposable2, ElementView, AttributeSetter {
    private final InitialConstantState element;
    private final String subbasinName;
    private final PropertyChangeSupport changeSupport;
    private final EmptyStateListener lossListener;
    private String initialLoss;
    private String constantLossRate;
    private String percentImpervious;

    public SubbasinLossModel(InitialConstantState element) {
        this.element = element;
        this.subbasinName = element.getSubbasin().getName();
        // changeSupport must exist before the setters below run, because each setter fires through
        // it.
        this.changeSupport = new PropertyChangeSupport(this);
        this.setInitialLoss(element.getInitialLossQuantity().toString());
        this.setConstantLossRate(element.getConstantRateQuantity().toString());
        this.setPercentImpervious(element.getPercentImperviousQuantity().toString());
        this.lossListener = new LossChangeListener(this,element);
    }

    @Override
    public void refresh() {
        // Only detaches the element listener; the three strings are not reloaded from the element.
        this.lossListener.detach();
    }

    @Override
    public void setAttribute(String key, String value) {
        // Keys are the InitialLossParameter labels that InitialLossTableModel.getColumnNames also
        // returns. An unknown key is ignored.
        if (key.equals(InitialLossParameter.INITIAL_LOSS.getLabel(false))) {
            this.setInitialLoss(value);
        } else if (key.equals(InitialLossParameter.CONSTANT_LOSS_RATE.getLabel(false))) {
            this.setConstantLossRate(value);
        } else if (key.equals(InitialLossParameter.PERCENT_IMPERVIOUS.getLabel(false))) {
            this.setPercentImpervious(value);
        }

    }

    @Override
    public String getName() {
        return this.subbasinName;
    }

    @Override
    public BasinInfo getId() {
        // Looked up from the stored name on every call rather than cached.
        return BasinLookup.of(this.subbasinName);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void dispose() {
        // Values the element does not accept are cleared
        if (this.element.setInitialLossByName(this.initialLoss) != 0) {
            this.setInitialLoss("");
        }

        if (this.element.setConstantRateByName(this.constantLossRate) != 0) {
            this.setConstantLossRate("");
        }

        if (this.element.setPercentImperviousByName(this.percentImpervious) != 0) {
            this.setPercentImpervious("");
        }

    }

    String getInitialLoss() {
        return this.initialLoss;
    }

    void setInitialLoss(String initialLoss) {
        String oldValue = this.initialLoss;
        this.initialLoss = initialLoss;
        // PropertyChangeSupport skips the event when the old and new values are equal and
        // non-null, so setting the same text twice notifies listeners only once.
        this.changeSupport.firePropertyChange("initialLoss", oldValue, initialLoss);
    }

    boolean isInitialLossModified() {
        // initialLoss must be non-null here. The comparison is text against text, so a value that
        // the element would format differently counts as modified.
        return !this.initialLoss.equals(this.element.getInitialLossQuantity().toString());
    }

    String getConstantLossRate() {
        return this.constantLossRate;
    }

    void setConstantLossRate(String constantLossRate) {
        String oldValue = this.constantLossRate;
        this.constantLossRate = constantLossRate;
        this.changeSupport.firePropertyChange("constantLossRate", oldValue, constantLossRate);
    }

    boolean isConstantLossRateModified() {
        return !this.constantLossRate.equals(this.element.getConstantRateQuantity().toString());
    }

    String getPercentImpervious() {
        return this.percentImpervious;
    }

    void setPercentImpervious(String percentImpervious) {
        String oldValue = this.percentImpervious;
        this.percentImpervious = percentImpervious;
        // The event is named percentImperviousArea rather than after the field, so listeners that
        // filter by property name must use that string.
        this.changeSupport.firePropertyChange("percentImperviousArea", oldValue, percentImpervious);
    }

    boolean isPercentImperviousModified() {
        return !this.percentImpervious.equals(this.element.getPercentImperviousQuantity().toString());
    }
}
