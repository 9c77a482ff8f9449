/*
 * Listener type that a sunshine method notifies when its gage name changes; its handler is empty.
 */
package hms.model.met.radiation.shortwave;

public class SunshineOutputListener extends ShortwaveComponent2 {
    public SunshineOutputListener (final SunshineShortwaveMethod method) {super(method);}

    public void onGageChanged (final String name) {}
}
