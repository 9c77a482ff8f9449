package hms.map;

import hms.model.data.DataChangeListener;
import hms.model.project.ComputeSpecification;

import java.util.logging.Level;

/**
 * Refreshes the map when the compute specification or run name changes; detach drops the map
 * reference.
 */
class MapComputeListener extends DataChangeListener {
    final MapFrame owner;
    private MapFrame map;
    /**
     * Constructs the compute listener for the given map frame.
     *
     * @param o The owning map frame.
     * @param map The map frame to refresh.
     */
    public MapComputeListener(MapFrame o, MapFrame map) {
        super();
        owner = o;
        this.map = map;
    }
    @Override public void unregister() {
        super.unregister();
        this.map = null;
    }
    @Override public void onComputeSpecChanged(ComputeSpecification spec, Class<?> src) { 
    	try {
    		// Checked for null so a late event after detach is ignored.
    		if(map != null) map.refresh();
    	} catch(NullPointerException np) {
            MapFrame.LOG.log(Level.SEVERE, np, np::getMessage);
    	}
    }
    @Override public void onRunNameChanged(String name, Class<?> src) { 
        try {
            // Unlike onComputeSpecChanged there is no null test; after detach the resulting
            // exception is only logged.
            map.refresh(); 
        } catch(NullPointerException np) {
            MapFrame.LOG.log(Level.SEVERE, np, np::getMessage);
        }
    }
}
