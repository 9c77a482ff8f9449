/*
 * Shows a progress bar above a scrolling log of messages, with a close button that stays disabled
 * until the caller enables it. setProgress and addMessage build runnables and queue them on the
 * event dispatch thread, so worker threads can report through them; messages are appended to the
 * text pane's document in order and coloured by their prefix. initStyles prepares the three text
 * styles at construction, taking colours from the engine's program settings and the font size from
 * the registry's settings. Callers mark the job finished with setComplete or setCloseEnabled.
 */
package hms.gui.dsspath;

import hms.Hms;
import hms.Messages;
import hms.model.ProgramSettings;
import hms.model.ProjectManager;
import hms.model.data.ProjectDataRegistry;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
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

public class ProgressDialog2
        extends JDialog
{

    private static final Logger logger = Logger.getLogger(ProgressDialog2.class.getName());

    private final JProgressBar progressBar;
    private final JButton closeButton;
    /**
     * The text pane's document; messages are inserted at its end, so the log only grows.
     */
    private transient final Document document;
    /**
     * Set once by initStyles in the constructor and used for every message without a warning or
     * error prefix.
     */
    private SimpleAttributeSet normalStyle;
    private SimpleAttributeSet warningStyle;
    private SimpleAttributeSet errorStyle;


    public ProgressDialog2(final Window owner)
    {
        super(owner);
        this.setSize(new Dimension(600, 400));
        // Indeterminate until the first setProgress call switches it to percentages from 0 to 100.
        progressBar = new JProgressBar(0, 100);
        progressBar.setIndeterminate(true);
        progressBar.setStringPainted(false);

        final JPanel progressPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        progressPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        progressPanel.add(progressBar);


        final JTextPane textPane = new JTextPane();
        textPane.setEditable(false);
        textPane.setFocusable(false);
        ((DefaultCaret) textPane.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
        final JScrollPane scrollPane = new JScrollPane(textPane);
        final JPanel logPanel = new JPanel();
        logPanel.setLayout(new BoxLayout(logPanel, BoxLayout.PAGE_AXIS));
        logPanel.add(scrollPane);
        logPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));


        this.closeButton = new JButton(Messages.getText("ProgressMessageDialogClose"));
        // Disabled until the job reports completion, so the dialog cannot be dismissed through
        // this button mid-run.
        closeButton.setEnabled(false);
        // Closing disposes the dialog, releasing its window resources.
        closeButton.addActionListener(e -> dispose());

        final JPanel southPanel = new JPanel();
        southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.LINE_AXIS));
        southPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        southPanel.add(Box.createHorizontalGlue());
        southPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        southPanel.add(closeButton);


        this.add(progressPanel, BorderLayout.NORTH);
        this.add(logPanel, BorderLayout.CENTER);
        this.add(southPanel, BorderLayout.SOUTH);

        this.document = textPane.getDocument();
        this.initStyles();
    }

    public void setProgress(final int percentage)
    {
        SwingUtilities.invokeLater(progressUpdate(percentage));
    }

    public void addMessage(final String message)
    {
        SwingUtilities.invokeLater(messageAppender(message));
    }

    public void setCloseEnabled(final boolean enabled)
    {
        this.closeButton.setEnabled(enabled);
    }

    /**
     * A completed job lets the user close the dialog.
     */
    public void setComplete(final boolean complete)
    {
        setCloseEnabled(complete);
    }

    private Runnable progressUpdate(final int percentage)
    {
        return () -> {
            progressBar.setStringPainted(true);
            progressBar.setIndeterminate(false);
            progressBar.setValue(percentage);
        };
    }

    private Runnable messageAppender(final String message)
    {
        return () -> {
            try {
                // The prefix check is case-sensitive and looks only at the start: "ERROR: disk
                // full" gets the error colour, while "Error" or "x ERROR" gets the normal one.
                if (message.startsWith("ERROR")) {
                    // The platform line separator puts each message on its own line.
                    document.insertString(document.getLength(), message + System.lineSeparator(), errorStyle);
                } else if (message.startsWith("WARNING")) {
                    document.insertString(document.getLength(), message + System.lineSeparator(), warningStyle);
                } else {
                    document.insertString(document.getLength(), message + System.lineSeparator(), normalStyle);
                }
            } catch (BadLocationException ex) {
                // A failed insertion is only logged, and that message does not appear in the pane.
                logger.warning(ex::getMessage);
            }
        };
    }

    private void initStyles()
    {
        final ProjectManager engine = Hms.hmsEngine();
        // The font family follows text fields so the log matches the rest of the interface.
        final String fontFamily = UIManager.getFont("TextField.font").getFamily();
        final int fontSize = fontSize();

        this.normalStyle = new SimpleAttributeSet();
        StyleConstants.setFontFamily(this.normalStyle, fontFamily);
        StyleConstants.setFontSize(this.normalStyle, fontSize);
        // Colours for note, warning and error text come from the engine's program settings.
        StyleConstants.setForeground(this.normalStyle, engine.programSettings().getTextColorForNote());

        this.warningStyle = new SimpleAttributeSet();
        StyleConstants.setFontFamily(this.warningStyle, fontFamily);
        StyleConstants.setFontSize(this.warningStyle, fontSize);
        StyleConstants.setForeground(this.warningStyle, engine.programSettings().getTextColorForWarning());

        this.errorStyle = new SimpleAttributeSet();
        StyleConstants.setFontFamily(this.errorStyle, fontFamily);
        StyleConstants.setFontSize(this.errorStyle, fontSize);
        StyleConstants.setForeground(this.errorStyle, engine.programSettings().getTextColorForError());
    }

    private static int fontSize()
    {
        final ProgramSettings settings = ProjectDataRegistry.getSettings();
        // 8 points is used when no settings are registered.
        int fontSize = 8;
        if (settings != null) fontSize = settings.getFontSize();
        return fontSize;
    }
}
