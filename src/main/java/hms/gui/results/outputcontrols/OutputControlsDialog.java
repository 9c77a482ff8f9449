/*
 * Builds and shows the modal output-controls dialog for one compute specification. show queues a
 * task on the event thread that clears old listeners and content, picks the ensemble panel for
 * ensemble analyses and the plain panel otherwise, sizes and centers the dialog, and registers the
 * panel as its window listener.
 */
package hms.gui.results.outputcontrols;

import hms.Messages;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class OutputControlsDialog {
    private final JDialog dialog;
    private final ComputeSpecification specification;

    public OutputControlsDialog(Frame frame, ComputeSpecification specification) {
        dialog = new JDialog(frame);
        this.specification = specification;
    }

    public void show() {
        SwingUtilities.invokeLater(() -> {
            dialog.setTitle(Messages.getString("TS_Output_Controls_Title"));
            dialog.setResizable(true);

            // Removing earlier listeners stops a panel from a previous show from receiving this
            // dialog's window events.
            for (var wl : dialog.getWindowListeners()) {
                dialog.removeWindowListener(wl);
            }

            OutputControlsPanel panel;
            if (specification.getType() == ComputeType.ENSEMBLE_ANALYSIS) {
                panel = new EnsembleOutputControlsPanel(specification,dialog);
            } else {
                panel = new OutputControlsPanel(specification,dialog);
            }
            dialog.setSize(800, 600);
            dialog.setModal(true);
            dialog.setLocationRelativeTo(dialog.getParent());
            dialog.getContentPane().removeAll();
            dialog.getContentPane().add(panel);

            dialog.addWindowListener(panel);
            // Because the dialog is modal, this call blocks inside the queued task until the
            // dialog closes.
            dialog.setVisible(true);
        });
    }

    /** Shows the dialog (queued on the event thread). */
    public void open() {
        show();
    }

    /** Shows the dialog (queued on the event thread). */
    public void display() {
        show();
    }

    /** Shows the dialog (queued on the event thread). */
    public void showDialog() {
        show();
    }
}
