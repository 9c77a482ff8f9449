package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.transform.ClarkMethodType;
import hms.model.basin.transform.ClarkTransform;
import hms.model.basin.transform.ClarkTransformListener;
import hms.model.basin.transform.RainfallOption;

/**
 * Forwards changes of a Clark transform to its Clark element.
 *
 */
class ClarkElementListener extends ClarkTransformListener
{
    /**
     * the element
     */
    final ClarkElement element;

    /**
     * Construct a listener for a particular ClarkElement.
     *
     * @param panel the element
     * @param transform  the transform that the element owns
     */
    ClarkElementListener(ClarkElement panel, ClarkTransform transform)
    {
        super(transform);
        element = panel;
    }

    /**
     * Called when the time of concentration variable has been updated.
     *
     * @param value the time of concentration
     *
     * @see ClarkTransformListener#timeOfConcentrationChanged(ParameterValue)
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
     * @see ClarkTransformListener#storageCoefficientChanged(ParameterValue)
     */
    @Override
    public void storageCoefficientChanged(ParameterValue value)
    {
        element.setStorageCoefficient(value.toString());
    }

    /**
     * Notification that the rainfall option has changed.
     *
     * @param s the rainfall option.
     *
     * @see ClarkTransformListener#rainfallChanged(RainfallOption)
     */
    @Override
    public void rainfallChanged(RainfallOption s)
    {
        // The element receives the option's label, which ClarkTableModel converts back with
        // RainfallOption.fromString.
        element.setRainfall(s.getLabel());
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
        // The curve name is passed as received; the setter turns the NONE label into an empty
        // string.
        element.setConcentrationCurve(curveName);
    }

    @Override
    public void storageCurveChanged(String curveName)
    {
        element.setStorageCurve(curveName);
    }

    /**
     * Notification that the rainfall curve has been set.
     *
     * @param assignment the curve name
     */
    @Override
    public void storageCoefficientSet(String assignment)
    {
        element.setRainfallCurve(assignment);
    }

    /**
     * Notification that the method has changed.
     *
     * @param value the new method
     *
     * @see ClarkTransformListener#variableChanged(ClarkMethodType)
     */
    @Override
    public void variableChanged(ClarkMethodType value)
    {
        element.setMethod(value.getLabel());
    }
}
