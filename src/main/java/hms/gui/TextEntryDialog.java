/*
 * Keeps the applied note apart from the text being edited, and getText changes only when apply
 * runs. showDialog builds the layout around the text area, and closeDialog hides the dialog and
 * clears it from the dialog manager before disposing it.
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
 * A window with a titled text area in which the user writes or reads a note.
 */
public class TextEntryDialog extends JDialog {

    final JTextArea textArea;
    /**
     * Changes only in apply, so closing without Apply leaves getText returning the earlier text.
     */
    private String text;

    public TextEntryDialog(String title, String text) {
        super(Hms.hmsFrame());
        setTitle(title);
        this.text = text;
        // Twelve rows by forty columns set the area's preferred size, which pack uses for the
        // dialog size.
        textArea = new JTextArea(text, 12, 40);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
    }

    /** The text as last applied. */
    public String getText() {
        return text;
    }

    /** Takes the text the user typed as the dialog's text. */
    public void apply() {
        text = textArea.getText();
    }

    /**
     * The dialog is not modal, so this returns at once; the Apply and Close buttons act later on
     * the event thread.
     */
    public void showDialog() {
        JButton ok = new JButton(Messages.getText("TextEntry_Apply_L"));
        ok.addActionListener(e -> apply());
        JButton close = new JButton(Messages.getText("TextEntry_Close_L"));
        close.addActionListener(e -> closeDialog());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(ok);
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
        // The dialog manager is cleared before dispose, while this dialog is still intact.
        Hms.hmsDialogManager().clearTextEntryDialog();
        dispose();
    }
}
