/*
 * Runnable that resets the owner reach panel's bottom width label and then its bottom width field
 * to the two given texts, unless the owner is disposed.
 */
package hms.gui.basin;

class DualTextUpdater2 implements Runnable {
    final String first;
    final String second;
    final ReachEditPanel owner;
    DualTextUpdater2(ReachEditPanel owner, String first, String second) {
        this.owner = owner;
        this.first = first;
        this.second = second;
    }
    @Override
    public void run() {
        if (owner.disposed) { return; }
        owner.bottomWidthLabel.resetText(first);
        owner.bottomWidthField.resetText(second);
    }
}
