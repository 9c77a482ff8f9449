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
 * A window with a titled text area in which the user writes or reads a note.
 */
public class TextEntryDialog extends JDialog {

    final JTextArea textArea;

    public TextEntryDialog(String title, String text) {
        super(Hms.hmsFrame());
        setTitle(title);
        textArea = new JTextArea(text, 12, 40);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
    }

    /** The text as the user left it. */
    public String getText() {
        return textArea.getText();
    }

    public void showDialog() {
        JButton close = new JButton(Messages.getText("TextEntry_Close_L"));
        close.addActionListener(e -> closeDialog());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(close);
        JPanel content = new JPanel(new BorderLayout(0, 6));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(new JScrollPane(textArea), BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    public void closeDialog() {
        setVisible(false);
        Hms.hmsDialogManager().clearTextEntryDialog();
        dispose();
    }
}
