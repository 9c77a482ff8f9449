/*
 * Runnable that zooms the map frame's panel to a rectangle, passing false as zoomToRect's second
 * argument; a NullPointerException, such as from a missing panel, is logged instead of thrown.
 */
package hms.map;

import hec.map.WorldRect;

import java.util.logging.Level;

class SetExtentTask implements Runnable {
    final WorldRect rect;
    final MapFrame owner;
    SetExtentTask(MapFrame owner, WorldRect rect) {
        this.owner = owner;
        this.rect = rect; 
    }
    @Override public void run() { 
        try {
            owner.getMapPanel().zoomToRect(rect, false); 
        } catch(NullPointerException np) {
            MapFrame.LOG.log(Level.SEVERE, np, np::getMessage);
        }
    }
}
