package hms.gui.base;

import hms.model.basin.KinematicWaveTransform;

/**
 * Mirrors break point additions, removals and renames of one extent into the dialog's list.
 */
class BasinModelListener extends KinematicWaveTransform.BasinStoreListener {

    final BasinManagerDialog owner;

    protected BasinManagerDialog dialog;

    public BasinModelListener(BasinManagerDialog owner, BasinManagerDialog dialog, KinematicWaveTransform.BasinExtent target) {
        super(target);
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void release() {
        super.release();
        // After release, the callbacks below see a null dialog and become no-ops through the
        // caught exception.
        this.dialog = null;
    }

    @Override
    public void onBasinAdded(KinematicWaveTransform.BasinInfo info) {
        try {
            dialog.addBasinName(info.getName());
        } catch (NullPointerException ignore) {
        }
    }

    @Override
    public void onBasinRemoved(KinematicWaveTransform.BasinInfo info) {
        try {
            dialog.removeBasinName(info.getName());
        } catch (NullPointerException ignore) {
        }
    }

    @Override
    public void onBasinRenamed(String formerName, String name) {
        try {
            // A rename is a removal followed by an add, both queued in that order on the event
            // thread, so the new name is re-sorted into place.
            dialog.removeBasinName(formerName);
            dialog.addBasinName(name);
        } catch (NullPointerException ignore) {
        }
    }

}
