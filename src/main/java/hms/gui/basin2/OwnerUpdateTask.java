package hms.gui.basin2;

import hms.model.basin.BasinModel2;
import hms.model.basin.ElementListener;

/**
 * Listener that refreshes the owner's table when elements are reordered or moved.
 *
 */
class OwnerUpdateTask extends ElementListener {
    protected BaseTablePanel owner;

    final BaseTablePanel outer;

    /**
     * @param owner         the panel whose table is refreshed
     * @param basinManager  the manager of the basin we're listening to
     */
    public OwnerUpdateTask(BaseTablePanel outer, BaseTablePanel owner, BasinModel2 basinManager) {
        // Listens on the basin taken from the manager at construction time.
        super(basinManager.getElementRegistry());
        this.outer = outer;
        this.owner = owner;
    }

    /**
     * reset our parameters
     */
    @Override
    public void detach() {
        super.detach();
        // After detach the owner is null. The handlers below then swallow the resulting
        // NullPointerException.
        owner = null;
    }

    @Override
    public void onReordered() {
        try {
            // A NullPointerException here is ignored, which also covers events that arrive after
            // detach.
            owner.refreshTable(true);
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public void onElementsMoved(int offset, int startIdx, int endIdx) {
        try {
            // Any move range is handled by a full refresh, so offset and the indexes are not used.
            owner.refreshTable(true);
        } catch (NullPointerException ignored) {
        }
    }
}
