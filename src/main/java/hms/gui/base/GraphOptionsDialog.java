package hms.gui.base;

import hms.Hms;
import hms.gui.ComputeManagerDialog;
import hms.model.project.ComputeType;

import java.awt.Window;

/**
 * Manager of the uncertainty analyses of the project, held by the dialog manager as a single window.
 */
public class GraphOptionsDialog extends ComputeManagerDialog {

    public GraphOptionsDialog(Window owner) {
        super(owner, ComputeType.MONTE_CARLO);
    }

    /** Closes the manager and tells the dialog manager that it is gone. */
    public void disposeWindow() {
        setVisible(false);
        Hms.hmsDialogManager().clearGraphOptionsWindow();
        dispose();
    }
}
