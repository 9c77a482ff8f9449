package hms.gui.basin;

/**
 * Selects the element's elevation-discharge table in its combo box, on the event thread.
 */
class LoadEdfTableTask implements Runnable {
    final ElementOptionsPanel owner;
    final String tableName;

    LoadEdfTableTask(ElementOptionsPanel owner, String tableName) {
        this.owner = owner;
        this.tableName = tableName;
    }

    @Override
    public void run() {
        if (owner.disposed) return;
        owner.loadEdfTable(true);
    }
}
