/*
 * Shows a non-modal validation window for a DataStore, with a progress bar, a read-only styled
 * message log and a Cancel button. The constructor lays out the window, subscribes to the store's
 * property changes, prepares three text styles, shows the window and starts a DataValidationWorker
 * with the store, bar and button. "error" events append their text to the log, and "progress"
 * events turn the bar from indeterminate into a percentage display; both updates move onto the
 * event thread through invokeLater. Cancel asks the store to cancel and disposes the window.
 */
package hms.gui;

import hms.IconStore;
import hms.Hms;
import hms.Messages;
import hms.model.ProjectManager;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.dss.DataStore;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class ItemValidationDialog {
    private final static Logger LOG = Logger.getLogger(ItemValidationDialog.class.getName());
    /**
     * The text pane's document. appendMessage always inserts at its current length, so messages
     * stay in arrival order.
     */
    private final Document document;
    private SimpleAttributeSet noteStyle;
    private SimpleAttributeSet warningStyle;
    private SimpleAttributeSet errorStyle;

    public ItemValidationDialog(DataStore source) {
        JDialog dialog = new JDialog();
        dialog.setTitle(String.format("Grid Data Validation [%s]", source.sourceName()));
        dialog.setLocationRelativeTo(Hms.hmsFrame());
        dialog.setSize(new Dimension(600, 400));
        dialog.setIconImage(IconStore.getIcon("EX_GridData").getImage());

        JProgressBar progressBar = new JProgressBar(0, 100);
        progressBar.setIndeterminate(true);
        progressBar.setStringPainted(false);

        JPanel progressPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        progressPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        progressPanel.add(progressBar);

        JTextPane textPane = new JTextPane();
        textPane.setEditable(false);
        DefaultCaret caret = (DefaultCaret) textPane.getCaret();
        // ALWAYS_UPDATE makes the caret follow every insertion, so the scroll pane keeps the
        // newest message in view.
        caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
        JScrollPane scroller = new JScrollPane(textPane);

        JPanel myTextPanel = new JPanel();
        myTextPanel.setLayout(new BoxLayout(myTextPanel, BoxLayout.PAGE_AXIS));
        myTextPanel.add(scroller);
        myTextPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JButton cancel = new JButton(Messages.getText("DssGridSetValidatorCancel"));
        cancel.setEnabled(true);
        // The store is told to cancel before the window is disposed.
        cancel.addActionListener((e) -> {
            source.cancel();
            dialog.dispose();
            dialog.setVisible(false);
        });

        JPanel buttonBar = new JPanel();
        buttonBar.setLayout(new BoxLayout(buttonBar, BoxLayout.LINE_AXIS));
        buttonBar.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        buttonBar.add(Box.createHorizontalGlue());
        buttonBar.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonBar.add(cancel);


        dialog.add(progressPanel, BorderLayout.NORTH);
        dialog.add(myTextPanel, BorderLayout.CENTER);
        dialog.add(buttonBar, BorderLayout.SOUTH);

        // The property name "error" is matched exactly, while "progress" is matched ignoring case.
        // A progress value must unbox to an int, and the bar leaves indeterminate mode on the
        // first such event, showing for example "40%" for a value of 40.
        source.addPropertyChangeListener((the_source) -> {
            String evtValue = String.valueOf(the_source.getNewValue());
            if (the_source.getPropertyName().equals("error")) {
                SwingUtilities.invokeLater(() -> {
                    appendMessage(evtValue);
                });
            }
            if (the_source.getPropertyName().equalsIgnoreCase("progress")) {
                int value = (int) the_source.getNewValue();
                SwingUtilities.invokeLater(() -> {
                    progressBar.setIndeterminate(false);
                    progressBar.setStringPainted(true);
                    progressBar.setValue(value);
                    progressBar.setString(String.valueOf(value) + "%");
                });
            }
        });

        // Assigned after the listener is registered. Listener updates only touch it later, inside
        // invokeLater runnables.
        document = textPane.getDocument();

        // The styles are created before the worker starts, so messages it produces get their
        // colour instead of a null attribute set.
        initStyles();
        dialog.setVisible(true);
        // The worker also receives the progress bar and the Cancel button.
        new DataValidationWorker(this, source, progressBar, cancel).execute();
    }

    /**
     * Chooses the style by case-sensitive prefix, testing ERROR, then WARNING, then NOTE. A
     * message starting with none of these is dropped, and each accepted message is followed by the
     * platform line separator.
     */
    final void appendMessage(String message) {
        try {
            if (message.startsWith("ERROR")) {
                document.insertString(document.getLength(), message + System.lineSeparator(), errorStyle);
            } else if (message.startsWith("WARNING")) {
                document.insertString(document.getLength(), message + System.lineSeparator(), warningStyle);
            } else if (message.startsWith("NOTE")) {
                document.insertString(document.getLength(), message + System.lineSeparator(), noteStyle);
            }
        } catch (BadLocationException ble) {
            LOG.warning(ble::getMessage);
        }
    }

    /**
     * The three styles share the text field font's family and the configured font size, and differ
     * only in the note, warning and error colours read from the program settings.
     */
    private void initStyles() {
        ProjectManager manager = Hms.hmsEngine();

        Font font = UIManager.getFont("TextField.font");
        String fontFamily = font.getFamily();
        int size = ProjectDataRegistry.getSettings().fontSize();

        noteStyle = new SimpleAttributeSet();
        StyleConstants.setFontFamily(noteStyle, fontFamily);
        StyleConstants.setFontSize(noteStyle, size);
        StyleConstants.setForeground(noteStyle, manager.programSettings().noteColor());

        warningStyle = new SimpleAttributeSet();
        StyleConstants.setFontFamily(warningStyle, fontFamily);
        StyleConstants.setFontSize(warningStyle, size);
        StyleConstants.setForeground(warningStyle, manager.programSettings().warningColor());

        errorStyle = new SimpleAttributeSet();
        StyleConstants.setFontFamily(errorStyle, fontFamily);
        StyleConstants.setFontSize(errorStyle, size);
        StyleConstants.setForeground(errorStyle, manager.programSettings().errorColor());
    }
}
