package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.transform.ClarkMethodType;
import hms.model.basin.transform.ModClarkTransform;
import hms.model.basin.transform.ModClarkTransformListener;

/**
 * Forwards changes of a ModClark transform to its ModClark element.
 *
 */
class ModClarkElementListener extends ModClarkTransformListener
{
    /**
     * the element
     */
    final ModClarkElement element;

    /**
     * Construct a listener for a particular ModClarkElement.
     *
     * @param panel the element
     * @param transform  the transform that the element owns
     */
    ModClarkElementListener(ModClarkElement panel, ModClarkTransform transform)
    {
        super(transform);
        element = panel;
    }

    /**
     * Notification that the method has changed.
     *
     * @param value the new method
     *
     * @see ModClarkTransformListener#onVariableChanged(ClarkMethodType)
     */
    @Override
    public void onVariableChanged(ClarkMethodType value)
    {
        // The element receives the method label, not the enum constant.
        element.setClarkMethod(value.getDisplayName());
    }

    /**
     * Called when the time of concentration variable has been updated.
     *
     * @param value the time of concentration
     *
     * @see ModClarkTransformListener#timeOfConcentrationChanged(ParameterValue)
     */
    @Override
    public void timeOfConcentrationChanged(ParameterValue value)
    {
        element.setTimeOfConcentration(value.toString());
    }

    /**
     * Called when the storage coefficient variable has been updated.
     *
     * @param value the storage coefficient
     *
     * @see ModClarkTransformListener#storageCoefficientChanged(ParameterValue)
     */
    @Override
    public void storageCoefficientChanged(ParameterValue value)
    {
        element.setStorageCoefficient(value.toString());
    }

    /**
     * Notification that the index excess has changed.
     *
     * @param excess the index excess
     */
    @Override
    public void indexExcessChanged(ParameterValue excess)
    {
        element.setIndexExcess(excess.toString());
    }

    @Override
    public void concentrationCurveChanged(String curveName)
    {
        // The name is passed as received; the element maps NONE to an empty string.
        element.setConcentrationCurve(curveName);
    }

    @Override
    public void storageCurveChanged(String curveName)
    {
        element.setStorageCurve(curveName);
    }
}
