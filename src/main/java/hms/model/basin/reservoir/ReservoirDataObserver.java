package hms.model.basin.reservoir;

import hms.model.basin.hydraulics.StructureObserver;

/**
 * Watches the data of a gage release: every change of the release reaches onModelChanged with the
 * name of the gage it follows. Every hook is an empty default, so a subclass overrides only what
 * it needs; release stops the watching.
 */
public class ReservoirDataObserver extends StructureObserver {
    private GageRelease data;

    public ReservoirDataObserver(GageRelease data) {
        super(data);
        this.data = data;
    }

    /** Stops watching the release. */
    public void release() {
        detach();
        data = null;
    }

    @Override
    public void onChanged() {
        GageRelease watched = data;
        onModelChanged(watched == null ? "" : watched.getGage());
    }

    /** The watched release changed; the value is the name of its gage. */
    public void onModelChanged(String value) {
    }
}
