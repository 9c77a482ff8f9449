package hms.model.met.radiation.longwave;

import hms.geo.CoordinateValue;

/**
 * The superclass for the listeners used in the method of calculating
 * radiation according to the Fao 56 method.
 */
public class Fao56ObserverListener extends LongwaveRadiationAdapter
{
    /** 
     * Constructor for creating a new Listener for the specified object.
     * @param controller The owner of this Listener.
     */
    public Fao56ObserverListener(LongwaveRadiationMethod controller)
    {
        super(controller);
    }
    
    /**
     * Does nothing by default; subclasses override it to react when the relay changes.
     */
    public void onRelayUpdate(CoordinateValue value)
    {
        
    }
}
