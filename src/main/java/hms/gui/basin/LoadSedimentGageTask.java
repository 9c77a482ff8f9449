package hms.gui.basin;

/**
 * Selects the element's observed sediment gage in its combo box, on the event thread.
 */
class LoadSedimentGageTask implements Runnable {
    final ElementOptionsPanel owner;
    final String gageName;

    LoadSedimentGageTask(ElementOptionsPanel owner, String gageName) {
        this.owner = owner;
        this.gageName = gageName;
    }

    @Override
    public void run() {
        if (owner.disposed) return;
        owner.loadSedimentGage(true);
    }
}
