/*
 * Static helpers for the report dialog. They resolve a run's basin and result files against the
 * project directory and check the dialog's input before a report starts. They also turn a run code
 * into a SimulationType and build the nested split panes that hold the option trees. Project data
 * is fetched from ProjectDataRegistry on each call, so the results follow whichever project is
 * loaded at that moment.
 */
package hms.gui.report;

import hms.gui.dsspath.ComboBox;
import hms.model.Project;
import hms.model.data.ProjectDataRegistry;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JSplitPane;

import mil.army.usace.hec.hms.reports.enums.SimulationType;
import mil.army.usace.hec.hms.reports.util.Utilities;

public class ReportUtils {

    public static String getBasinFilePath(String selectedRun, String simulationName) {
        Project project = ProjectDataRegistry.getProject();
        String projectPath = project.projectDirectory();
        // The compute specification for the run and simulation names the basin. The basin's proxy
        // supplies its file name, which is then resolved against the project directory.
        String basinName = project.getComputeSpecification(selectedRun, simulationName).getBasinName();
        String basinFilePath = ProjectDataRegistry.getProject().getBasinProxy(basinName).getFilenameSync();
        return Utilities.getFilePath(projectPath, basinFilePath);
    }

    public static String getResultFilePath(String selectedRun, String simulationName) {
        Project project = ProjectDataRegistry.getProject();
        String projectPath = project.projectDirectory();
        String resultFilePath = project.getComputeSpecification(selectedRun, simulationName).getDssFileName();
        return Utilities.getFilePath(projectPath, resultFilePath);
    }

    public static boolean validateInputs(String selectedSimulation, String path) {
        // Show Error Message if Required Input not present
        if (selectedSimulation == null || selectedSimulation.equals(ComboBox.NO_SELECTION)) {
            JOptionPane.showMessageDialog(null, "Please Choose a Simulation Run",
                "Warning: Insufficient Input",
                JOptionPane.INFORMATION_MESSAGE);
            return false;
        } else if (path.equals("") || !path.endsWith(".html")) {
            JOptionPane.showMessageDialog(null, "Please Enter Output Path",
                "Warning: Insufficient Input",
                JOptionPane.INFORMATION_MESSAGE);
            return false;
        } else
            return true;
    }

    public static SimulationType toSimulationType(String simulationRun) {
        // Codes must match exactly; any other string, including a lower-case code, throws
        // IllegalArgumentException.
        return switch (simulationRun) {
            case "RUN" -> SimulationType.RUN;
            case "MCA" -> SimulationType.MONTE_CARLO;
            case "FOR" -> SimulationType.FORECAST;
            case "OPT" -> SimulationType.OPTIMIZATION;
            case "DAA" -> SimulationType.DEPTH_AREA;
            default -> throw new IllegalArgumentException("Unknown Simulation Type");
        };
    }

    public static List<JSplitPane> createSplitPanes() {
        List<JSplitPane> splitPanes = new ArrayList<>();
        JSplitPane secondSplitPane = new JSplitPane();
        JSplitPane firstSplitPane = new JSplitPane();

        firstSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        secondSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        // Index 0 of the returned list is the outer pane and index 1 is the inner pane, placed as
        // the outer pane's bottom part. Callers fill the outer top and both inner parts.
        secondSplitPane.setRightComponent(firstSplitPane);

        // Remove Border for Split Panes
        secondSplitPane.setBorder(null);
        firstSplitPane.setBorder(null);

        splitPanes.add(secondSplitPane);
        splitPanes.add(firstSplitPane);

        return splitPanes;
    }

}
