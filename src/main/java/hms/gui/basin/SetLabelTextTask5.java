/*
 * Sets the panel's element name label to the given text when run, and does nothing if the panel
 * has been disposed by then.
 */
package hms.gui.basin;

class SetLabelTextTask5 implements Runnable {
    final String text;
    final ErosionInputPanel owner;

    SetLabelTextTask5(ErosionInputPanel controller, String text) {
        this.owner = controller;
        this.text = text;
    }

    @Override
    public void run() {
        if(owner.disposed) {
            return;
        }
        owner.elementNameLabel.setText(text);
    }
}
