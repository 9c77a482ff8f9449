package hms.gui.basin;

/**
 * Runnable that sets the element name label on the event thread, unless the panel was disposed
 * first.
 */
class LabelTextUpdater3 implements Runnable {

    final String str;
    final SedGradePanelBase owner;

    LabelTextUpdater3(SedGradePanelBase sedgradepanelbase, String s) {
        owner = sedgradepanelbase;
        super();
        str = s;
    }

    @Override
    public void run() {
        if (owner.disposed) {
            return;
        } else {
            owner.elementNameLabel.setText(str);
            return;
        }
    }
}
