package hms.gui.basin;

/**
 * Selects the level dam top's flow direction captured when the task was queued.
 */
class SyncLevelDirectionTask implements Runnable {
    final DamTopEditor owner;
    final boolean mainDirection;

    SyncLevelDirectionTask(DamTopEditor owner, boolean mainDirection) {
        this.owner = owner;
        this.mainDirection = mainDirection;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        String item = hms.Messages.getText(mainDirection ? "RLO_DirectionMain" : "RLO_DirectionAuxillary");
        owner.levelDirectionCombo.setSelectedItem(item);
        owner.levelDirectionCombo.setOriginalValue(item);
    }
}
