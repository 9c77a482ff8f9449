/*
 * Relays name changes from a basin model to a panel. The adapter base is built on the model,
 * onNameChanged passes each new name to the target panel's setNameLater, and detach drops the
 * panel reference.
 */
package hms.gui.basin;

import hms.model.basin.BasinModel2;
import hms.model.basin.BasinListenerAdapter3;

class BasinNameListener4 extends BasinListenerAdapter3 {
    private BasinPanel3 target;
    final BasinPanel3 owner;

    public BasinNameListener4(BasinPanel3 owner, BasinPanel3 basinPanel3, BasinModel2 basin) {
        super(basin);
        this.owner = owner;
        target = basinPanel3;
    }
    
    @Override
    public void detach() {
        super.detach();
        target = null;
    }
    
    @Override
    public void onNameChanged(String aName) {
        // After detach has nulled target, a late notification throws NullPointerException here and
        // is swallowed, so the call does nothing.
        try {
            target.setNameLater(aName);
        }
        catch (NullPointerException e) {
            // The panel has already been disposed.
        }
    }
}
