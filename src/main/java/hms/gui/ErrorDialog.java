/*
 * Holds the message in a read-only, word-wrapped text area built by the constructor; showDialog
 * lays it out above a Close button and shows it, while Close, closeDialog and apply all hide and
 * dispose the window.
 */
package hms.gui;

import hms.Hms;
import hms.Messages;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A window that shows an error message under the given title.
 */
public class ErrorDialog extends JDialog {

    final JTextArea messageArea;

    public ErrorDialog(String title, String message) {
        super(Hms.hmsFrame());
        setTitle(title);
        // Sized to 8 rows by 40 columns, which pack in showDialog uses; the scroll pane shows any
        // longer text.
        messageArea = new JTextArea(message, 8, 40);
        messageArea.setEditable(false);
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
    }

    public void showDialog() {
        JButton close = new JButton(Messages.getText("ErrorDialog_Close_L"));
        close.addActionListener(e -> closeDialog());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(close);
        JPanel content = new JPanel(new BorderLayout(0, 6));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(new JScrollPane(messageArea), BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        pack();
        // Centred over the main frame that the constructor passed as owner.
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    public void closeDialog() {
        // Disposing after hiding releases the native resources of the window.
        setVisible(false);
        dispose();
    }

    /** The message takes no input: applying acknowledges and closes it. */
    public void apply() {
        closeDialog();
    }
}
