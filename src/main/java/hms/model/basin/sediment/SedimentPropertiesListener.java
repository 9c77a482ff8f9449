/*
 * Receives change notices for the four sediment properties of one BasinParameters object. It
 * registers itself when constructed, its callbacks do nothing until a subclass overrides them, and
 * detach unregisters it and drops the reference.
 */
package hms.model.basin.sediment;

import hms.ParameterValue;

import java.util.logging.Logger;

public class SedimentPropertiesListener
{
    private static final Logger logger = Logger.getLogger(SedimentPropertiesListener.class.getName());


    protected BasinParameters properties;


    public SedimentPropertiesListener(BasinParameters source)
    {
        properties = source;
        properties.addListener(this);
    }

    /**
     * Allow the listener to release internal references to model
     * and other source objects created on its behalf.
     */
    public void detach()
    {
        if ( properties != null )
        {
            properties.removeListener(this);
        }
        // Clearing the reference makes a second detach call do nothing.
        properties = null;
    }

    public void onSpecificGravityChanged(ParameterValue value)
    {}

    public void onUnitWeightSandGravelChanged(ParameterValue value)
    {}

    public void onUnitWeightSiltChanged(ParameterValue value)
    {}

    public void onUnitWeightClayChanged(ParameterValue value)
    {}

}
