/*
 * Listens to a snapshot album and, on each snapshot addition, removal or change, asks the states
 * panel to rebuild its start options. detach clears the panel, so a later event throws
 * NullPointerException inside refresh, which swallows it and does nothing.
 */
package hms.gui.basin;

import hms.model.project.Snapshot;
import hms.model.project.SnapshotAlbum;

/**
 * Reloads the start state choices of the states panel when the project's snapshots change.
 */
class AlbumListener extends hms.model.project.AlbumListener {
    final ComputeStatesPanel owner;
    /**
     * owner stays set for the listener's life, while panel is the reference detach clears.
     */
    private ComputeStatesPanel panel;

    public AlbumListener(final ComputeStatesPanel owner, final ComputeStatesPanel panel, final SnapshotAlbum album) {
        super(album);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onSnapshotAdded(Snapshot snapshot) {
        refresh();
    }

    @Override
    public void onSnapshotRemoved(Snapshot snapshot) {
        refresh();
    }

    @Override
    public void onSnapshotChanged(Snapshot snapshot) {
        refresh();
    }

    private void refresh() {
        try {
            panel.refreshStartOptions();
        } catch (NullPointerException e) {
        } // indicates we were released
    }
}
