/*
 * Watches the gage data source. When a crop coefficient gage is added, removed or renamed, it
 * queues a ViewReloader for the canopy panel on the event thread; other gage types are ignored.
 * detach clears panel, so later events queue nothing.
 */
package hms.gui.basin;

import javax.swing.SwingUtilities;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageChangeEvent;
import hms.model.data.gage.GageType;

/**
 * Reloads the canopy panel's crop coefficient gage choices when such a gage is added, removed or
 * renamed. After detach the callbacks are dropped.
 */
class CropGageWatcher extends GageChangeEvent {
    final CanopyPanel owner;
    private CanopyPanel panel;

    CropGageWatcher(CanopyPanel owner, CanopyPanel panel, DataSource2 gages) {
        super(gages);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void detach() {
        super.detach();
        panel = null;
    }

    @Override
    public void onAdded(DataEntry entry) {
        refresh(entry);
    }

    @Override
    public void onRemoved(DataEntry entry) {
        refresh(entry);
    }

    @Override
    public void onRenamed(String oldName, DataEntry entry) {
        refresh(entry);
    }

    private void refresh(DataEntry entry) {
        // Read once into a local, so the null check and the queued task use the same panel even if
        // detach clears the field meanwhile.
        CanopyPanel target = panel;
        if (target != null && GageType.CROP_COEFFICIENT.equals(entry.getGageType())) {
            SwingUtilities.invokeLater(new ViewReloader(target));
        }
    }
}
