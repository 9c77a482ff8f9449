package hms.model.met.radiation.longwave;

import hms.model.met.MetListener;

/**
 * Ties a listener to one longwave method; ElevationListener extends it.
 */
public class LongwaveComponent extends MetListener
{
    /**
     * Constructor for creating a new Listener for the specified Longwave Method.
     * @param controller The Longwave Method
     */
    public LongwaveComponent(AbstractLongwaveMethod controller)
    {
        super(controller);
    }

    /**
     * Creates a listener not yet tied to a longwave method (the gage-name listeners).
     */
    protected LongwaveComponent()
    {
        super();
    }
}
