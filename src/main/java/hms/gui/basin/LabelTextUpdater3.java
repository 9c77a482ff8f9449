/*
 * Sets a sediment panel's name label on the Swing event thread.
 */
package hms.gui.basin;

class LabelTextUpdater3 implements Runnable {

    final String str;
    final SedimentElementPanel owner;

    LabelTextUpdater3(SedimentElementPanel sedgradepanelbase, String s) {
        super();
        owner = sedgradepanelbase;
        str = s;
    }

    @Override
    public void run() {
        // Does nothing if the panel was disposed before the task ran.
        if (owner.disposed) {
            return;
        } else {
            owner.nameLabel.setText(str);
            return;
        }
    }
}
