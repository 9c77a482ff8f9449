/*
 * Generates a summary statistics report off the event thread while a progress dialog shows how far
 * it has got, then reports the outcome on the event thread. doInBackground builds a ReportWriter
 * from the paths and settings copied from a ReportWorkerBuilder. It listens to the writer's
 * property events to record success, an error text or progress, then runs the write. done() closes
 * both dialogs and picks one outcome from the recorded state: open the report location, show the
 * error text, or show a generic failure.
 */
package hms.gui.statisticsreport;

import hms.IconStore;
import hms.Hms;
import hms.gui.dsspath.ProgressDialog;

import java.awt.Image;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import mil.army.usace.hec.hms.reports.DisplayRange;
import mil.army.usace.hec.hms.reports.enums.ReportWriterType;
import mil.army.usace.hec.hms.reports.enums.SimulationType;
import mil.army.usace.hec.hms.reports.enums.StatisticsType;
import mil.army.usace.hec.hms.reports.io.ReportWriter;
import mil.army.usace.hec.vortex.ui.util.FileSaveUtil;

public class ReportWorker extends SwingWorker {
  private final String inputPath;
  private final String resultPath;
  private final String destinationPath;
  private final String projectDirectory;
  private final Map<StatisticsType, List<DisplayRange>> displayRangeMap;
  private final ProgressDialog progressDialog;
  private final JDialog dialog;
  private final SimulationType simulationType;

  /**
   * Set only when the writer sends a "Message" event whose value is "Success"; done() checks it
   * before any error text.
   */
  private boolean succeeded = false;
  /**
   * Holds the latest "Error" event value; it is used only when no success was recorded.
   */
  private String errorMessage;

  /**
   * Package-private, so workers are made through newBuilder(); fields the builder left unset stay
   * null here.
   */
  ReportWorker(ReportWorkerBuilder builder) {
    this.inputPath = builder.inputPath;
    this.resultPath = builder.resultPath;
    this.destinationPath = builder.destinationPath;
    this.projectDirectory = builder.projectDirectory;
    this.progressDialog = builder.progressDialog;
    this.displayRangeMap = builder.displayRangeMap;
    this.dialog = builder.dialog;
    this.simulationType = builder.simulationType;
  }

  public static ReportWorkerBuilder newBuilder() {
    return new ReportWorkerBuilder();
  }

  @Override
  protected Object doInBackground() {
    // doInBackground runs on a worker thread, so showing the dialog is queued onto the event
    // thread.
    SwingUtilities.invokeLater(() -> progressDialog.setVisible(true));

    ReportWriter writer = ReportWriter.builder()
            .pathToInput(inputPath).pathToResult(resultPath).pathToDestination(destinationPath)
            .projectDirectory(projectDirectory).reportWriterType(ReportWriterType.SUMMARY_STATISTICS_REPORT)
            .displayRangeMap(displayRangeMap).simulationType(simulationType).build();

    // Events from sources other than ReportWriter are ignored, as are "Message" values other than
    // "Success" and property names other than the three checked.
    writer.addPropertyChangeListener(event -> {
      if (event.getSource() instanceof ReportWriter && event.getPropertyName().equals("Message")) {
        if (event.getNewValue().equals("Success")) {
          succeeded = true;
        }
      } else if (event.getSource() instanceof ReportWriter && event.getPropertyName().equals("Error")) {
        errorMessage = event.getNewValue().toString();
      } else if (event.getSource() instanceof ReportWriter && event.getPropertyName().equals("Progress")) {
        // Only Double progress values are used, cut toward zero, so 42.9 shows as 42.
        if (event.getNewValue() instanceof Double segment) {
          int progress = segment.intValue();
          progressDialog.setProgress(progress);
        }
      }
    });

    // This call blocks until writing ends; the listener has updated the flags by then, and done()
    // reads them afterwards.
    writer.write();
    return null;
  }

  @Override
  protected void done() {
    // The report dialog is hidden and disposed before any result is shown, so its
    // application-modal state no longer blocks the result or file-location window.
    progressDialog.dispose();

    dialog.setVisible(false);
    dialog.dispose();

    // Outcome order: success first, then a non-empty error text; an empty or missing error text
    // falls through to the generic message.
    if (succeeded) {
      openReportLocation();
    } else if (errorMessage != null && !errorMessage.isEmpty()) {
      showErrorDialog(errorMessage);
    } else {
      showFailureDialog();
    }
  }

  private void openReportLocation() {
    Path path = Path.of(destinationPath);
    FileSaveUtil.showFileLocation(Hms.hmsFrame(), path);
  }

  private void showFailureDialog() {
    Object message = "Failed to Generate Report";
    JOptionPane optionPane = new JOptionPane(message);
    // Removes the option pane's default icon, so only the message text and title are shown.
    optionPane.setIcon(null);
    JDialog dialog = optionPane.createDialog("Error");
    Image image = IconStore.getIcon("PROG_16").getImage();

    dialog.setLocationRelativeTo(Hms.hmsFrame());
    dialog.setIconImage(image);
    // The dialog from createDialog is modal, so this call returns only after the user closes it.
    dialog.setVisible(true);
  }

  private void showErrorDialog(String message) {
    JOptionPane optionPane = new JOptionPane(message);
    optionPane.setIcon(null);
    JDialog dialog = optionPane.createDialog("Error");
    Image image = IconStore.getIcon("PROG_16").getImage();

    dialog.setLocationRelativeTo(Hms.hmsFrame());
    dialog.setIconImage(image);
    dialog.setVisible(true);
  }
}
