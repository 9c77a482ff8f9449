/*
 * Runnable that resets the owner reach panel's diameter label and then its diameter field to the
 * two given texts, unless the owner is disposed.
 */
package hms.gui.basin;

class DualTextUpdater implements Runnable {
    final String first;
    final String second;
    final ReachEditPanel owner;
    DualTextUpdater(ReachEditPanel owner, String first, String second) {
        this.owner = owner;
        this.first = first;
        this.second = second;
    }
    @Override
    public void run() {
        if (owner.disposed) { return; }
        owner.diameterLabel.resetText(first);
        owner.diameterField.resetText(second);
    }
}
