package hms.gui.basin;

/**
 * Reloads the dam top editor's cross-section list and selection, then lays the form out again, on the event thread.
 */
class RefreshFormTask implements Runnable {
    final DamTopEditor owner;


    RefreshFormTask(DamTopEditor owner) {
        this.owner = owner;

    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        if (owner.nonLevelDamTop != null && owner.xsectCombo != null) {
            owner.loadCrossSections();
            owner.updateXsectName();
        }
        owner.revalidate();
        owner.repaint();
    }
}
