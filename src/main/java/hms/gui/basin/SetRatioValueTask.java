/*
 * Event-thread task that loads captured ratio text into RunPanel2's value field as its initial
 * text, unless the panel is disposed.
 */
package hms.gui.basin;

class SetRatioValueTask implements Runnable {
    final String text;

    final RunPanel2 owner;

    SetRatioValueTask(RunPanel2 panel, String ratioText) {
        owner = panel;
        text = ratioText;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        }
        owner.ratioValueField.setInitialText(text);
    }
}
