package hms.gui.base;

import hms.Messages;

import javax.swing.JOptionPane;

/**
 * Shows the manager's message text in a dialog over the manager; posted to the event thread.
 */
class ShowMessageRunnable implements Runnable {

    final PairedDataManager dialog;
    private final String text;

    ShowMessageRunnable(PairedDataManager d, String text) {
        dialog = d;
        this.text = text;
    }

    @Override
    public void run() {
        JOptionPane.showMessageDialog(dialog, text, Messages.getText("PDMD_Title"), JOptionPane.INFORMATION_MESSAGE);
    }

}
