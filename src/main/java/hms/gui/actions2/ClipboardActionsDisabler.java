/*
 * Unconditionally disables the frame's cut, copy and paste menu items.
 */
package hms.gui.actions2;

class ClipboardActionsDisabler implements Runnable {

    final MainFrame frame;

    ClipboardActionsDisabler(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void run() {
        frame.cutItem.setEnabled(false);
        frame.copyItem.setEnabled(false);
        frame.pasteItem.setEnabled(false);
    }
}
