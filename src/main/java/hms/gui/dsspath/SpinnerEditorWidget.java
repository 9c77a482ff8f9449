/*
 * Integer spinner that tracks a baseline value and colors itself when the current value differs
 * from it. Every model change, through the ChangeListener, and every focus loss on the editor runs
 * refreshModified, which reads the model number and passes it to updateModified to set the
 * modified flag and foreground color. setInitialValue and its alias methods change only the
 * baseline, after range-checking it and filling in missing bounds, then re-run the comparison.
 * Clipboard methods move the value as decimal text, and pasting writes parsed text into the model,
 * which fires the change listener.
 */
package hms.gui.dsspath;

import hms.Hms;
import hms.gui.ClipboardActions;

import java.awt.Color;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.IOException;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import rma.lang.Modifiable;

/**
 * Integer spinner that marks its value as modified when it differs from the
 * initial value.
 */
public class SpinnerEditorWidget extends JSpinner
        implements ClipboardActions, FocusListener, ChangeListener, Modifiable {

    private static final Color foregroundColor
            = UIManager.getColor("Spinner.foreground");

    private static final Color modifiedColor
            = UIManager.getColor("Spinner.modified");

    /**
     * Result of the last comparison; setModified can override it until the next refresh.
     */
    protected boolean modified;

    /**
     * Baseline the current value is compared with; 0 for the no-argument constructor.
     */
    protected int originalValue;

    // <editor-fold defaultstate="collapsed" desc="CONSTRUCTORS">
    public SpinnerEditorWidget(SpinnerNumberModel model) {
        super(model);
        addChangeListener(this);
        getEditor().addFocusListener(this);
        modified = false;
        // The model value is cast to Integer, so the model must hold Integer values; the baseline
        // starts equal to the shown value, so the widget starts unmodified.
        originalValue = (Integer) model.getValue();
    }

    /**
     * Uses JSpinner's default number model, whose value starts at 0 with no bounds, matching the 0
     * baseline.
     */
    public SpinnerEditorWidget() {
        addChangeListener(this);
        getEditor().addFocusListener(this);
        modified = false;
        originalValue = 0;
    }

    /**
     * Sets the bounds only; the current value is left as it is.
     */
    public void setRange(int min, int max) {
        SpinnerNumberModel model = (SpinnerNumberModel) getModel();
        model.setMaximum(new Integer(max));
        model.setMinimum(new Integer(min));
    }

    public void updateModified(int val) {
        if (originalValue != val) {
            setForeground(modifiedColor);
            modified = true;
        } else {
            setForeground(foregroundColor);
            modified = false;
        }
        repaint();
    }

    public void refreshModified() {
        SpinnerNumberModel model = (SpinnerNumberModel) getModel();
        Integer currentVal = (Integer) model.getNumber();
        updateModified(currentVal);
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

    public int getIntValue() {
        int intValue = ((Integer) getValue()).intValue();
        return intValue;
    }

    public void setInitialValue(int value)
            throws IllegalArgumentException {
        Integer intValue = new Integer(value);
        SpinnerNumberModel model = (SpinnerNumberModel) getModel();
        Integer maxValue = (Integer) model.getMaximum();
        // A model without bounds gets 0 to 99 here, which then also limits the spinner's own
        // stepping.
        if (maxValue == null) {
            maxValue = new Integer(99);
            model.setMaximum(maxValue);
        }
        Integer minValue = (Integer) model.getMinimum();
        if (minValue == null) {
            minValue = new Integer(0);
            model.setMinimum(minValue);
        }
        // Both ends are inclusive; e.g. with no bounds set, 99 is accepted and 100 throws
        // IllegalArgumentException.
        if (minValue.compareTo(intValue) <= 0
                && maxValue.compareTo(intValue) >= 0) {
            // Only the baseline moves, not the shown value: showing 5 after setInitialValue(7)
            // marks the widget modified.
            originalValue = value;
            refreshModified();
        } else {
            throw new IllegalArgumentException("Initial value out of range");
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="EVENTS">
    @Override
    public void stateChanged(ChangeEvent event) {
        refreshModified();
    }

    @Override
    public void focusGained(FocusEvent event) {
        // intentionally blank
    }

    @Override
    public void focusLost(FocusEvent event) {
        refreshModified();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="INTERFACE FUNCTIONS">
    @Override
    public boolean isCopyEnabled() {
        return true;
    }

    @Override
    public boolean isCutEnabled() {
        return false;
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
            // Text that is not a plain decimal integer, surrounding spaces included, throws
            // NumberFormatException, a kind of IllegalArgumentException, so the catch beeps and
            // the value stays.
            Integer pasteData = Integer.valueOf(stringData);
            SpinnerNumberModel model = (SpinnerNumberModel) getModel();
            // Setting the model fires stateChanged, which refreshes the modified state.
            model.setValue(pasteData);
        } catch (UnsupportedFlavorException | IOException
                | IllegalArgumentException ignore) {
            getToolkit().beep();
        }
    }

    @Override
    public void copyTo(Clipboard clipboard) {
        Integer text = (Integer) this.getValue();
        clipboard.setContents(new StringSelection(text.toString()),
                Hms.hmsFrame());
    }

    @Override
    public void cutTo(Clipboard clipboard) {
        // Copies the value like copyTo and leaves it in place; isCutEnabled reports false.
        Integer text = (Integer) this.getValue();
        clipboard.setContents(new StringSelection(text.toString()),
                Hms.hmsFrame());
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="OTHER NAMES">
    // Other names callers use for setInitialValue.
    public void applyValue(int value) {
        // Like every alias below, this sets only the baseline, range check included, not the
        // displayed value.
        setInitialValue(value);
    }

    public void setOriginalValue(int value) {
        setInitialValue(value);
    }

    public void setDefaultValue(int value) {
        setInitialValue(value);
    }

    public void syncValue(int value) {
        setInitialValue(value);
    }

    public void setIntValue(int value) {
        setInitialValue(value);
    }
    // </editor-fold>

}
