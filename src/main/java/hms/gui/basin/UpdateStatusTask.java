package hms.gui.basin;

/**
 * Shows the reservoir's new name in the dam top editor on the event thread.
 */
class UpdateStatusTask implements Runnable {
    final DamTopEditor owner;
    final String status;

    UpdateStatusTask(DamTopEditor owner, String status) {
        this.owner = owner;
        this.status = status;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.elementNameLabel.setText(status);
    }
}
