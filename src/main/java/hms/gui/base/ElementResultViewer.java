package hms.gui.base;

import hms.Hms;
import hms.gui.ComputeManagerDialog;
import hms.model.project.ComputeType;

import java.awt.Window;

/**
 * Manager of the depth-area analyses of the project, held by the dialog manager as a single window.
 */
public class ElementResultViewer extends ComputeManagerDialog {

    public ElementResultViewer(Window owner) {
        super(owner, ComputeType.DEPTH_AREA);
    }

    /** Closes the manager and tells the dialog manager that it is gone. */
    public void disposeWindow() {
        setVisible(false);
        Hms.hmsDialogManager().clearResultViewer();
        dispose();
    }
}
