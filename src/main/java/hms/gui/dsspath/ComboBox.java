package hms.gui.dsspath;

import hms.Hms;
import hms.Messages;
import hms.gui.ClipboardActions;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.UIManager;

import rma.lang.Modifiable;

public class ComboBox<E> extends JComboBox<E> implements ClipboardActions, Modifiable
{
    /**
     * Shown when nothing is chosen. getSelectedValue turns this label into null.
     */
    public final static String NONE_LABEL = Messages.getText("HmsComboBox_None");

    /** Other names callers use for NONE_LABEL. */
    public final static String NO_SELECTION = NONE_LABEL;
    public final static String EMPTY_VALUE = NONE_LABEL;
    public final static String NONE = NONE_LABEL;
    public final static String NONE_OPTION = NONE_LABEL;
    public final static String EMPTY_TEXT = NONE_LABEL;
    public final static String NONE_SELECTED = NONE_LABEL;

    /** The item that stands for no selection, first in the lists of the choosers. */
    protected final String noneItem = NONE_LABEL;

    private static final Color defaultForeground = UIManager.getColor("ComboBox.foreground");
    private Color modifiedColor = UIManager.getColor("ComboBox.modified");
    protected boolean        modified;
    protected Object    originalValue;
    protected int              maxLength;

    public ComboBox() {
        super();
        setEditable(false);
        modified = false;
        originalValue = "";
        maxLength = 1024;
    }

    public ComboBox(E[] array) {
        super(array);
        setEditable(false);
        modified = false;
        originalValue = "";
        maxLength = 1024;
    }

    public ComboBox(int maxlen) {
        super();
        setEditable(false);
        modified = false;
        originalValue = "";
        maxLength = maxlen;
    }

    @Override
    public void setSelectedItem(Object anObject) {
        super.setSelectedItem(anObject);
        // A null selection leaves the modified state as it is. updateModifiedState would throw on
        // null.
        if (anObject != null)
            updateModifiedState(anObject);
    }

    public void updateModifiedState(Object anObject) {
        // An item is marked modified whenever it is not equal to the original value. Returning to
        // the original restores the default colour.
        if (!anObject.equals(originalValue)) {
            setForeground(modifiedColor);
            modified = true;
        }
        else {
            setForeground(defaultForeground);
            modified = false;
        }
    }

    public void setModifiedColor(Color newcolor) {
        modifiedColor = newcolor;
        try {
            // With nothing selected, updateModifiedState throws NullPointerException. That is
            // caught so only the colour is stored.
            updateModifiedState(getSelectedItem());
        } catch (java.lang.NullPointerException e) {
            return;
        }
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modifiedFlag) {
        modified = modifiedFlag;
    }

    public String getOriginalValue() {
        return String.valueOf(originalValue);
    }

    public void setOriginalValue(Object obj) {
        originalValue = obj;
        try {
            // An original value that prints as empty text leaves the modified state unchanged. A
            // null original prints as "null" and is compared.
            if (String.valueOf(originalValue).length() > 0) {
                updateModifiedState(originalValue);
            }
        } catch (NullPointerException e) {
        }
    }

    public void setTruncatedText(String aValue) {
        String text = aValue;
        if (text.length() > maxLength) {
            // Longer text keeps its first maxLength - 1 characters. With the default 1024, a
            // 2000-character value keeps 1023.
            text = aValue.substring(0, maxLength - 1);
        }

        super.getEditor().setItem(text);
        updateModifiedState(text);
    }

    @Override
    public String getToolTipText() {
        Object selected = getSelectedItem();
        if (selected == null) {
            return null;
        }
        String text = selected.toString();
        Font f = getFont();
        FontMetrics fm = getFontMetrics(f);
        int textWidth = fm.stringWidth(text);

        // A tooltip appears only when the selected text is wider than the combo itself.
        if (textWidth > getWidth()) {
            return text;
        } else return null;
    }

    @Override
    public boolean isCopyEnabled() {
        return true;
    }

    @Override
    public boolean isCutEnabled() {
        return false;
    }

    @Override
    public boolean canPaste(Transferable contents ) {
        boolean canPaste = false;

        if ( contents.isDataFlavorSupported(DataFlavor.stringFlavor) ) {
            canPaste = true;
        }
        return canPaste;
    }

    @Override
    public void pasteFrom(Transferable contents ) {
        if ( contents == null ) {
            getToolkit().beep();
            return;
        }
        try {
            String text = (String) contents.getTransferData(DataFlavor.stringFlavor);

            // See if there is an item in the list with the exact name of
            // the clipboard contents.  If so, set the list index accordingly.
            DefaultComboBoxModel<E> model = (DefaultComboBoxModel<E>) getModel();
            int index = model.getIndexOf(text);
            // Only an exact match with a list item changes the selection. Any other pasted text
            // leaves it unchanged.
            if (index >= 0) {
                setSelectedIndex(index);
            }
        } catch (UnsupportedFlavorException | IOException | IllegalArgumentException exc) {
            getToolkit().beep();
        }
    }

    /**
     * Has no effect.
     *
     * @param clipboard  ignored.
     */
    @Override
    public void cutTo( Clipboard clipboard ) {}

    /**
     * Copies the text of the selected item to the clipboard.
     *
     * @param clipboard  Clipboard object to hold the text.
     */
    @Override
    public void copyTo( Clipboard clipboard ) {
        String text = getSelectedItem().toString();

        clipboard.setContents( new StringSelection(text), Hms.hmsFrame() );
    }

    /**
     * Returns a list containing all items in the model of this
     * {@link ComboBox}.
     *
     * @return A {@code List<E>}.
     */
    public List<E> getItems() {
        List<E> items = new ArrayList<>();
        for (int i=0; i<getModel().getSize(); i++)
            items.add(getItemAt2(i));
        return items;
    }

    public List<E> getChoices() {
        return getItems();
    }

    /**
     * Returns the values offered for choosing: every item but the none entry.
     *
     * @return A new {@code List<E>}.
     */
    public List<E> getSelectedValues() {
        List<E> values = getItems();
        values.remove(NONE_LABEL);
        return values;
    }

    /**
     * Returns the item at the specified index.
     * @param index  Index into list.
     * @return The object.
     */
    public E getItemAt2(int index) {
        return getModel().getElementAt(index);
    }

    /**
     * Sets the items for the {@link ComboBox}.
     *
     * @param list
     *           A new list.
     */
    public ComboBox<E> setItems(List<E> list) {
        DefaultComboBoxModel<E> model = new DefaultComboBoxModel<>();
        model.addAll(list);
        setModel(model);
        return this;
    }

    /**
     * Selects the specified item and makes it the original value.  If the
     * item is {@code null} or not contained in the list, the first item is
     * selected instead.  Does nothing if the list is empty.
     *
     * @param item
     *           The item to select.
     */
    public void selectItem(E item) {
        // An empty list is skipped before setSelectedIndex(0), which would fail on it.
        List<E> names = getItems();
        if (names.isEmpty())
            return;
        if (item != null  &&  names.contains(item)) {
            setSelectedItem(item);
            setOriginalValue(item);
        }
        else {
            setSelectedIndex(0);
            setOriginalValue(getSelectedItem());
        }
    }

    /**
     * Gets the selected value, checking for null
     * or {@link #NONE_LABEL}.
     *
     * @return The value selected, or {@code null} if none is selected.
     */
    public E getSelectedValue() {
        // getItemAt returns null when nothing is selected (index -1). NONE_LABEL is also reported
        // as null.
        Object selected = getItemAt(getSelectedIndex());
        return (selected != null  &&  !selected.equals(NONE_LABEL))
               ? (E) selected : null;
    }


    // <editor-fold defaultstate="collapsed" desc="OTHER NAMES">
    // Other names callers use for selectItem and getSelectedValue.
    public void selectValue(E item) {
        selectItem(item);
    }

    public void setValue(E item) {
        selectItem(item);
    }

    public void setSelectedValue(E item) {
        selectItem(item);
    }

    public void setTextValue(E item) {
        selectItem(item);
    }

    public void setSelection(E item) {
        selectItem(item);
    }

    public void setItem(E item) {
        selectItem(item);
    }

    public void setSelected(E item) {
        selectItem(item);
    }

    public E getValue() {
        return getSelectedValue();
    }

    public E getSelection() {
        return getSelectedValue();
    }

    public E getSelected() {
        return getSelectedValue();
    }

    public E value() {
        return getSelectedValue();
    }

    public E selectedValue() {
        return getSelectedValue();
    }

    /**
     * The text of the selected value, or null when none is selected.
     */
    public String getSelectedName() {
        E selected = getSelectedValue();
        return selected == null ? null : selected.toString();
    }

    public String selectedName() {
        return getSelectedName();
    }

    /**
     * Selects the item whose text is the name; with no such item, the first item.
     */
    public void setSelectedName(String name) {
        E match = null;
        for (E item : getItems()) {
            if (item != null && item.toString().equals(name)) {
                match = item;
                break;
            }
        }
        selectItem(match);
    }

    /**
     * Selects the named item and takes it as the original value; an item already selected is only
     * taken as the original, with no action fired (a listener would rebuild what is being applied).
     */
    public void selectByName(String name) {
        if (getSelectedItem() != null && getSelectedItem().toString().equals(name)) {
            setOriginalValue(getSelectedItem());
        } else {
            setSelectedName(name);
        }
    }

    public void setLastSelection(String name) {
        setSelectedName(name);
    }
    // </editor-fold>

}
