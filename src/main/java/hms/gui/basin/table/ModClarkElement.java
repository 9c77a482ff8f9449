package hms.gui.basin.table;

import hms.gui.dsspath.ComboBox;
import hms.model.basin.transform.ModClarkParameterType;
import hms.model.basin.transform.ModClarkTransform;
import hms.model.basin.transform.ModClarkTransformListener;

/**
 * ModClark element
 *
 */
public class ModClarkElement extends ModClarkElementBase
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
    private final ModClarkTransformListener listener;

    /**
     * Create an ModClark element
     *
     * @param element element
     */
    public ModClarkElement(ModClarkTransform element)
    {
        // The fields are seeded from the basin, so nothing starts out modified.
        super(element);
        timeOfConcentration = element.getTimeOfConcentration().toString();
        storageCoefficient = element.getStorageCoefficient().toString();
        indexExcess = element.getIndexExcess().toString();
        concentrationCurve = element.getConcentrationCurve();
        storageCurve = element.getStorageCurve();
        // The listener mirrors transform changes into this element; release detaches it.
        listener = new ModClarkElementListener(this, basin);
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
        propertyChangeSupport.firePropertyChange("timeOfConcentration", old, strTimeOfConc);
    }

    /**
     * Check if time of concentration is modified or not
     *
     * @return true if time of concentration is modified - false otherwise
     */
    public boolean isTimeOfConcentrationModified()
    {
        // This is a plain string comparison with the transform's current value, so a different
        // text form of the same number counts as modified.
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
        propertyChangeSupport.firePropertyChange("storageCoefficient", old, strStorageCoefficient);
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
        propertyChangeSupport.firePropertyChange("indexExcess", old, strIndexExcess);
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
        // Internally an empty string means no curve; it is displayed as NONE.
        return concentrationCurve.isEmpty() ? ComboBox.NONE_LABEL : concentrationCurve;
    }

    /**
     * Set the Concentration Curve
     * @param strConcentrationCurve the curve name
     */
    public void setConcentrationCurve(String strConcentrationCurve)
    {
        String old = concentrationCurve;
        // NONE is stored as an empty string, but the change event carries the argument as passed
        // in.
        concentrationCurve = strConcentrationCurve.equals(ComboBox.NONE_LABEL) ? "" : strConcentrationCurve;
        propertyChangeSupport.firePropertyChange("concentrationCurve", old, strConcentrationCurve);
    }

    /**
     * @return true if the Concentration Curve is modified, otherwise false
     */
    public boolean isConcentrationCurveModified()
    {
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
        propertyChangeSupport.firePropertyChange("storageCurve", old, strStorageCurve);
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
        // A non-zero return from an apply call means the value was rejected, and the field is
        // cleared.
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

        // Curve names are applied without any result check.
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
        // Only TC and R can be set by key; any other key throws IllegalArgumentException.
        if(parameter.equals(ModClarkParameterType.TC.getLabel(false)))
        {
            setTimeOfConcentration(value);
        }
        else if(parameter.equals(ModClarkParameterType.R.getLabel(false)))
        {
            setStorageCoefficient(value);
        }
        else
        {
            throw new IllegalArgumentException("Invalid parameter = " + parameter);
        }
    }
}
