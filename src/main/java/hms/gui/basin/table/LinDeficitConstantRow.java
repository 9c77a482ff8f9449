package hms.gui.basin.table;

import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.loss.LinearDeficitConstantLoss;
import hms.model.basin.loss.LinearDeficitListener;
import hms.model.basin.loss.LinearDeficitParameter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * View of a linear deficit constant element.
 *
 */
public class LinDeficitConstantRow implements Disposable2, ElementView, AttributeSetter {
    /** Linear deficit and constant loss method. */
    private final LinearDeficitConstantLoss basin;
    /** Subbasin name. */
    private final String name;
    /** Supports notifications with listeners of changes. */
    private final PropertyChangeSupport changeSupport;
    /** Observes the underlying method for changes. */
    private final LinearDeficitListener listener;
    /** Initial deficit value or description. */
    private String initialDeficit;
    /** Maximum deficit value or description. */
    private String maxDeficit;
    /** Constant loss rate value or description. */
    private String constantLossRate;
    /** Decay factor value or description. */
    private String decayFactor;
    /** Percent impervious value or description. */
    private String percentImpervious;

    /**
     * Constructs a view with the methods contents.
     *
     * @param parent method to be viewed and edited
     */
    public LinDeficitConstantRow(final LinearDeficitConstantLoss parent) {
        // Each setter fires a change event, but no listeners can be registered yet, so these
        // initial calls only fill the fields.
        basin = parent;
        name = parent.getBasin().getName();
        changeSupport = new PropertyChangeSupport(this);
        setInitialDeficit(parent.getInitialDeficit().toString());
        setMaxDeficit(parent.getMaximumDeficit().toString());
        setConstantLossRate(parent.getPercolationRate().toString());
        setDecayFactor(parent.getDecayFactor().toString());
        setPercentImperviousArea(parent.getPercentImpervious().toString());
        // The method listener is created last so that later updates overwrite the initial values.
        listener = new DeficitParameterListener(this, parent);
    }

    /** {@inheritDoc} */
    @Override
    public void refresh() {
        // Pulls the current parameter values from the method back into the row through the
        // listener callbacks.
        listener.detach();
    }

    /** {@inheritDoc} */
    @Override
    public void setAttribute(final String attribute, final String value) {
        // Attributes are matched by exact, case-sensitive label. An unknown attribute is ignored.
        if (attribute.equals(LinearDeficitParameter.INITIAL_DEFICIT.getLabel(false))) {
            setInitialDeficit(value);
        } else if (attribute.equals(LinearDeficitParameter.MAXIMUM_DEFICIT.getLabel(false))) {
            setMaxDeficit(value);
        } else if (attribute.equals(LinearDeficitParameter.PERCOLATION_RATE.getLabel(false))) {
            setConstantLossRate(value);
        } else if (attribute.equals(LinearDeficitParameter.DECAY_FACTOR.getLabel(false))) {
            setDecayFactor(value);
        } else if (attribute.equals(LinearDeficitParameter.PERCENT_IMPERVIOUS.getLabel(false))) {
            setPercentImperviousArea(value);
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getName() {
        return name;
    }

    /** {@inheritDoc} */
    @Override
    public BasinInfo getId() {
        return BasinLookup.of(name);
    }

    /** {@inheritDoc} */
    @Override
    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void dispose() {
        // A nonzero check result means the text is not a valid value for the method. That field is
        // then reset to an empty string, which fires a change event.
        if (basin.checkInitialDeficit(initialDeficit) != 0) {
            setInitialDeficit("");
        }
        if (basin.checkMaximumDeficit(maxDeficit) != 0) {
            setMaxDeficit("");
        }
        if (basin.checkPercolationRate(constantLossRate) != 0) {
            setConstantLossRate("");
        }
        if (basin.checkDecayFactor(decayFactor) != 0) {
            setDecayFactor("");
        }
        if (basin.checkPercentImpervious(percentImpervious) != 0) {
            setPercentImperviousArea("");
        }
    }

    /**
     * Retrieves the initial deficit status.
     * @return status string
     */
    String getInitialDeficit() {
        return initialDeficit;
    }
    /**
     * Retrieves the maximum deficit.
     * @return maximum deficit status
     */
    String getMaxDeficit() {
        return maxDeficit;
    }
    /**
     * Retrieves the constant loss rate.
     * @return loss rate status
     */
    String getConstantLossRate() {
        return constantLossRate;
    }
    /**
     * Retrieves the decay factor.
     * @return decay factor status
     */
    String getDecayFactor() {
        return decayFactor;
    }
    /**
     * Retrieves the percent impervious area value.
     * @return percent impervious value
     */
    String getPercentImpervious() {
        return percentImpervious;
    }

    /**
     * Changes the initial deficit parameter.
     * @param text initial deficit
     */
    void setInitialDeficit(final String text) {
        final String old = initialDeficit;
        initialDeficit = text;
        changeSupport.firePropertyChange("initialDeficit", old, text);
    }

    /**
     * Changes the max deficit parameter.
     * @param text max deficit
     */
    void setMaxDeficit(final String text) {
        final String old = maxDeficit;
        maxDeficit = text;
        changeSupport.firePropertyChange("maxDeficit", old, text);
    }

    /**
     * Changes the constant loss rate parameter.
     * @param text referenced loss rate
     */
    void setConstantLossRate(final String text) {
        final String old = constantLossRate;
        constantLossRate = text;
        changeSupport.firePropertyChange("constantLossRate", old, constantLossRate);
    }

    /**
     * Changes the decay factor parameter.
     * @param text decay factor
     */
    void setDecayFactor(final String text) {
        final String old = decayFactor;
        decayFactor = text;
        changeSupport.firePropertyChange("decayFactor", old, decayFactor);
    }

    /**
     * Changes the percent impervious area parameter.
     * @param text percent impervious area
     */
    void setPercentImperviousArea(final String text) {
        final String old = percentImpervious;
        percentImpervious = text;
        changeSupport.firePropertyChange("percentImperviousArea", old, percentImpervious);
    }

    /**
     * Checks if the initial deficit value has been modified by user.
     * @return indicates the modified state of the initial deficit
     */
    boolean isInitialDeficitModified() {
        // The row counts as modified when its text differs from the method value's string form, so
        // an entry with different formatting but the same number still counts as modified. A null
        // field throws NullPointerException.
        return !initialDeficit.equals(basin.getInitialDeficit().toString());
    }

    /**
     * Checks if the max deficit value has been modified by user.
     * @return indicates the modified state of the max deficit
     */
    boolean isMaxDeficitModified() {
        return !maxDeficit.equals(basin.getMaximumDeficit().toString());
    }

    /**
     * Checks if the constant loss rate value has been modified by user.
     * @return indicates the modified state of the constant loss rate
     */
    boolean isConstantLossRateModified() {
        return !constantLossRate.equals(basin.getPercolationRate().toString());
    }

    /**
     * Checks if the decay factor value has been modified by user.
     * @return indicates the modified state of the decay factor
     */
    boolean isDecayFactorModified() {
        return !decayFactor.equals(basin.getDecayFactor().toString());
    }

    /**
     * Checks the state of the percent impervious area value.
     * @return indicates the modified state of the percent impervious area
     */
    boolean isPercentImperviousModified() {
        return !percentImpervious.equals(basin.getPercentImpervious().toString());
    }
}
