package hms.gui.basin;

/**
 * Sets the crest elevation field text on the event thread.
 */
class SetCrestTextTask implements Runnable {
    final DamTopEditor owner;
    final String text;

    SetCrestTextTask(DamTopEditor owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.crestField.setText(text);
    }
}
