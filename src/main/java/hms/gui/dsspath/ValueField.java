package hms.gui.dsspath;

import hms.Hms;
import hms.gui.ClipboardActions;
import hms.model.data.DataFormats;
import hms.util.NumberUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.FocusEvent;
import java.io.IOException;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import rma.lang.Modifiable;

/**
 * Text component with capacity to update color to alert user of field state.
 * Also implements DocumentListener to enforce text length limit.
 * <p>
 * <em>This class is not thread safe. Objects of this class are mutable;
 * synchronization should be enforced by calling code if shared by
 * multiple threads.</em></p>
 *
 */
public class ValueField extends JTextField
        implements ClipboardActions, DocumentListener, Modifiable {

    private static final Color foregroundColor
            = UIManager.getColor("TextField.foreground");

    static final Color modifiedColor
            = UIManager.getColor("TextField.modified");

    protected boolean modified;

    /**
     * When true, updateStyle shows readOnlyColor instead of the modified color.
     */
    protected boolean readOnlyStyle;

    protected String originalText;

    /**
     * Maximum for limited text.
     */
    protected int maxLength;

    protected Color readOnlyColor = Color.red;

    // <editor-fold defaultstate="collapsed" desc="CONSTRUCTORS">
    public ValueField(int maxLength) {
        this("", maxLength);
    }

    public ValueField(String text, int maxLength) {
        // Twelve columns by default; a smaller maxLength sets that many columns instead, so
        // maxLength 8 gives 8.
        super(12);
        modified = false;
        readOnlyStyle = false;
        // Must be assigned before resetText, which truncates both baseline and text to it.
        this.maxLength = maxLength;
        if (this.maxLength < 12) {
            setColumns(this.maxLength);
        }
        resetText(text);
        initialize();
    }

    /**
     * Called by constructor.
     */
    private void initialize() {
        final int focusEventMask = 0x00000004; // AWTEvent.FOCUS_EVENT_MASK
        // Lets processFocusEvent receive focus events without any FocusListener registered.
        enableEvents(focusEventMask);
        // The listener is added after resetText, so the initial text skips enforceLength.
        getDocument().addDocumentListener(this);
        ToolTipManager.sharedInstance().registerComponent(this);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="MODIFIED FUNCTIONS">
    /**
     * Used to set components value to parameter value which is stored into
     * baseline as well.
     *
     * @param value field value (baseline)
     */
    public void resetText(String value) {
        // Baseline is stored first, so the following setText compares equal and clears the flag.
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
        // null counts as empty text, here and in storeBaseline, so originalText and the shown text
        // are never null.
        if (newValue == null) {
            newValue = "";
        }
        if (newValue.length() > maxLength) {
            newValue = newValue.substring(0, maxLength);
        }
        super.setText(newValue);
        updateModified(newValue);
        // Caret goes to the start, so a value wider than the field shows its beginning.
        setCaretPosition(0);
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

    public void refreshModified() {
        updateModified(getText());
    }

    /**
     * Flag for field modification.
     *
     * @return <code>true</code> if field value was changed.
     */
    public boolean isModified() {
        return modified;
    }

    /**
     * Set the modification flag.
     *
     * @param newState
     */
    public void setModified(boolean newState) {
        modified = newState;
    }

    /**
     * Refresh state display based upon text and readOnly state. Used when
     * field state changes.
     */
    public void updateStyle() {
        // The read-only color wins over the modified color. setReadOnlyStyle only stores the flag,
        // so call this afterwards to apply it.
        if (readOnlyStyle) {
            setForeground(readOnlyColor);
        } else {
            updateModified(getText());
        }
    }

    /**
     * Sets whether the field is displayed with the read-only color.
     *
     * @param readOnly
     */
    public void setReadOnlyStyle(boolean readOnly) {
        readOnlyStyle = readOnly;
    }

    /**
     * Trims field content to maximum length, and updates modified state.
     */
    public void enforceLength() {

        // Called from document listener callbacks, where the document cannot be changed, so the
        // trim and caret move are queued with invokeLater.
        String newValue = getText();
        int position = getCaretPosition();

        // Strip field value to maximum and invoke event to re-display
        if (newValue.length() > maxLength) {
            Toolkit tk = getToolkit();
            tk.beep();
            String trimmed = newValue.substring(0, maxLength);
            SwingUtilities.invokeLater(new TextFieldSetTextTask(this, trimmed));
            // Queued after the set-text task so it runs once the trimmed text is in place; a caret
            // at 20 with maxLength 15 ends at 15.
            int caretPos = Math.min(position, maxLength);
            SwingUtilities.invokeLater(new TextFieldCaretTask(this, caretPos));
        }

        // Set component state to reflect modified state
        updateModified(newValue);

    }

    /**
     * Provide original value.
     *
     * @return originalValue.
     */
    public String getOriginalText() {
        return originalText;
    }

    /**
     * Same null and length rules as setText, so baseline and shown text compare equal after
     * resetText.
     */
    public void storeBaseline(String newValue) {
        if (newValue == null) {
            newValue = "";
        }
        if (newValue.length() > maxLength) {
            newValue = newValue.substring(0, maxLength);
        }
        originalText = newValue;
    }

    @Override
    public void setEditable(boolean editable) {
        // These colors replace any modified or read-only color until updateModified or updateStyle
        // runs again.
        super.setEditable(editable);
        if (isEditable()) {
            ValueField.this.setForeground(Color.black);
        } else {
            ValueField.this.setForeground(Color.gray);
        }
    }

    @Override
    public void processFocusEvent(FocusEvent fe) {
        final int focusLost = 1005; // FocusEvent.FOCUS_LOST
        if (fe.getID() == focusLost) {
            // Refreshed before super dispatches to focus listeners, so they see the updated flag.
            refreshModified();
        }
        super.processFocusEvent(fe);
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
            // Any IllegalArgumentException raised while normalizing or setting the text only
            // beeps; setText still truncates to maxLength.
            setText(NumberUtils.normalizeNumberString(stringData));
        } catch (UnsupportedFlavorException | IOException
                | IllegalArgumentException ignore) {
            getToolkit().beep();
        }
    }

    @Override
    public void paste() {
        // Sends the system clipboard through pasteFrom, so this paste replaces the whole text and
        // applies the first-line and number rules.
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

    @Override
    public Dimension getPreferredSize() {

        // Preferred width scales with the maximum length
        StringBuilder longString = new StringBuilder("M");
        int length;
        // Width covers length + 1 characters ("M" then length "m"): at least the DateTextFilter
        // length, plus three quarters of any excess above it, capped at the ForecastDefaults
        // length. If those were 10 and 30, maxLength 18 gives 10 + 6 = 16.
        if (maxLength <= DataFormats.DateTextFilter.getLength()) {
            length = DataFormats.DateTextFilter.getLength();
        } else if (maxLength <= DataFormats.ForecastDefaults.getLength()) {
            length = DataFormats.DateTextFilter.getLength() + (int) ((0.75)
                    * (maxLength - DataFormats.DateTextFilter.getLength()));
        } else {
            length = DataFormats.ForecastDefaults.getLength();
        }
        for (int i = 1; i <= length; i++) {
            longString.append("m");
        }
        Dimension preferred = super.getPreferredSize();
        try {
            // getGraphics() returns null while the field is not displayable; the width from super
            // is kept then.
            preferred.width = getGraphics().getFontMetrics(getFont())
                    .stringWidth(longString.toString());
        } catch (NullPointerException ignore) {
        }
        return preferred;
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="OTHER NAMES">
    // Other names callers use for resetText: the text shown becomes the baseline too.
    public void setValue(String value) {
        resetText(value);
    }

    public void setValueText(String value) {
        resetText(value);
    }

    public void updateText(String value) {
        resetText(value);
    }

    public void setTextValue(String value) {
        resetText(value);
    }

    public void setInitialText(String value) {
        resetText(value);
    }

    public void setDisplayText(String value) {
        resetText(value);
    }

    public void showText(String value) {
        resetText(value);
    }

    public void setOriginalText(String value) {
        resetText(value);
    }

    public void updateValue(String value) {
        resetText(value);
    }

    public void setInitialValue(String value) {
        resetText(value);
    }

    public void setFieldText(String value) {
        resetText(value);
    }

    public void setSummaryText(String value) {
        resetText(value);
    }

    public String getInputText() {
        return getText();
    }

    public String getEnteredText() {
        return getText();
    }

    public void setInvalid(boolean invalid) {
        setReadOnlyStyle(invalid);
    }

    public void updateAppearance() {
        updateStyle();
    }
    // </editor-fold>

}
