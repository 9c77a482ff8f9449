package hms.model.met.radiation.longwave;

import hms.ParameterValue;

/**
 * The Listener to be notified when the elevation on the Subbasin changes.
 */
public class ElevationListener extends LongwaveComponent
{
    
    /**
     * Constructor for creating a new Listener for the specified Longwave Method.
     * @param controller The Longwave Method that is watched.
     */
    public ElevationListener(Fao56LongwaveRadiation controller)
    {
        super(controller);
    }
    
    /**
     * Does nothing by default; subclasses override it to react when the elevation changes.
     */
    public void onElevationChanged(ParameterValue value)
    {
        
    }
}
