package hms.gui.basin.table;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.transform.ClarkParameter;
import hms.model.basin.transform.ClarkTransform;
import hms.model.basin.transform.ClarkListenerAdapter;

/**
 * Clark element
 *
 */
public class ClarkElement extends ClarkTimeAreaRow
{
    /**
     * Time of Concentration
     */
    private String timeOfConcentration;
    /**
     * Storage Coefficient
     */
    private String storageCoefficient;
    /**
     * Index Excess
     */
    private String indexExcess;
    /**
     * Concentration Curve
     */
    private String concentrationCurve;
    /**
     * Storage Curve
     */
    private String storageCurve;

    /**
     * the element listener
     */
    private final ClarkListenerAdapter listener;

    /**
     * Create a Clark element
     *
     * @param element element
     */
    public ClarkElement(ClarkTransform element)
    {
        // The fields are seeded from the basin, so every isXxxModified check starts out false.
        super(element);
        timeOfConcentration = element.getTimeOfConcentration().toString();
        storageCoefficient = element.getStorageCoefficient().toString();
        indexExcess = element.getIndexExcess().toString();
        concentrationCurve = element.getConcentrationCurve();
        storageCurve = element.getStorageCurve();
        // The listener keeps these fields in step when the transform changes; it must be detached
        // in release.
        listener = new ClarkElementListener(this, basin);
    }

    /**
     * Return the element's time of concentration
     *
     * @return time of concentration
     */
    public String getTimeOfConcentration()
    {
        return timeOfConcentration;
    }

    /**
     * Set the element's time of concentration
     *
     * @param strTimeOfConc   Time of Concentration
     */
    public void setTimeOfConcentration(String strTimeOfConc)
    {
        String old = timeOfConcentration;
        timeOfConcentration = strTimeOfConc;
        changeSupport.firePropertyChange("timeOfConcentration", old, strTimeOfConc);
    }

    /**
     * Check if time of concentration is modified or not
     *
     * @return true if time of concentration is modified - false otherwise
     */
    public boolean isTimeOfConcentrationModified()
    {
        // Modified means the edited text differs from the transform's current value as a string,
        // so "1.0" and "1" count as different.
        return !timeOfConcentration.equals(basin.getTimeOfConcentration().toString());
    }

    /**
     * Return the storage coefficient
     *
     * @return storage coefficient
     */
    public String getStorageCoefficient()
    {
        return storageCoefficient;
    }

    /**
     * Set the storage coefficient
     *
     * @param strStorageCoefficient   Storage Coefficient
     */
    public void setStorageCoefficient(String strStorageCoefficient)
    {
        String old = storageCoefficient;
        storageCoefficient = strStorageCoefficient;
        changeSupport.firePropertyChange("storageCoefficient", old, strStorageCoefficient);
    }

    /**
     * Check if the storage coefficient is modified or not
     *
     * @return true if the storage coefficient is modified - false otherwise
     */
    public boolean isStorageCoefficientModified()
    {
        return !storageCoefficient.equals(basin.getStorageCoefficient().toString());
    }

    /**
     * Return the index excess.
     *
     * @return index excess
     */
    public String getIndexExcess()
    {
        return indexExcess;
    }

    /**
     * Set the index excess
     *
     * @param strIndexExcess Index Excess
     */
    public void setIndexExcess(String strIndexExcess)
    {
        String old = indexExcess;
        indexExcess = strIndexExcess;
        changeSupport.firePropertyChange("indexExcess", old, strIndexExcess);
    }

    /**
     * Check if the index excess is modified or not
     *
     * @return true if the index excess is modified - false otherwise
     */
    public boolean isIndexExcessModified()
    {
        return !indexExcess.equals(basin.getIndexExcess().toString());
    }

    /**
     *
     * Get Concentration Curve
     * @return the current concentration curve setting
     */
    public String getConcentrationCurve()
    {
        // An empty curve name is stored internally and shown as the NONE label.
        return concentrationCurve.isEmpty() ? ComboBox.NONE_LABEL : concentrationCurve;
    }

    /**
     * Set the Concentration Curve
     * @param strConcentrationCurve the curve name
     */
    public void setConcentrationCurve(String strConcentrationCurve)
    {
        String old = concentrationCurve;
        // The NONE label is stored as an empty string, matching the transform's empty curve. The
        // event, however, carries the label as passed in, not the stored value.
        concentrationCurve = strConcentrationCurve.equals(ComboBox.NONE_LABEL) ? "" : strConcentrationCurve;
        changeSupport.firePropertyChange("concentrationCurve", old, strConcentrationCurve);
    }

    /**
     * @return true if the Concentration Curve is modified, otherwise false
     */
    public boolean isConcentrationCurveModified()
    {
        // This compares the stored value, which is empty for NONE, so choosing NONE when the
        // transform has no curve is not shown as modified.
        return !concentrationCurve.equals(basin.getConcentrationCurve());
    }

    /**
     *
     * Get Storage Curve
     * @return the current storage curve setting
     */
    public String getStorageCurve()
    {
        return storageCurve.isEmpty() ? ComboBox.NONE_LABEL : storageCurve;
    }

    /**
     * Set the Storage Curve
     * @param strStorageCurve the curve name
     */
    public void setStorageCurve(String strStorageCurve)
    {
        String old = storageCurve;
        storageCurve = strStorageCurve.equals(ComboBox.NONE_LABEL) ? "" : strStorageCurve;
        changeSupport.firePropertyChange("storageCurve", old, strStorageCurve);
    }

    /**
     * @return true if the Storage Curve is modified, otherwise false
     */
    public boolean isStorageCurveModified()
    {
        return !storageCurve.equals(basin.getStorageCurve());
    }

    /**
     * Write the element's settings to the transform; values the transform does not accept are cleared.
     */
    @Override
    public void dispose()
    {
        // A non-zero return from an apply call means the value was rejected; the field is then
        // cleared to an empty string.
        super.dispose();

        if(basin.applyTimeOfConcentration(timeOfConcentration) != 0)
        {
            setTimeOfConcentration("");
        }

        if(basin.applyStorageCoefficient(storageCoefficient) != 0)
        {
            setStorageCoefficient("");
        }

        if(basin.applyIndexExcess(indexExcess) != 0)
        {
            setIndexExcess("");
        }

        // Curve names are set without any result check.
        basin.setConcentrationCurve(concentrationCurve);
        basin.setStorageCurve(storageCurve);
    }

    /**
     * Release the element and detach its listener
     */
    @Override
    public void refresh()
    {
        super.refresh();
        listener.detach();
    }

    /**
     * Set the parameter for this element.
     *
     * @param parameter parameter to be set
     * @param value     value to be set
     */
    @Override
    public void setAttribute(String parameter, String value)
    {
        // Only TC and R (the geometry-dependent columns) can be set by key; any other key throws.
        if(parameter.equals(ClarkParameter.TC.getLabel(false)))
        {
            setTimeOfConcentration(value);
        }
        else if(parameter.equals(ClarkParameter.R.getLabel(false)))
        {
            setStorageCoefficient(value);
        }
        else
        {
            throw new IllegalArgumentException("Invalid parameter = " + parameter);
        }
    }
}
