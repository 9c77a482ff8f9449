/*
 * Relays node-set change events from an inverse-distance method to an InverseNodePanel, whose
 * reload queues a row update from a copy of the current nodes. Once the listener is detached, the
 * panel reference is cleared and later events are dropped.
 */
package hms.gui.basin;

import hms.model.met.gridded.IdwNode;
import hms.model.met.gridded.InverseDistanceMethod;
import hms.model.met.gridded.NodeEventAdapter;

class InverseNodeListener extends NodeEventAdapter {
    private InverseNodePanel panel;
    final InverseNodePanel outer;

    public InverseNodeListener(InverseNodePanel outer, InverseNodePanel panel, InverseDistanceMethod method) {
        super(method);
        this.outer = outer;
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        // Clearing the panel after the superclass detach makes any callback that still arrives hit
        // a null reference, which the empty catch blocks below absorb.
        this.panel = null;
    }

    @Override
    public void onNodeAdded(IdwNode node) {
        try {
            // A NullPointerException here means this listener was already detached, so the event
            // is ignored rather than reloading a disposed panel.
            this.panel.reload();
        } catch (NullPointerException e) {
            ;
        }

    }

    @Override
    public void onNodeRemoved(IdwNode node) {
        try {
            this.panel.reload();
        } catch (NullPointerException e) {
            ;
        }

    }

    @Override
    public void onNodeRenamed(IdwNode node) {
        try {
            this.panel.reload();
        } catch (NullPointerException e) {
            ;
        }

    }

    @Override
    public void onNodeUpdated(IdwNode node) {
        try {
            this.panel.reload();
        } catch (NullPointerException e) {
            ;
        }

    }
}
