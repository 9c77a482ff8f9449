package hms.map;

/**
 * Holds the map layers form while its rows are changed: the edit in progress ends and every button
 * is disabled until setTableEnabled(true) sets them again.
 */
class DisableTableTask implements Runnable {
    final BasinDataPanel owner;

    DisableTableTask(BasinDataPanel o) { owner = o; }

    @Override public void run() {
        owner.table.setEditing(true);
        owner.moveUpButton.setEnabled(false);
        owner.moveDownButton.setEnabled(false);
        owner.importButton.setEnabled(false);
        owner.removeButton.setEnabled(false);
        owner.editButton.setEnabled(false);
        owner.configureButton.setEnabled(false);
    }
}
