package hms.map;

import hms.Hms;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 *  Keeps the title of the map frame current and clears the registered basin
 *  record when the frame closes.
 */
class MapFrameListener extends InternalFrameAdapter {
    final MapFrame owner;
    /**
     * Holds the frame whose title is refreshed on open and deiconify.
     */
    MapFrameListener(MapFrame o) { super(); owner = o; }
    /** Adjusts displayed title for this map frame. */
    @Override public void internalFrameDeiconified(InternalFrameEvent e) { 
        owner.updateTitle(); 
    }
    /**
     * Marks the map manager as closing and clears the basin record registered
     * for map frames.
     */
    @Override public void internalFrameClosing(InternalFrameEvent e) {
        // The manager is flagged as closing before the registry is cleared, so anything reacting
        // to the cleared basin record can already see the shutdown state.
        Hms.hmsFrame().getDesktopManager().setClosing(true);
        // The cast to BasinModel3 picks the overload; a bare null would be ambiguous if several
        // setBasinRecord overloads take a reference.
        ProjectDataRegistry.setBasinRecord((BasinModel3)null, MapFrame.class);
    }
    /** Opened internal frames should have their title updated */
    @Override public void internalFrameOpened(InternalFrameEvent e) {
        owner.updateTitle();
    }
}
