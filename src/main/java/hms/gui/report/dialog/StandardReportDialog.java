/*
 * Builds and runs the modal standard report dialog: a simulation chooser, a global results
 * checkbox, three option trees in nested split panes, and an output path row above the Generate
 * and Cancel buttons. Each selection event rebuilds the trees from the run's basin and result
 * files, or replaces them with empty panels when nothing usable is chosen. Generate validates the
 * input and gathers the ticked items into summary choices, parameter maps and plot names. It hands
 * them to a ReportGenerator, which writes the report in the background and closes this dialog when
 * it is done.
 */
package hms.gui.report.dialog;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;

import mil.army.usace.hec.hms.reports.enums.ParameterSummary;
import mil.army.usace.hec.hms.reports.enums.SimulationType;
import mil.army.usace.hec.hms.reports.enums.SummaryChoice;
import mil.army.usace.hec.hms.reports.util.Utilities;

public class StandardReportDialog {

    /**
     * The simulation name from the latest selection event, or the SimulationCombo_None text.
     */
    private String selectedSimulation;
    /**
     * Passed to toSimulationType, so it must be one of the codes that method accepts.
     */
    private String selectedRun;
    /**
     * The basin and result file paths resolved by refreshResults and passed to the generator.
     */
    private String inputPath;
    private String resultPath;

    private final JDialog dialog = new JDialog();
    private JPanel parameterPanel;
    private JPanel resultsPanel;
    private SimulationSelectionPanel simulationPanel;
    private GlobalSummaryOptionPanel summaryOptionPanel;
    private GlobalParameterSummaryPanel globalTablesPanel;
    private ElementParameterSummaryPanel elementTablesPanel;
    private ElementTimeSeriesPanel timeSeriesPanel;
    private OutputPathPanel outputPathPanel;

    public StandardReportDialog() {
        dialog.setTitle(Messages.getMessage("StandardReportDialog_Title"));
        dialog.setSize(500, 750);
        dialog.setMinimumSize(new Dimension(500, 0));
        dialog.setLocationRelativeTo(Hms.hmsFrame());
        dialog.setIconImage(IconStore.getIcon("PROG_16").getImage());
        // APPLICATION_MODAL makes setVisible(true) block until the dialog is hidden, so the
        // constructor returns only after the dialog closes.
        dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(0, 0));
        panel.add(createMainPanel(), BorderLayout.CENTER);
        panel.add(createButtonPanel(), BorderLayout.SOUTH);

        dialog.add(panel);
        dialog.pack();
        // selectedRun is set only if the initial selection event reached onSimulationSelected with
        // a compute key; otherwise the dialog is never shown.
        dialog.setVisible(selectedRun != null);
    }

    private JPanel createMainPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(0, 0));
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));

        createParameterPanel();
        panel.add(parameterPanel, BorderLayout.CENTER);

        // outputPathPanel
        outputPathPanel = new OutputPathPanel();
        panel.add(outputPathPanel, BorderLayout.SOUTH);

        return panel;
    }

    private void createParameterPanel() {
        parameterPanel = new JPanel();
        parameterPanel.setLayout(new BoxLayout(parameterPanel, BoxLayout.Y_AXIS));

        // simulationPanel
        simulationPanel = new SimulationSelectionPanel();
        // The listener is attached before fireCurrentSelection, so the initial selection is
        // delivered.
        simulationPanel.addSelectionListener(this::onSimulationSelected);

        // globalSummaryOptionPanel
        summaryOptionPanel = new GlobalSummaryOptionPanel();

        // resultsPanel
        resultsPanel = new JPanel();
        resultsPanel.setLayout(new BorderLayout());

        // Fire Current Selection
        simulationPanel.fireCurrentSelection();

        parameterPanel.add(simulationPanel);
        parameterPanel.add(summaryOptionPanel);
        parameterPanel.add(resultsPanel);
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        JButton generateButton = new JButton(Messages.getMessage("StandardReportDialog_Generate"));
        generateButton.addActionListener(e -> generateReport());

        JButton cancelButton = new JButton(Messages.getMessage("StandardReportDialog_Cancel"));
        cancelButton.addActionListener(e ->
        {
            dialog.setVisible(false);
            // Cancel hides and disposes the dialog without starting any work.
            dialog.dispose();
        });

        panel.add(generateButton);
        panel.add(cancelButton);
        return panel;
    }

    private void refreshResults() {
        // Both paths depend on selectedRun and selectedSimulation naming an existing compute
        // specification.
        inputPath = ReportUtils.getBasinFilePath(selectedRun, selectedSimulation);
        resultPath = ReportUtils.getResultFilePath(selectedRun, selectedSimulation);

        // With a missing file the panels are replaced by empty ones.
        if (resultPath == null || inputPath == null) {
            clearResults();
            return;
        }

        // for globalTables
        Map<String, List<String>> globalParameterMap = Utilities.getParameterMap(inputPath, ParameterSummary.GLOBAL_PARAMETER);

        // for elementTables
        Map<String, List<String>> elementParameterMap = Utilities.getParameterMap(inputPath, ParameterSummary.ELEMENT_PARAMETER);

        // for timeSeries
        SimulationType simulationType = ReportUtils.toSimulationType(selectedRun);
        // toSimulationType throws for a run code outside its list, which stops the refresh before
        // resultsPanel is touched.
        List<String> availablePlots = Utilities.getAvailablePlots(resultPath, simulationType);

        // Clear resultsPanel and add added JSplitPanes
        resultsPanel.removeAll();
        // Index 0 is the outer pane and index 1 the inner pane, already set as its bottom part.
        List<JSplitPane> splitPanes = ReportUtils.createSplitPanes();
        JSplitPane secondSplitPane = splitPanes.get(0);
        JSplitPane firstSplitPane = splitPanes.get(1);

        // Add Components
        globalTablesPanel = new GlobalParameterSummaryPanel(globalParameterMap);
        elementTablesPanel = new ElementParameterSummaryPanel(elementParameterMap);
        timeSeriesPanel = new ElementTimeSeriesPanel(availablePlots);

        // Set the split panes
        secondSplitPane.setLeftComponent(globalTablesPanel);
        firstSplitPane.setLeftComponent(elementTablesPanel);
        firstSplitPane.setRightComponent(timeSeriesPanel);

        resultsPanel.add(secondSplitPane);
        resultsPanel.revalidate();
        resultsPanel.repaint();
        // Packing resizes the dialog to the new trees' preferred sizes.
        dialog.pack();
    }

    private void clearResults() {
        resultsPanel.removeAll();

        List<JSplitPane> splitPanes = ReportUtils.createSplitPanes();
        JSplitPane secondSplitPane = splitPanes.get(0);
        JSplitPane firstSplitPane = splitPanes.get(1);

        // Add Components
        globalTablesPanel = new GlobalParameterSummaryPanel(new HashMap<>());
        elementTablesPanel = new ElementParameterSummaryPanel(new HashMap<>());
        timeSeriesPanel = new ElementTimeSeriesPanel(new ArrayList<>());
        // reset replaces the parameter panels' new scroll panes with bare ones and leaves them
        // without a tree. For the empty time-series panel it returns at once.
        globalTablesPanel.reset();
        elementTablesPanel.reset();
        timeSeriesPanel.reset();

        // Set the split panes
        secondSplitPane.setLeftComponent(globalTablesPanel);
        firstSplitPane.setLeftComponent(elementTablesPanel);
        firstSplitPane.setRightComponent(timeSeriesPanel);
        resultsPanel.add(secondSplitPane);
        resultsPanel.revalidate();
        resultsPanel.repaint();
        dialog.pack();
    }

    private void generateReport() {
        // Stops with a message when no simulation is chosen or the path does not end in .html.
        boolean isDataPresent = ReportUtils.validateInputs(selectedSimulation, outputPathPanel.getPath());
        if (!isDataPresent) return;

        String pathToInput = inputPath;
        String pathToResult = resultPath;
        String pathToDestination = outputPathPanel.getPath();
        String projectDirectory = ProjectDataRegistry.getProject().projectDirectory();

        List<SummaryChoice> summaryChoices = new ArrayList<>();
        // These two choices are always present, so only the global results checkbox changes the
        // list.
        summaryChoices.add(SummaryChoice.GLOBAL_PARAMETER_SUMMARY);
        summaryChoices.add(SummaryChoice.ELEMENT_RESULTS_SUMMARY);

        if (summaryOptionPanel.isChecked())
            summaryChoices.add(SummaryChoice.GLOBAL_RESULTS_SUMMARY);

        // globalParameterChoices
        Map<String, List<String>> globalParameterChoices = globalTablesPanel.getSelectedItems();

        // elementParameterChoices
        Map<String, List<String>> elementParameterChoices = elementTablesPanel.getSelectedItems();

        // chosenPlots
        List<String> chosenPlots = timeSeriesPanel.getSelectedItems();

        // The run goes ahead only if at least one parameter table is ticked or the global results
        // table is requested; ticked plots alone are not enough.
        if (globalParameterChoices.isEmpty() && elementParameterChoices.isEmpty() && !summaryChoices.contains(SummaryChoice.GLOBAL_RESULTS_SUMMARY)) {
            String message = Messages.getMessage("StandardReportDialog_Warning_No_Items_Selected");
            String title = Messages.getMessage("StandardReportDialog_Warning_Insufficient_Input");
            JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // Create Progress Dialog
        ProgressDialog progressDialog = new ProgressDialog(dialog);
        progressDialog.setTitle(Messages.getMessage("StandardReportDialog_Progress_Title"));
        progressDialog.setLocationRelativeTo(dialog);

        ReportGenerator.builder().setPathToInput(pathToInput)
            .setPathToResult(pathToResult)
            .setPathToDestination(pathToDestination)
            .setProjectDirectory(projectDirectory)
            .setSummaryChoices(summaryChoices)
            .setGlobalParameterChoices(globalParameterChoices)
            .setElementParameterChoices(elementParameterChoices)
            .setChosenPlots(chosenPlots)
            .setProgressDialog(progressDialog)
            .setDialog(dialog)
            .setSimulationType(ReportUtils.toSimulationType(selectedRun))
            .build()
            .execute();
    }

    private void onSimulationSelected(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals(Messages.getMessage("SimulationCombo_Property_Selected"))) {
            // A null compute key leaves the previous selection and panels untouched.
            if (evt.getOldValue() == null) return;
            selectedRun = evt.getOldValue().toString();
            Object newValue = evt.getNewValue();
            String selectValue = Messages.getMessage("SimulationCombo_None");
            // A missing simulation name counts as the none entry, so selecting nothing clears the
            // panels rather than reading files.
            selectedSimulation = newValue == null ? selectValue : newValue.toString();
            if (selectedSimulation.equals(selectValue)) clearResults();
            else
                refreshResults();
        }
    }
}
