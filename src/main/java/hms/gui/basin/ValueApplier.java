/*
 * Runnable that writes text into the sediment panel's temperature average field through resetText,
 * unless the panel has been disposed.
 */
package hms.gui.basin;

class ValueApplier implements Runnable {

    final BasinSedimentPanel owner;
    final String text;

    ValueApplier(BasinSedimentPanel owner, String s) {
        this.owner = owner;
        text = s;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }

        owner.tempAverageField.resetText(text);
    }

}
