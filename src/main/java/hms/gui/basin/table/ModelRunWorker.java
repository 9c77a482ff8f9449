/*
 * Runs an expression calculation over the editor's current items on a SwingWorker thread and
 * reports to a progress dialog. The calculator gets the frame's element, the given
 * ExpressionConfig and, as its targets, every current item that implements AttributeSetter.
 * Progress, message and Python-error events are forwarded to the dialogs while the run lasts, and
 * done() closes the progress dialog whether the run succeeded or not.
 */
package hms.gui.basin.table;

import hms.expression.ExpressionCalculator;
import hms.expression.ExpressionConfig;
import hms.gui.basin2.AttributeSetter;
import hms.gui.calc.ExpressionCalculatorDialog;
import hms.gui.dsspath.ProgressDialog;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

class ModelRunWorker extends SwingWorker {
    final ElementEditorFrame owner;
    final ExpressionConfig basinManager;
    final ProgressDialog progressView;
    final ExpressionCalculatorDialog parentComponent;

    ModelRunWorker(ElementEditorFrame owner, ExpressionConfig expressionConfig, ProgressDialog progressDialog, ExpressionCalculatorDialog parentComponent) {
        this.owner = owner;
        basinManager = expressionConfig;
        this.progressView = progressDialog;
        this.parentComponent = parentComponent;
    }

    protected Void runCalculation() {
        ArrayList<AttributeSetter> attributes = new ArrayList<AttributeSetter>();
        owner.controller.currentItems().forEach(item -> {
            if (item instanceof AttributeSetter) {
                attributes.add((AttributeSetter) item);
            }
        });

        ExpressionCalculator workerExpressionCalculator = ExpressionCalculator.builder()
                .withBasinManager(owner.element)
                .withConfig(basinManager)
                .withTargets(attributes)
                .build();

        final ExpressionCalculatorDialog dialog = this.parentComponent;
        final ProgressDialog progress = this.progressView;
        // Maps calculator events by property name: progress carries an Integer for the dialog,
        // message is shown as text, and PyException closes the progress dialog and shows the
        // error; other names are ignored.
        PropertyChangeListener workerListener = e -> {
            if (e.getPropertyName().equals("progress")) {
                progress.setProgress((Integer) e.getNewValue());
            } else if (e.getPropertyName().equals("message")) {
                progress.setMessage(String.valueOf(e.getNewValue()));
            } else if (e.getPropertyName().equals("PyException")) {
                progress.dispose();
                JOptionPane.showMessageDialog(dialog.getComponent(), e.getNewValue(), "Python error", JOptionPane.ERROR_MESSAGE);
            }
        };

        workerExpressionCalculator.addListener(workerListener);

        // The listener is removed in the finally block, on success and failure alike, so no
        // further calculator events reach these dialogs after the run.
        try {
            workerExpressionCalculator.calculate();
        } catch (Exception e1) {
            // A failed calculation is logged and reported to the user. done() still closes the progress dialog.
            ElementEditorFrame.logger.log(Level.SEVERE, e1, e1::getMessage);
            // Queued on the event dispatch thread, since this method runs on the worker thread.
            SwingUtilities.invokeLater(() -> {
                progress.dispose();
                JOptionPane.showMessageDialog(dialog.getComponent(), String.valueOf(e1), "Calculation error", JOptionPane.ERROR_MESSAGE);
            });
            return null;
        } finally {
            workerExpressionCalculator.removeListener(workerListener);
        }

        return null;
    }

    @Override
    public void done() {
        progressView.dispose();
    }

    @Override
    protected Object doInBackground() throws Exception {
        return runCalculation();
    }
}
