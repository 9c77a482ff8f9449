/*
 * Listener type whose gage-name callback does nothing unless a subclass overrides it.
 */
package hms.model.met.pressure;

public class GagePressureListener
        extends hms.model.met.MetListener {

    public void onGageNameChanged(String name) {
    }
}
