/*
 * Listens to one baseflow state: it registers itself in the constructor, is called through
 * onNotify on changes, and detach unregisters it once and clears the owner.
 */
package hms.model.basin.recession;

import java.util.logging.Logger;

public class ComponentBase {

    private static final Logger LOGGER = Logger.getLogger(ComponentBase.class.getName());
    
    protected BaseflowState owner;
    
    public ComponentBase(BaseflowState owner) {
        this.owner = owner;
        this.owner.addListener(this);
    }
    
    public void detach() {
        if (owner != null) {
            owner.removeListener(this);
            owner = null;
        }
    }

    public void onNotify() {
        // nothing in base class
    }
}
