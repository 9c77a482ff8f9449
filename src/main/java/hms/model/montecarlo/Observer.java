package hms.model.montecarlo;

/**
 * This class permits other listener classes to detach themselves from Monte
 * Carlo inputs
 */
public class Observer
{
    private SamplingMethodBase owner;

    /**
     * Detaches the listener from the data set.
     */
    public void detach()
    {
        if (owner != null)
        {
            // Clearing the owner afterwards makes a second detach a no-op.
            owner.removeListener(this);
            owner = null;
        }
    }
}
