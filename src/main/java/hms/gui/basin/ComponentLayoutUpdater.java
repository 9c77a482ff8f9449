package hms.gui.basin;

/**
 * Rebuilds the reach editor's rows on the event thread, unless the panel is disposed by then.
 */
class ComponentLayoutUpdater implements Runnable {
    final ReachEditPanel owner;
    ComponentLayoutUpdater(ReachEditPanel owner) {
        this.owner = owner;
    }
    @Override
    public void run() {
        if (owner.disposed) { return; }
        owner.updateComponentLayout(true);
    }
}
