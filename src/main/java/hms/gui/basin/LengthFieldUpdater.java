/*
 * Resets the reach edit panel's length field to the text captured when queued, unless the panel is
 * disposed.
 */
package hms.gui.basin;

class LengthFieldUpdater implements Runnable {
    final String value;
    final ReachEditPanel owner;
    LengthFieldUpdater(ReachEditPanel owner, String value) {
        this.owner = owner;
        this.value = value;
    }
    @Override
    public void run() {
        if (owner.disposed) { return; }
        owner.lengthField.resetText(value);
    }
}
