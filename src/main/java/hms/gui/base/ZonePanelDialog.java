package hms.gui.base;

import hms.Hms;
import hms.gui.ComputeManagerDialog;
import hms.model.project.ComputeType;

import java.awt.Window;

/**
 * Manager of the optimization trials of the project, held by the dialog manager as a single window.
 */
public class ZonePanelDialog extends ComputeManagerDialog {

    public ZonePanelDialog(Window owner) {
        super(owner, ComputeType.TRIAL);
    }

    /** Closes the manager and tells the dialog manager that it is gone. */
    public void closeWindow() {
        setVisible(false);
        Hms.hmsDialogManager().clearZonePanel();
        dispose();
    }
}
