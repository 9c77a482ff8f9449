/*
 * Runs report writing as a SwingWorker: doInBackground calls generateReport off the event thread.
 * generateReport shows the progress dialog, configures a ReportWriter with the stored choices,
 * listens to its events and calls write. The listener records success, an error text or progress
 * in fields that done reads on the event thread once the background work ends. done then closes
 * both dialogs and shows the report location, the error text or a generic failure. All inputs come
 * from a ReportGeneratorBuilder and are held in final fields.
 */
package hms.gui.report.dialog;

import hms.Hms;
import hms.IconStore;
import hms.gui.dsspath.ProgressDialog;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import mil.army.usace.hec.hms.reports.enums.ReportWriterType;
import mil.army.usace.hec.hms.reports.enums.SimulationType;
import mil.army.usace.hec.hms.reports.enums.SummaryChoice;
import mil.army.usace.hec.hms.reports.io.ReportWriter;
import mil.army.usace.hec.vortex.ui.util.FileSaveUtil;

public class ReportGenerator extends SwingWorker {

    private final String pathToInput;
    private final String pathToResult;
    private final String pathToDestination;
    private final String projectDirectory;
    private final List<SummaryChoice> summaryChoices;
    private final Map<String, List<String>> globalParameterChoices;
    private final Map<String, List<String>> elementParameterChoices;
    private final List<String> chosenPlots;
    private final ProgressDialog progressDialog;
    private final JDialog dialog;
    private final SimulationType simulationType;
    /**
     * Set only when the writer sends a Message of Success; it stays false on every other path,
     * including an exception thrown by write.
     */
    private boolean succeeded = false;
    /**
     * The last Error text reported by the writer, or null when none was sent.
     */
    private String errorMessage;

    ReportGenerator(ReportGeneratorBuilder builder) {
        this.pathToInput = builder.pathToInput;
        this.pathToResult = builder.pathToResult;
        this.pathToDestination = builder.pathToDestination;
        this.projectDirectory = builder.projectDirectory;
        this.summaryChoices = builder.summaryChoices;
        this.globalParameterChoices = builder.globalParameterChoices;
        this.elementParameterChoices = builder.elementParameterChoices;
        this.chosenPlots = builder.chosenPlots;
        this.progressDialog = builder.progressDialog;
        this.dialog = builder.dialog;
        this.simulationType = builder.simulationType;
    }

    public static ReportGeneratorBuilder builder() {
        return new ReportGeneratorBuilder();
    }

    protected Void generateReport() {
        // Display Progress Dialog
        SwingUtilities.invokeLater(() -> progressDialog.setVisible(true));

        ReportWriter reportWriter = ReportWriter.builder()
            .pathToInput(pathToInput)
            .pathToResult(pathToResult)
            .pathToDestination(pathToDestination)
            .projectDirectory(projectDirectory)
            .reportSummaryChoice(summaryChoices)
            .globalParameterChoices(globalParameterChoices)
            .elementParameterizationChoice(elementParameterChoices)
            .reportWriterType(ReportWriterType.STANDARD_REPORT)
            .chosenPlots(chosenPlots)
            .simulationType(simulationType)
            .build();

        // Events from any other source, or with other property names, are ignored.
        reportWriter.addPropertyChangeListener(evt ->
        {
            if (evt.getSource() instanceof ReportWriter && evt.getPropertyName().equals("Message")) {
                if (evt.getNewValue().equals("Success")) {
                    succeeded = true;
                }
            } else if (evt.getSource() instanceof ReportWriter && evt.getPropertyName().equals("Error")) {
                errorMessage = evt.getNewValue().toString();
            } else if (evt.getSource() instanceof ReportWriter && evt.getPropertyName().equals("Progress")) {
                if (evt.getNewValue() instanceof Double) {
                    Double value = (Double) evt.getNewValue();
                    // Progress arrives as a Double and is truncated, so 42.9 becomes 42.
                    int progress = value.intValue();
                    progressDialog.setProgress(progress);
                }
            }
        });

        // Do the Actual File Writing Work
        reportWriter.write();

        return null;
    }

    @Override
    protected void done() {
        // Dispose Progress Dialog
        progressDialog.dispose();

        // The report dialog is closed whatever the outcome, so a failed run does not return the
        // user to their choices.
        dialog.setVisible(false);
        dialog.dispose();

        // Success takes priority over any error text, and an error with empty text falls back to
        // the generic failure message.
        if (succeeded) showReportLocation();
        else if (errorMessage != null && !errorMessage.isEmpty()) showError(errorMessage);
        else showFailure();
    }

    private void showReportLocation() {
        FileSaveUtil.showFileLocation(Hms.hmsFrame(), Path.of(pathToDestination));
    }

    private void showFailure() {
        JOptionPane optionPane = new JOptionPane("Failed to Generate Report");
        optionPane.setIcon(null);
        JDialog dialog = optionPane.createDialog("Error");
        // The message dialog is centred on the main application frame.
        dialog.setLocationRelativeTo(Hms.hmsFrame());
        dialog.setIconImage(IconStore.getIcon("PROG_16").getImage());
        dialog.setVisible(true);
    }

    private void showError(String errorMessage) {
        JOptionPane optionPane = new JOptionPane(errorMessage);
        optionPane.setIcon(null);
        JDialog dialog = optionPane.createDialog("Error");
        dialog.setLocationRelativeTo(Hms.hmsFrame());
        dialog.setIconImage(IconStore.getIcon("PROG_16").getImage());
        dialog.setVisible(true);
    }

    @Override
    protected Object doInBackground() throws Exception {
        return generateReport();
    }
}
