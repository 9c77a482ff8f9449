/*
 * Disables the eight subbasin buttons, the three reach buttons and the subbasin-reach button
 * unconditionally; these are the same twelve controls that SubbasinReachButtonUpdater resets and
 * can re-enable.
 */
package hms.gui.actions2;

class SubbasinReachButtonDisabler implements Runnable {
    final MainFrame owner;

    SubbasinReachButtonDisabler(MainFrame mainFrame) {
        owner = mainFrame;
    }

    @Override
    public void run() {
        owner.subbasinButton1.setEnabled(false);
        owner.subbasinButton2.setEnabled(false);
        owner.subbasinButton3.setEnabled(false);
        owner.subbasinButton4.setEnabled(false);
        owner.subbasinButton5.setEnabled(false);
        owner.subbasinButton6.setEnabled(false);
        owner.subbasinButton7.setEnabled(false);
        owner.subbasinButton8.setEnabled(false);
        owner.reachButton1.setEnabled(false);
        owner.reachButton2.setEnabled(false);
        owner.reachButton3.setEnabled(false);
        owner.subbasinReachButton.setEnabled(false);
    }
}
