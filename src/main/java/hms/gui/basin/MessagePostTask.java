package hms.gui.basin;

import javax.swing.JOptionPane;

/**
 * Shows a message from an uncertainty parameter panel on the event dispatch thread.
 */
class MessagePostTask implements Runnable {

    final UncertaintyParmPanel owner;
    final String title;
    final String message;

    MessagePostTask(UncertaintyParmPanel owner, String title, String message) {
        this.owner = owner;
        this.title = title;
        this.message = message;
    }

    @Override
    public void run() {
        JOptionPane.showMessageDialog(owner, message, title, JOptionPane.INFORMATION_MESSAGE);
    }
}
