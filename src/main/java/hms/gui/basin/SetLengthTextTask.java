package hms.gui.basin;

/**
 * Sets the dam top length field text on the event thread.
 */
class SetLengthTextTask implements Runnable {
    final DamTopEditor owner;
    final String text;

    SetLengthTextTask(DamTopEditor owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.lengthField.setText(text);
    }
}
