/*
 * Writes the given text into a BasinSoilPanel's diameter field through resetText when run,
 * skipping the write once the panel is disposed.
 */
package hms.gui.basin;

class SetTextTask2 implements Runnable {
    final String text;
    final BasinSoilPanel owner;

    SetTextTask2(BasinSoilPanel controller, String text) {
        this.owner = controller;
        this.text = text;
    }

    @Override
    public void run() {
        if(owner.disposed) {
            return;
        }
        owner.diameterField.resetText(text);
    }
}
