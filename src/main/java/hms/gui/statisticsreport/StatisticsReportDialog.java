/*
 * Builds an application-modal dialog where the user picks a simulation run and an HTML output
 * path, then starts a ReportWorker. The selection listener stores the run type, the simulation
 * name, and the input and result paths taken from that selection. generateReport checks those
 * values and the output path, then hands them to the worker together with a new progress dialog.
 * The worker closes this dialog when it finishes.
 */
package hms.gui.statisticsreport;

import hms.IconStore;
import hms.Hms;
import hms.Messages;
import hms.gui.dsspath.ProgressDialog;
import hms.gui.report.OutputPathPanel;
import hms.gui.report.ReportUtils;
import hms.model.data.ProjectDataRegistry;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class StatisticsReportDialog {
  private final JDialog dialog;
  private JPanel runPanel;
  private SimulationRunPanel simulationRunPanel;
  private String simulationName;
  private OutputPathPanel outputChooser;
  private String inputPath;
  private String resultPath;
  private String simulationRun;

  public StatisticsReportDialog() {
    dialog = new JDialog();
    dialog.setTitle(Messages.getText("StatisticsReportDialog_Title"));
    dialog.setSize(500, 750);
    dialog.setMinimumSize(new Dimension(500, 0));
    dialog.setLocationRelativeTo(Hms.hmsFrame());
    dialog.setIconImage(IconStore.getIcon("PROG_16").getImage());
    // Application modality makes setVisible(true) block the constructor until the dialog is
    // closed.
    dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

    JPanel dialogContent = new JPanel();
    dialogContent.setLayout(new BorderLayout(0, 0));
    dialogContent.add(createSimulationPanel(), BorderLayout.CENTER);
    dialogContent.add(createButtonPanel(), BorderLayout.SOUTH);

    dialog.add(dialogContent);

    dialog.pack();
    // simulationRun is set only if the initial selection event carried a compute key; otherwise
    // the dialog is built but never shown.
    dialog.setVisible(this.simulationRun != null);
  }

  private JPanel createSimulationPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout(0, 0));
    panel.setBorder(new EmptyBorder(5, 5, 5, 5));

    createRunList();
    panel.add(runPanel, BorderLayout.CENTER);

    outputChooser = new OutputPathPanel();
    panel.add(outputChooser, BorderLayout.SOUTH);

    return panel;
  }

  private void createRunList() {
    runPanel = new JPanel();
    runPanel.setLayout(new BoxLayout(runPanel, BoxLayout.Y_AXIS));
    simulationRunPanel = new SimulationRunPanel();
    // The listener is registered before the current selection is fired, so the stored fields are
    // already filled when the constructor checks simulationRun.
    simulationRunPanel.addSelectionListener(this::onSimulationSelected);
    simulationRunPanel.fireCurrentSelection();
    runPanel.add(simulationRunPanel);
  }

  private JPanel createButtonPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new FlowLayout(FlowLayout.RIGHT));

    JButton generateButton = new JButton(Messages.getText("StatisticsReportDialog_Generate"));
    generateButton.addActionListener(e -> generateReport());

    JButton cancelButton = new JButton(Messages.getText("StatisticsReportDialog_Cancel"));
    // Cancel only closes the dialog; a worker that was already started keeps running.
    cancelButton.addActionListener(e -> {
      dialog.setVisible(false);
      dialog.dispose();
    });

    panel.add(generateButton);
    panel.add(cancelButton);

    return panel;
  }



  private void generateReport() {
    String inputFilePath = inputPath;
    String resultFilePath = resultPath;
    String outputFilePath = outputChooser.getPath();
    String projectDirectory = ProjectDataRegistry.getProject().projectDirectory();

    // A name of null or the "none" text stops generation with an information message, so a worker
    // never starts without a chosen simulation.
    if ((simulationName == null || simulationName.equals(Messages.getText("SimulationCombo_None")))) {
      JOptionPane.showMessageDialog(null, Messages.getText("StatisticsReportDialog_Warning_Choose_Simulation"),
              Messages.getText("StatisticsReportDialog_Warning_Insufficient_Input"), JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    // The check is case-sensitive, so "out.html" passes while "out.HTML" or an empty path is
    // rejected.
    if (!outputFilePath.endsWith(".html")) {
      JOptionPane.showMessageDialog(null, Messages.getText("StatisticsReportDialog_Warning_Choose_Output"),
              Messages.getText("StatisticsReportDialog_Warning_Insufficient_Input"), JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    // The progress dialog is owned by and placed over this dialog; the worker shows it and
    // disposes of it.
    ProgressDialog progressDialog = new ProgressDialog(dialog);
    progressDialog.setTitle(Messages.getText("StatisticsReportDialog_Progress_Title"));
    progressDialog.setLocationRelativeTo(dialog);

    // execute() returns at once, and the report is written on a SwingWorker thread while the event
    // thread stays free.
    ReportWorker.newBuilder()
            .withInputPath(inputFilePath).withResultPath(resultFilePath).withDestinationPath(outputFilePath)
            .withProjectDirectory(projectDirectory).withProgressDialog(progressDialog).withDialog(dialog)
            .withSimulationType(ReportUtils.toSimulationType(simulationRun))
            .build().execute();
  }

  private void onSimulationSelected(PropertyChangeEvent event) {
    if (event.getPropertyName().equals(Messages.getText("SimulationCombo_Property_Selected"))) {
      // An event without a compute key leaves the name, run type and paths from the previous
      // selection unchanged.
      if (event.getOldValue() == null) {
        return;
      }
      // The old value carries the simulation run type, the new value the selected simulation
      Object selectedItem = event.getNewValue();
      String none = Messages.getText("SimulationCombo_None");
      // A null selection is stored as the "none" text, which generateReport later rejects.
      this.simulationName = selectedItem == null ? none : selectedItem.toString();
      this.simulationRun = event.getOldValue().toString();
      // Paths change only for a real simulation, so choosing "none" keeps the old paths while the
      // name still blocks generation.
      if (simulationName != null && !simulationName.equals(none)) {
        resultPath = ReportUtils.getResultFilePath(simulationRun, simulationName);
        inputPath = ReportUtils.getBasinFilePath(simulationRun, simulationName);
      }
    }
  }

}
