package hms.gui.base;

import hms.Messages;

import javax.swing.JOptionPane;

/**
 * Shows the manager's error text in a dialog over the manager; posted to the event thread.
 */
class ShowErrorRunnable implements Runnable {

    final PairedDataManager dialog;
    private final String text;

    ShowErrorRunnable(PairedDataManager d, String text) {
        dialog = d;
        this.text = text;
    }

    @Override
    public void run() {
        JOptionPane.showMessageDialog(dialog, text, Messages.getText("PDMD_Title"), JOptionPane.ERROR_MESSAGE);
    }

}
