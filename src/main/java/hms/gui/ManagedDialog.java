package hms.gui;

import hms.IconStore;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Base of the modeless tool windows that the dialog manager holds one of (the basin data form):
 * owned by the main window, with the program icon, resizable and not modal.
 */
public class ManagedDialog extends JDialog {

    public ManagedDialog(Frame owner) {
        super(owner);
        setIconImage(IconStore.getIcon("PROG_16").getImage());
        setResizable(true);
        setModal(false);
    }
}
