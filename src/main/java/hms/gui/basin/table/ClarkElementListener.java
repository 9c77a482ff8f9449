package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.transform.ClarkListenerAdapter;
import hms.model.basin.transform.ClarkMethodType;
import hms.model.basin.transform.ClarkTransform;
import hms.model.basin.transform.TimeAreaMethod;

/**
 * Forwards changes of a Clark transform to its Clark element.
 *
 */
class ClarkElementListener extends ClarkListenerAdapter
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
     * @see ClarkListenerAdapter#onTcChanged(ParameterValue)
     */
    @Override
    public void onTcChanged(ParameterValue value)
    {
        element.setTimeOfConcentration(value.toString());
    }

    /**
     * Called when the storage coefficient variable has been updated.
     *
     * @param value the storage coefficient
     *
     * @see ClarkListenerAdapter#onRChanged(ParameterValue)
     */
    @Override
    public void onRChanged(ParameterValue value)
    {
        element.setStorageCoefficient(value.toString());
    }

    /**
     * Notification that the time-area method has changed.
     *
     * @param s the time-area method.
     *
     * @see ClarkListenerAdapter#onTimeAreaMethodChanged(TimeAreaMethod)
     */
    @Override
    public void onTimeAreaMethodChanged(TimeAreaMethod s)
    {
        // The element receives the method's display name, as ClarkTimeAreaRow holds it.
        element.setTimeAreaMethod(s.getDisplayName());
    }

    /**
     * Notification that the index excess has changed.
     *
     * @param excess the index excess
     */
    @Override
    public void onIndexExcessChanged(ParameterValue excess)
    {
        element.setIndexExcess(excess.toString());
    }

    @Override
    public void onExcessTcCurveChanged(String curveName)
    {
        // The curve name is passed as received; the setter turns the NONE label into an empty
        // string.
        element.setConcentrationCurve(curveName);
    }

    @Override
    public void onExcessRCurveChanged(String curveName)
    {
        element.setStorageCurve(curveName);
    }

    /**
     * Notification that the time-area curve has been set.
     *
     * @param assignment the curve name
     */
    @Override
    public void onTimeAreaCurveChanged(String assignment)
    {
        element.setTimeAreaCurve(assignment);
    }

    /**
     * Notification that the method has changed.
     *
     * @param value the new method
     *
     * @see ClarkListenerAdapter#onClarkMethodChanged(ClarkMethodType)
     */
    @Override
    public void onClarkMethodChanged(ClarkMethodType value)
    {
        element.setClarkMethod(value.getDisplayName());
    }
}
