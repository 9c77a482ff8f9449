package hms.model.met.radiation.longwave;

import hms.geo.CoordinateValue;
import hms.model.met.radiation.shortwave.Fao56ShortwaveMethod;
import hms.model.met.radiation.shortwave.ShortwaveSettingsListener;

/**
 * Listener that copies relay settings to the owning FAO 56 longwave method.
 */
class Fao56RelayListener extends ShortwaveSettingsListener
{

    /**
     * Must be set before applySettings is called; reset() sets it to null.
     */
    Fao56LongwaveMethod owner;

    Fao56RelayListener(Fao56ShortwaveMethod container)
    {
        super(container);
    }

    /**
     * Releases any resources used by this object.
     */
    @Override
    public void reset()
    {
        owner = null;
        super.reset();
    }

    /**
     * Copies the specified relay to the relay of the owner.
     */
    @Override
    public void applySettings(CoordinateValue relay)
    {
        owner.getRelay().copyFrom(relay);
    }

}
