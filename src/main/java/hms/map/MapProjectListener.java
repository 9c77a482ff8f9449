package hms.map;

import hms.model.Project;
import hms.model.ProjectListenerAdapter;

/**
 * Listens to the project in use and refreshes the map frame and its data
 * panel when the project changes.
 */
class MapProjectListener extends ProjectListenerAdapter { 
    /**
     * owner is never cleared, while map is nulled on project close so later callbacks skip the
     * refresh.
     */
    final MapFrame owner;
    private MapFrame map;
    public MapProjectListener(MapFrame o, MapFrame map, Project p) {
        super(p);
        owner = o;
        this.map = map;
    }
    /** Delete internal reference to open map frame */
    @Override public void onProjectClosing() {
        super.onProjectClosing();
        // After this, onCreated becomes a no-op because it tests map for null.
        this.map = null;
    }
    /**
     * Schedules a refresh of the data panel when the project is renamed.
     *
     * @param oldName The old name of the project.
     * @param newName The new name of the project.
     */
    @Override public void onRenamed(String oldName, String newName) {
        // The data panel may not exist yet or may already be gone, so a rename without it does
        // nothing.
        if (owner.dataPanel != null) {
            owner.dataPanel.scheduleRefresh();
        } 
    }
    @Override public void onCreated(String name, String summary) {
        if(map != null) map.refresh();
    }
}
