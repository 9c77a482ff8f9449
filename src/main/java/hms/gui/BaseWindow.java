package hms.gui;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Base of the program's manager windows: a dialog owned by the main window
 * (or by another dialog) that the user keeps open beside it.
 */
public class BaseWindow extends JDialog {

    public BaseWindow(Frame parent) {
        super(parent);
    }

    public BaseWindow(Dialog parent) {
        super(parent);
    }

    public BaseWindow() {
        super();
    }
}
