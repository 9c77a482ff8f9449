package hms.gui.dsspath;

import hms.Hms;
import hms.gui.ClipboardActions;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import rma.lang.Modifiable;

/**
 * Text component with capacity to update color to alert user of field state.
 * Also implements DocumentListener to enforce text length limit.
 * <p>
 * <em>This class is not thread safe.</em></p>
 *
 */
public class LimitedTextArea
        extends JTextArea
        implements ClipboardActions, DocumentListener, Modifiable {

    private static final Color foregroundColor
            = UIManager.getColor("TextArea.foreground");

    private static final Color modifiedColor
            = UIManager.getColor("TextArea.modified");

    protected boolean modified = false;

    /**
     * Baseline for the modified flag; stays empty with the no-argument constructor until resetText
     * or storeBaseline is called.
     */
    protected String originalText = new String();

    /**
     * Maximum for limited text.
     */
    protected int maxLength = 165;

    // <editor-fold defaultstate="collapsed" desc="CONSTRUCTORS">
    /**
     * Constructs empty text area. Default column width is zero (no preferred
     * width), and line wrapping is enabled. Maximum length is set to 165
     * characters.
     */
    public LimitedTextArea() {
        super();
        maxLength = 165;
        setLineWrap(true);
        setWrapStyleWord(true);
        getDocument().addDocumentListener(this);
    }

    /**
     * Constructs text area with provided value as baseline value for modified
     * state flag. Default column width is zero (no preferred width), and line
     * wrapping is enabled. Event listeners are registered for restricting input
     * to maximum width as well as modified state updates.
     *
     * @param value text initially displayed in text area
     * @param maxLen maximum field length
     */
    public LimitedTextArea(String value, int maxLen) {
        super();
        maxLength = maxLen;
        setLineWrap(true);
        setWrapStyleWord(true);
        // Text is set before the listener is added, so the first fill skips enforceLength;
        // maxLength must already be assigned, since setText truncates to it.
        resetText(value);
        getDocument().addDocumentListener(this);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="MODIFIED FUNCTIONS">
    /**
     * Used to set components value to parameter value which is stored into
     * baseline as well.
     *
     * @param value
     */
    public void resetText(String value) {
        // Baseline goes first, so the comparison inside setText finds a match and the flag ends
        // false.
        storeBaseline(value);
        setText(value);
    }

    /**
     * Sets updated value and invokes comparison against baseline.
     *
     * @param newValue new field value
     */
    @Override
    public void setText(String newValue) {
        // Truncating before the document changes means enforceLength never has to queue a deferred
        // trim for this call. The value must not be null.
        if (newValue.length() > maxLength) {
            newValue = newValue.substring(0, maxLength);
        }
        super.setText(newValue);
        // super.setText already ran enforceLength through the listener; this repeats the check
        // with the truncated value.
        updateModified(newValue);
    }

    /**
     * Updates component state with respect to baseline.
     *
     * @param newValue
     */
    public void updateModified(String newValue) {
        if (newValue.compareTo(originalText) != 0) {
            setForeground(modifiedColor);
            modified = true;
        } else {
            setForeground(foregroundColor);
            modified = false;
        }
    }

    /**
     * Returns <code>true</code> if value was changed.
     *
     * @return <code>true</code> if value was changed.
     */
    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean state) {
        modified = state;
    }

    public void storeBaseline(String newValue) {
        // Uses the same limit as setText, so an over-long baseline still matches the shown text
        // after resetText.
        if (newValue.length() > maxLength) {
            newValue = newValue.substring(0, maxLength);
        }
        originalText = newValue;
    }

    /**
     * Trims text area content to maximum length, and updates modified state.
     */
    public void enforceLength() {

        // Runs inside document listener callbacks, where Swing forbids changing the document, so
        // the trim and caret move are queued with invokeLater.
        String newValue = getText();
        int position = getCaretPosition();

        // Strip field value to maximum and invoke event to re-display
        if (newValue.length() > maxLength) {
            Toolkit tk = getToolkit();
            tk.beep();
            String trimmed = newValue.substring(0, maxLength);
            SwingUtilities.invokeLater(new TextAreaSetTextTask(this, trimmed));
            // The caret task is queued after the set-text task, so it runs once the text is
            // replaced. Example: maxLength 165, text grows to 170 with caret at 170; text becomes
            // 165 long and caret goes to 165.
            int caretPos = Math.min(position, maxLength);
            SwingUtilities.invokeLater(new TextAreaCaretTask(this, caretPos));
        }

        // Set component state to reflect modified state
        updateModified(newValue);

    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="EVENTS">
    @Override
    public void changedUpdate(DocumentEvent event) {
        // intentionally blank
    }

    @Override
    public void insertUpdate(DocumentEvent event) {
        enforceLength();
    }

    @Override
    public void removeUpdate(DocumentEvent event) {
        enforceLength();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="INTERFACE FUNCTIONS">
    @Override
    public boolean isCopyEnabled() {
        return true;
    }

    @Override
    public boolean isCutEnabled() {
        return true;
    }

    @Override
    public boolean canPaste(Transferable content) {
        boolean result = false;
        if (content.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            result = true;
        }
        return result;
    }

    @Override
    public void pasteFrom(Transferable content) {

        // Return if no clipboard contents
        if (content == null) {
            getToolkit().beep();
            return;
        }

        // Get string from clipboard and update widget
        try {
            String stringData
                    = (String) content.getTransferData(DataFlavor.stringFlavor);
            // Keeps only the first line: "12\r\n34" becomes "12". A break at index 0 is not cut,
            // because both tests need an index above 0.
            int end = stringData.indexOf("\r");
            int newline = stringData.indexOf("\n");
            if (end > 0) {
                stringData = stringData.substring(0, end);
            } else if (newline > 0) {
                stringData = stringData.substring(0, newline);
            }
            // setText truncates to maxLength, so a long paste is cut without the beep from
            // enforceLength.
            setText(stringData);
        } catch (UnsupportedFlavorException | IOException
                | IllegalArgumentException ignore) {
            getToolkit().beep();
        }
    }

    @Override
    public void paste() {
        // Sends the system clipboard through pasteFrom, so this paste replaces the whole text instead
        // of inserting at the caret, and the first-line and length rules apply.
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        pasteFrom(clipboard.getContents(this));
    }

    @Override
    public void copyTo(Clipboard clipboard) {
        String all = getText();
        clipboard.setContents(new StringSelection(all), Hms.hmsFrame());
    }

    @Override
    public void cutTo(Clipboard clipboard) {
        String all = getText();
        String selection = getSelectedText();
        if (selection == null) {
            clipboard.setContents(new StringSelection(all), Hms.hmsFrame());
            setText("");
        } else {
            clipboard.setContents(new StringSelection(selection), Hms.hmsFrame());
            setText(all.substring(0, getSelectionStart()).concat(all.substring(getSelectionEnd(), all.length())));
        }
    }
    // </editor-fold>

}
