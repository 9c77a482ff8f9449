package hms.gui.basin.table;

import hms.model.basin.transform.ClarkListenerAdapter;
import hms.model.basin.transform.ClarkParameter;
import hms.model.basin.transform.ClarkTransform;

/**
 * This class corresponds to one row in the Clark Standard Parameters Table.
 */
public class ClarkRow extends ClarkTimeAreaRow {

    /**
     * Time of Concentration
     */
    private String timeOfConcentration;

    /**
     * Clark Storage Coefficient
     */
    private String storageCoefficient;

    private final ClarkListenerAdapter rowListener;

    /**
     * Constructor
     *
     *
     * @param basin associated Clark transform parameters.
     */
    public ClarkRow(ClarkTransform basin) {
        super(basin);

        // Both fields hold the toString() form of the model values, so unedited cells compare
        // equal in the *Changed checks.
        this.timeOfConcentration = basin.copyTimeOfConcentration().toString();
        this.storageCoefficient = basin.copyStorageCoefficient().toString();

        // The listener is created last, after both fields hold values. It binds to the basin field
        // inherited from the base class.
        this.rowListener = new ClarkRowListener(this, this.basin);
    }

    /**
     * Get the Time of Concentration
     *
     * @return the Time of Concentration.
     */
    public String getTimeOfConcentration() {
        return this.timeOfConcentration;
    }

    /**
     * Set the Time of Concentration.
     *
     * @param newValue new Time of Concentration
     */
    public void setTimeOfConcentration(String newValue) {
        String oldValue = this.timeOfConcentration;
        this.timeOfConcentration = newValue;
        this.changeSupport.firePropertyChange("timeOfConcentration", oldValue, newValue);
    }

    /**
     * Return true if the Time of Concentration has been changed.
     *
     * @return true if the Time of Concentration has been changed.
     */
    public boolean isTimeOfConcentrationChanged() {
        // Text that differs from the model's toString() form counts as changed, even when it is
        // numerically equal.
        return !timeOfConcentration.equals(this.basin.copyTimeOfConcentration().toString());
    }

    /**
     * Get the Clark Storage Coefficient
     *
     * @return the Clark Storage Coefficient.
     */
    public String getStorageCoefficient() {
        return this.storageCoefficient;
    }

    /**
     * Set the Clark Storage Coefficient.
     *
     * @param newValue the Clark Storage Coefficient.
     */
    public void setStorageCoefficient(String newValue) {
        String oldValue = this.storageCoefficient;
        this.storageCoefficient = newValue;
        this.changeSupport.firePropertyChange("storageCoefficient", oldValue, newValue);
    }

    /**
     * Return true if the Clark Storage Coefficient has been changed.
     *
     * @return true if the Clark Storage Coefficient has been changed.
     */
    public boolean isStorageCoefficientChanged() {
        return !storageCoefficient.equals(this.basin.copyStorageCoefficient().toString());
    }

    @Override
    public void dispose() {
        // The base class handles its own fields first. Then each string is passed to the model,
        // and a nonzero result clears that cell to "", which fires a change.
        super.dispose();
        if (0 != basin.setTimeOfConcentrationName(timeOfConcentration)) {
            this.setTimeOfConcentration("");
        }
        if (0 != basin.setStorageCoefficientName(storageCoefficient)) {
            this.setStorageCoefficient("");
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // This row's listener is detached after the base-class refresh.
        this.rowListener.detach();
    }

    @Override
    public void setAttribute(String identifier, String value) {
        // Only the TC and R labels are accepted here. Any other identifier, including those of the
        // base-class columns, throws IllegalArgumentException.
        if (identifier.equals(ClarkParameter.TC.getLabel(false))) {
            setTimeOfConcentration(value);
        } else if (identifier.equals(ClarkParameter.R.getLabel(false))) {
            setStorageCoefficient(value);
        } else {
            throw new IllegalArgumentException("Invalid parameter = " + identifier);
        }
    }

}
