package hms.model.met.radiation.shortwave;

import hms.geo.CoordinateValue;

/**
 * Base type for shortwave methods that react to changes in the container's settings; it does
 * nothing by default.
 */
public class ShortwaveSettingsListener extends ShortwaveStub {
    public ShortwaveSettingsListener (final Fao56ShortwaveMethod container) {super(container);}

    /**
     * Does nothing here; subclasses override it to react.
     */
    public void applySettings (final CoordinateValue settings) {}

    /**
     * Releases this listener: it stops receiving the component's events.
     */
    public void reset () {detach();}
}
