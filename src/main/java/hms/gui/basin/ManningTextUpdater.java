/*
 * Runnable that writes the given text into the owner reach panel's Manning field with resetText,
 * unless the owner is disposed.
 */
package hms.gui.basin;

class ManningTextUpdater implements Runnable {
    final String value;
    final ReachEditPanel owner;
    ManningTextUpdater(ReachEditPanel owner, String value) {
        this.owner = owner;
        this.value = value;
    }
    @Override
    public void run() {
        if (owner.disposed) { return; }
        owner.manningField.resetText(value);
    }
}
