/*
 * Receives a LimitElement's minimum and maximum change notifications; both hooks here are empty.
 */
package hms.model.blend;

import hms.ParameterValue;

public class LimitAdjuster
    extends LimitBase
{
    public LimitAdjuster(LimitElement owner)
    {
        super(owner);
    }

    public void onMaximumChanged(ParameterValue value) {}

    public void onMinimumChanged(ParameterValue value) {}
}
