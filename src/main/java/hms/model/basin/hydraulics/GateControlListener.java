package hms.model.basin.hydraulics;

import hms.ParameterValue;

/**
 * A basic listener for gate operation changes.
 *
 */
public class GateControlListener
{
    /**
     * The reference to the observed object.
     */
    protected AbstractGateOperation gate;

    /**
     * Creates a listener corresponding to the gate operation.
     *
     * @param olb The gate operation to observe.
     */
    public GateControlListener(AbstractGateOperation olb)
    {
        gate = olb;
        // The listener registers itself while it is being constructed, so subclass fields are not
        // yet set when it joins the list.
        gate.addListener(this);
    }

    /**
     * Detaches the listener from the gate operation.
     */
    public void detach()
    {
        if (gate != null)
        {
            gate.removeListener(this);
            // Clearing the reference makes a second detach a no-op.
            gate = null;
        }
    }

    /**
     * Performs no action on reset event.
     *
     */
    public void reset()
    {
        // Empty
    }

    /**
     * Performs no action on value event.
     * @param pv The value in effect.
     */
    public void onValueChanged(ParameterValue pv)
    {
        // Empty
    }

    /**
     * Performs no action on target event.
     * @param pv The target in effect.
     */
    public void onTargetChanged(ParameterValue pv)
    {
        // Empty
    }

    /**
     * Performs no action on control change event.
     * @param hce The gate control in effect.
     */
    public void onControlChanged(HydraulicElement hce)
    {
        // Empty
    }

    /**
     * Performs no action on refresh event.
     */
    public void onRefresh()
    {
        // Empty
    }
}
