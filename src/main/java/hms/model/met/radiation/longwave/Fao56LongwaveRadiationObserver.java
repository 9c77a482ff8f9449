package hms.model.met.radiation.longwave;

/**
 * The elevation listener of an FAO 56 longwave method as the views extend it: it is told through
 * onElevationChanged when the subbasin elevation of the method changes.
 */
public class Fao56LongwaveRadiationObserver extends ElevationListener
{
    /**
     * Registers a new listener on the specified FAO 56 longwave method.
     * @param radiation The longwave method that is watched.
     */
    public Fao56LongwaveRadiationObserver(Fao56LongwaveRadiation radiation)
    {
        super(radiation);
    }
}
