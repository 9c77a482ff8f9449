/*
 * Shows a list of messages in a read-only, scrolling styled text pane with one button that
 * disposes the dialog. The no-argument constructor builds the window, keeps the pane's document
 * and creates three text styles; appendMessage then adds each message as one line, colored by
 * whether it starts with ERROR or WARNING. The list and array constructors run that setup first,
 * then append each distinct message once in first-seen order.
 */
package hms.gui.dsspath;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.model.ProjectManager;
import hms.model.data.ProjectDataRegistry;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Dialog to display messages in GUI.
 *
 */
public class MessageDialog extends JDialog {

    private static final Logger logger
            = Logger.getLogger(MessageDialog.class.getName());

    /**
     * The pane's document; appendMessage always inserts at its current length, so messages appear
     * in the order they arrive.
     */
    private final Document document;

    private SimpleAttributeSet normalStyle;

    private SimpleAttributeSet warningStyle;

    private SimpleAttributeSet errorStyle;

    // <editor-fold defaultstate="collapsed" desc="CONSTRUCTORS">
    public MessageDialog() {
        super();
        setTitle(Messages.getText("MessageDialogTitle"));
        setLocationRelativeTo(Hms.hmsFrame());
        setSize(new Dimension(600, 400));
        Image icon = IconStore.getIcon("PROG_16").getImage();
        setIconImage(icon);
        JTextPane textArea = new JTextPane();
        textArea.setEditable(false);
        DefaultCaret caret = (DefaultCaret) textArea.getCaret();
        // ALWAYS_UPDATE moves the caret to each insertion even though the pane is not editable, so
        // the newest message stays scrolled into view.
        caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
        JScrollPane scrollPane = new JScrollPane(textArea);

        // Content panel with scrollable text area
        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel,
                BoxLayout.PAGE_AXIS));
        contentPanel.add(scrollPane);
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Button to close dialog
        JButton okButton = new JButton(Messages.getText("MessageDialogOk"));
        okButton.setEnabled(true);
        // Dispose closes the dialog and releases its window resources; a disposed dialog is not
        // reused here.
        okButton.addActionListener(event -> dispose());

        // Button panel with glue layout to position ok button
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.LINE_AXIS));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPanel.add(okButton);

        // Add to dialog
        add(contentPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        // Document that receives appended messages
        document = textArea.getDocument();

        // Styles for formatting color by message type
        initStyles();

    }

    public MessageDialog(String[] messages) {
        this(Arrays.asList(messages));
    }

    public MessageDialog(List<String> messages) {
        this();
        // A LinkedHashSet drops repeats but keeps first-seen order; e.g. ERROR a, note, ERROR a
        // shows two lines: ERROR a, then note.
        Set<String> noDups = new LinkedHashSet<>(messages);
        for (String message : noDups) {
            appendMessage(message);
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="FUNCTIONS">
    public void appendMessage(String message) {
        try {
            // The prefix test is case-sensitive and ERROR is checked before WARNING; any other
            // text, including an empty string, gets the normal style. A null message throws
            // NullPointerException from startsWith.
            if (message.startsWith("ERROR")) {
                document.insertString(document.getLength(),
                        message + System.lineSeparator(),
                        errorStyle);
            } else if (message.startsWith("WARNING")) {
                document.insertString(document.getLength(),
                        message + System.lineSeparator(),
                        warningStyle);
            } else {
                document.insertString(document.getLength(),
                        message + System.lineSeparator(),
                        normalStyle);
            }
        } catch (BadLocationException ex) {
            // A failed insertion is logged as a warning and that message is dropped; later
            // messages are still appended.
            logger.warning(ex::getMessage);
        }
    }

    /**
     * Builds three attribute sets that share the text-field font family and the settings font size
     * and differ only in foreground color from program settings; the constructor runs this after
     * the document is stored and before any list constructor appends, so every append finds its
     * style ready.
     */
    private void initStyles() {

        ProjectManager projectManager = Hms.hmsEngine();

        String fontFamily
                = UIManager.getFont("TextField.font").getFamily();

        int fontSize
                = ProjectDataRegistry.getSettings().getFontSize();

        normalStyle = new SimpleAttributeSet();
        StyleConstants.setFontFamily(normalStyle, fontFamily);
        StyleConstants.setFontSize(normalStyle, fontSize);
        StyleConstants.setForeground(normalStyle,
                projectManager.programSettings().getMessageColor());

        warningStyle = new SimpleAttributeSet();
        StyleConstants.setFontFamily(warningStyle, fontFamily);
        StyleConstants.setFontSize(warningStyle, fontSize);
        StyleConstants.setForeground(warningStyle,
                projectManager.programSettings().getWarningColor());

        errorStyle = new SimpleAttributeSet();
        StyleConstants.setFontFamily(errorStyle, fontFamily);
        StyleConstants.setFontSize(errorStyle, fontSize);
        StyleConstants.setForeground(errorStyle,
                projectManager.programSettings().getErrorColor());

    }
    // </editor-fold>

}
