package hms.gui.dsspath;

import javax.swing.JCheckBoxMenuItem;

/**
 * This class acts as a JCheckBoxMenuItem that can hold an object in addition to
 * the string label. This allows programs to associate a given menu item with
 * some data element.
 *
 */
@SuppressWarnings("serial")
public class ObjectCheckBoxMenuItem extends JCheckBoxMenuItem {

    // The object data
    private Object data;

    /**
     * Data starts null until setData is called.
     */
    public ObjectCheckBoxMenuItem() {
        super();
    }

    public ObjectCheckBoxMenuItem(String text) {
        super(text);
    }

    /**
     * Holds the reference only; the item keeps whatever object is passed, including null.
     */
    public void setData(Object obj) {
        data = obj;
    }

    public Object getData() {
        return data;
    }

}
