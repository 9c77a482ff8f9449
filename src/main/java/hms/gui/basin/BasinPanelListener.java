/*
 * Forwards property-change notifications from a subbasin to the target panel's updateName, passing
 * on only the name argument. dispose clears the panel reference; later notifications then throw
 * NullPointerException, which onPropertyChanged swallows.
 */
package hms.gui.basin;

import hms.model.basin.BasinListenerAdapter2;
import hms.model.basin.Subbasin;

public class BasinPanelListener extends BasinListenerAdapter2 {
    protected BasinPanel3 panel;
    final BasinPanel3 owner;
    
    public BasinPanelListener(BasinPanel3 owner, BasinPanel3 target, Subbasin basin) {
        super(basin);
        this.owner = owner;
        panel = target;
    }
    
    @Override
    public void dispose() {
        super.dispose();
        panel = null;
    }

    @Override
    public void onPropertyChanged(String msg, String aName) {
        try {
            // The msg argument is ignored, so every property change is treated as a name update.
            panel.updateName(aName);
        }
        catch (NullPointerException e) {
            // The panel has already been disposed.
        }
    }
}
