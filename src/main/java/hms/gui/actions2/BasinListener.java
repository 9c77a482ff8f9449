/*
 * Forwards basin schematic count and flag changes from the properties holder to the main frame.
 * Once detach clears the view, late callbacks throw NullPointerException inside the handlers' try
 * blocks, and those exceptions are dropped.
 */
package hms.gui.actions2;

import hms.model.basin.BasinListenerHolder;
import hms.model.basin.BasinSchematicProperties;

class BasinListener extends BasinListenerHolder {

    private MainFrame view;

    BasinListener(MainFrame view, BasinSchematicProperties properties) {
        super(properties);
        this.view = view;
    }

    @Override
    public void detach() {
        super.detach();
        // Clearing the view is what sends any later callback into the muted catch blocks below.
        this.view = null;
    }

    @Override
    public void onCountChanged(int value) {
        try {
            this.view.refreshElementCount();
        } catch (NullPointerException e) {
            //mute any NPEs
        }
    }

    @Override
    public void onFlagChanged(boolean value) {
        try {
            this.view.refreshElementFlag();
        } catch (NullPointerException e) {
            //mute any NPEs
        }
    }

}
