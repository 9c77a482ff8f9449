package hms.gui.basin.table;

import hms.model.basin.transform.ModClarkTransform;
import hms.model.basin.transform.ModClarkTransformListener;
import hms.model.basin.transform.ModClarkParameterType;

/**
 * The data element for Modified Clark method parameters
 */
public class ModClarkRow extends ModClarkElementBase
{
    /**
     * Values are kept as text so edits can differ from the element until they are applied.
     */
    private String timeOfConcentration;
    private String storageCoefficient;

    private final ModClarkTransformListener listener;

    /**
     * Constructor
     * @param element the basic basin element holding the modified Clark data for this row
     */
    public ModClarkRow(ModClarkTransform element)
    {
        super(element);
        // Initial text comes from the element; the Changed checks compare against the same
        // toString form.
        timeOfConcentration = element.getTimeOfConcentration().toString();
        storageCoefficient = element.getStorageCoefficient().toString();

        // The listener keeps these fields in step with element changes; refresh detaches it.
        listener = new ModClarkRowListener(this, this.basin);
    }

    //Property Change Firing getters and setters
    public String getTimeOfConcentration(){
        return timeOfConcentration;
    }

    public void setTimeOfConcentration(String timeOfConcentration)
    {
        String oldValue = this.timeOfConcentration;
        this.timeOfConcentration = timeOfConcentration;
        propertyChangeSupport.firePropertyChange("timeOfConcentration",
                oldValue, timeOfConcentration);
    }

    public boolean isTimeOfConcentrationChanged(){
        // A null value would throw here; clearInvalidValues sets an empty string instead of null.
        return !timeOfConcentration.equals(basin.getTimeOfConcentration().toString());
    }

    public String getStorageCoefficient(){
        return storageCoefficient;
    }

    public void setStorageCoefficient(String storageCoefficient)
    {
        String oldValue = this.storageCoefficient;
        this.storageCoefficient = storageCoefficient;
        propertyChangeSupport.firePropertyChange("storageCoefficient",
                oldValue, storageCoefficient);
    }

    public boolean isStorageCoefficientChanged(){
        return !storageCoefficient.equals(basin.getStorageCoefficient().toString());
    }

    @Override
    public void dispose() {
        super.dispose();
        // A nonzero check result means the text is invalid, so the field is cleared to empty,
        // which also fires a property change.
        if(basin.checkTimeOfConcentration(timeOfConcentration) != 0) {
            setTimeOfConcentration("");
        }
        if(basin.checkStorageCoefficient(storageCoefficient) != 0) {
            setStorageCoefficient("");
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        listener.detach();
    }

    @Override
    public void setAttribute(String key, String value)
    {
        // Only the TC and R keys are accepted; any other key throws.
        if(key.equals(ModClarkParameterType.TC.getLabel(false)))
            setTimeOfConcentration(value);
        else if(key.equals(ModClarkParameterType.R.getLabel(false)))
            setStorageCoefficient(value);
        else
            throw new IllegalArgumentException("Invalid parameter = " + key);
    }

}
