/*
 * Puts the given text into ErosionInputPanel's cover field through resetText when run; after
 * dispose it does nothing.
 */
package hms.gui.basin;

class SetValueTask implements Runnable {
    final String value;
    final ErosionInputPanel owner;

    SetValueTask(ErosionInputPanel controller, String value) {
        this.owner = controller;
        this.value = value;
    }

    @Override
    public void run() {
        if(owner.disposed) {
            return;
        }
        owner.coverField.resetText(value);
    }
}
