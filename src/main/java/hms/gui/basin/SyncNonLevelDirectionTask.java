/*
 * Runs on the event thread. It selects the main or auxiliary entry of the nonlevel direction combo
 * and records that entry as the combo's original value. Nothing happens once the editor is
 * disposed.
 */
package hms.gui.basin;

/**
 * Selects the nonlevel dam top's flow direction captured when the task was queued.
 */
class SyncNonLevelDirectionTask implements Runnable {
    final DamTopEditor owner;
    final boolean mainDirection;

    SyncNonLevelDirectionTask(DamTopEditor owner, boolean mainDirection) {
        this.owner = owner;
        this.mainDirection = mainDirection;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        String item = hms.Messages.getText(mainDirection ? "RNO_DirectionMain" : "RNO_DirectionAuxillary");
        owner.nonLevelDirectionCombo.setSelectedItem(item);
        owner.nonLevelDirectionCombo.setOriginalValue(item);
    }
}
