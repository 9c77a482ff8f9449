/*
 * Listener whose gage-name hook does nothing unless a subclass overrides it.
 */
package hms.model.met.gage;

import hms.model.met.MetListener;

public class DewPointObserver extends MetListener
{

    /* Methods */

    public void onGageChanged(String name) { }

}
