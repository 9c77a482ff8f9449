/*
 * Runnable that zooms the map frame's panel to a rectangle, passing true as zoomToRect's second
 * argument; a NullPointerException, such as from a missing panel, is logged instead of thrown.
 */
package hms.map;

import hec.map.WorldRect;

import java.util.logging.Level;

class SetExtentAnimatedTask implements Runnable {
    final WorldRect rect;
    final MapFrame owner;
    SetExtentAnimatedTask(MapFrame o, WorldRect r) { 
        owner = o; 
        rect = r; 
    }
    @Override public void run() {
    	try {
    		owner.getMapPanel().zoomToRect(rect, true); 
    	} catch(NullPointerException np) {
            MapFrame.LOG.log(Level.SEVERE, np, np::getMessage);    		
    	}
    }
}
