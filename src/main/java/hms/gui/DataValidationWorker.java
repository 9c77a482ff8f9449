package hms.gui;

import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.model.data.dss.DataSection;
import hms.model.data.dss.DataStore;

import javax.swing.JButton;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/** SwingWorker subclass that validates a data set in the background and reports the result
 *  to the owning dialog.
 */
class DataValidationWorker extends SwingWorker {

    /**
     * The dialog that receives the validation message once the worker finishes.
     */
    final ItemValidationDialog owner;
    final DataStore dataSet;
    final JProgressBar progressBar;
    final JButton closeButton;
    /**
     * Written by validate on the worker thread and read in done; the SwingWorker hand-off makes
     * the write visible.
     */
    boolean valid;

    DataValidationWorker(ItemValidationDialog owner, DataStore dataSet, JProgressBar progressBar, JButton closeButton) {
        this.owner = owner;
        this.dataSet = dataSet;
        this.progressBar = progressBar;
        this.closeButton = closeButton;
    }

    @Override
    protected Void doInBackground() throws Exception {
        return validate();
    }

    /** Performs dataset validation using the data validator.
     * @return null
     */
    protected Void validate() {
        // Loads metadata and data sections before validating; valid stays false if this throws.
        valid = dataSet.withParts(DataSection.METADATA, DataSection.DATA).validate().isValid();

        return null;
    }

    /** Executed in Swing event dispatching thread when validation has finished.
     *  Completes the progress bar and shows the result of validation.
     */
    @Override
    protected void done()
    {
        String resultMsg;
        // A false result reports error 19900, a true one note 19901, both with no arguments.
        if (!valid) {
            resultMsg = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19900, new String[0]);
        } else {
            resultMsg = ErrorProcessor.getFormattedMessage(ErrorLevel.NOTE, 19901, new String[0]);
        }

        // Copied into locals so the deferred lambda below captures fixed references.
        JProgressBar progressBarLocal = this.progressBar;
        JButton closeButtonLocal = this.closeButton;
        // done already runs on the event thread; this defers the updates until after any events
        // queued ahead of it.
        SwingUtilities.invokeLater(
                () -> {
                    progressBarLocal.setIndeterminate(false);
                    progressBarLocal.setStringPainted(true);
                    // Forces a full bar regardless of progress reported earlier, since the bar ran
                    // indeterminate.
                    progressBarLocal.setValue(100);
                    progressBarLocal.setString("100%");
                    closeButtonLocal.setText(Messages.getString("DssGridSetValidatorClose"));
                    owner.appendMessage(resultMsg);
                });
    }
}
