/*
 * Refreshes the dam top editor whenever a distance-elevation table is added, removed or renamed in
 * the paired data store; other table types are skipped. refreshView runs directly on the thread
 * that reported the change. release detaches from the store and clears editor, so a late event
 * ends in the empty catch.
 */
package hms.gui.basin;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

/**
 * Reloads the dam top editor's cross-section choices when a distance-elevation table is added,
 * removed or renamed.
 */
class DamTopTableListener extends PairedDataListener {
    final DamTopEditor owner;
    private DamTopEditor editor;

    DamTopTableListener(DamTopEditor owner, DamTopEditor editor, PairedDataContainer2 store) {
        super(store);
        this.owner = owner;
        this.editor = editor;
    }

    void release() {
        detach();
        editor = null;
    }

    @Override
    public void onPairedDataAdded(PairedData data) {
        reload(data);
    }

    @Override
    public void onPairedDataRemoved(PairedData data) {
        reload(data);
    }

    @Override
    public void onPairedDataRenamed(String oldName, PairedData data) {
        reload(data);
    }

    private void reload(PairedData data) {
        try {
            // The type check comes before editor is touched, so tables of other types never reach
            // the editor.
            if (data.getType().equals(PairedDataType.DISTANCE_ELEVATION_TABLE)) {
                editor.refreshView();
            }
        } catch (NullPointerException e) {
        } // released
    }
}
