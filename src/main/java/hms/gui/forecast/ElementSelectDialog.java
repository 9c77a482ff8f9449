package hms.gui.forecast;

import javax.swing.JDialog;

/**
 * Dialog for selecting basin elements. The forecast windows close it by type when their parent closes;
 * nothing in the program creates one yet.
 */
public class ElementSelectDialog extends JDialog {

    public void close() {
        setVisible(false);
        dispose();
    }
}
