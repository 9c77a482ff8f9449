/*
 * Runnable queued on the Swing event thread that shows its stored message in a modal error dialog
 * whose title comes from Messages.
 */
package hms;

import javax.swing.JOptionPane;

class ErrorDialogTask implements Runnable {
    final String message;
    final HmsModelData processor;

    ErrorDialogTask(HmsModelData processor, String message) {
        this.processor = processor;
        this.message = message;
    }

    @Override
    public void run() {
        JOptionPane.showMessageDialog(null, message, Messages.getString("ErrPr_Error"), JOptionPane.ERROR_MESSAGE);
    }
}
