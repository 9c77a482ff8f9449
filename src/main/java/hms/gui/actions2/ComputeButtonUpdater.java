/*
 * Decides which run, trial, forecast and depth-area compute buttons, and which results, graph and
 * plot buttons, are enabled. run() disables all fifteen, then branches on the
 * ComputeSpecification. With no specification it only inspects the explorer tree's selection. For
 * run, trial, forecast and depth-area, it checks stored results for the selected element names, or
 * falls back to the tree scan when nothing is selected. Monte Carlo and frequency analysis use
 * only that tree scan. Element checks also require the window's project and the DataStore project
 * to match by name.
 */
package hms.gui.actions2;

import hms.NodeData;
import hms.NodeType;
import hms.gui.explorer.ExplorerNode;
import hms.model.Project;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.basin.BasinElement2;
import hms.model.blend.Forecast;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.optimization.TrialProject;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;
import hms.model.project.RunProject;

import javax.swing.tree.TreePath;

/**
 * Apart from its two final fields it keeps no state; each run() recomputes every button from
 * scratch.
 */
class ComputeButtonUpdater implements Runnable {
    /**
     * May be null, which selects the tree-only path; otherwise getType() picks the branch and the
     * object is cast to the class that branch expects.
     */
    final ComputeSpecification specification;
    /**
     * The window whose button fields, explorer and project are read and changed.
     */
    final MainFrame window;

    ComputeButtonUpdater(MainFrame window, ComputeSpecification specification) {
        this.window = window;
        this.specification = specification;
    }

    @Override
    public void run() {
        // Resets every button this class controls, so each branch only has to enable; any path
        // that ends without enabling leaves them all off.
        window.runAllButton.setEnabled(false);
        window.runSelectedButton.setEnabled(false);
        window.runBasinButton.setEnabled(false);
        window.trialRunAllButton.setEnabled(false);
        window.trialRunSelectedButton.setEnabled(false);
        window.trialRunBasinButton.setEnabled(false);
        window.forecastRunAllButton.setEnabled(false);
        window.forecastRunSelectedButton.setEnabled(false);
        window.forecastRunBasinButton.setEnabled(false);
        window.depthAreaRunAllButton.setEnabled(false);
        window.depthAreaRunSelectedButton.setEnabled(false);
        window.depthAreaRunBasinButton.setEnabled(false);
        window.getResultsButton().setEnabled(false);
        window.getGraphButton().setEnabled(false);
        window.getPlotButton().setEnabled(false);

        // With no specification, the only thing that can turn buttons on is a result node selected
        // in the explorer.
        if (specification == null) {
            Project project = window.getProject();

            if ((window.explorer != null) && (project != null)) {
                // Takes the selection paths of the explorer's tree at index 2; the null check
                // below covers the case where no array comes back.
                TreePath[] paths = window.explorer.getTree(2).getSelectionModel().getSelectionPaths();

                if (paths != null) {
                    for (int i = 0; i < paths.length; i++) {
                        // The casts assume every node in this tree is an ExplorerNode carrying
                        // NodeData as its user object.
                        ExplorerNode objectNode = (ExplorerNode)paths[i].getLastPathComponent();
                        NodeData nodeData = (NodeData)objectNode.getUserObject();
                        NodeType nodeType = nodeData.getType();

                        // This list includes FREQUENCY_RESULT, which the run, trial, forecast,
                        // depth-area and Monte Carlo fallbacks leave out.
                        if (nodeType.equals(NodeType.RUN_RESULT) || nodeType.equals(NodeType.OPTIMIZATION_RESULT) ||
                                nodeType.equals(NodeType.DEPTH_AREA_RESULT) ||
                                nodeType.equals(NodeType.FORECAST_RESULT) ||
                                nodeType.equals(NodeType.FREQUENCY_RESULT)) {
                            // Results and plot are enabled but graph stays off; the first matching
                            // node is enough, so the loop stops there.
                            window.getResultsButton().setEnabled(true);
                            window.getPlotButton().setEnabled(true);
                            break;
                        }
                    }
                }
            }
        } else if (specification.getType().equals(ComputeType.RUN)) {
            // The cast relies on a RUN specification being a RunProject.
            RunProject runProject = (RunProject)specification;

            // With elements selected, enabling depends on stored results for those elements; with
            // none, the else-branch falls back to the tree scan.
            if (DataStore.getSelectionCount() > 0) {
                try {

                    // Element results count only when the window's project and DataStore's project
                    // match under DataUtil's name matcher; a null anywhere in these calls lands in
                    // the catch below.
                    if (MainToolbar.hasOpenProject() &&
                            DataUtil.nameMatcher().equals(window.getProjectInfo().getName(),
                                    DataStore.getProject().getName())) {
                        // While this run reports itself as running, no buttons are enabled.
                        if (!runProject.getRunning()) {
                            boolean enableCompute = false;
                            String [] names = DataStore.getSelectedNames();

                            // One selected element with results is enough: for selected names A
                            // and B where only B has results for this run, A fails, B sets the
                            // flag and the loop breaks.
                            for (int i = 0; i < names.length; i++){
                                String name = names[i];
                                if(DataStore.getRunResults().hasElementResults(runProject.getName(), name)) {
                                    enableCompute = true;
                                    break;
                                }
                            }

                            // All six buttons for this type turn on together, including graph,
                            // which the tree-scan paths never enable.
                            if (enableCompute) {
                                window.runAllButton.setEnabled(true);
                                window.runSelectedButton.setEnabled(true);
                                window.runBasinButton.setEnabled(true);
                                window.getResultsButton().setEnabled(true);
                                window.getGraphButton().setEnabled(true);
                                window.getPlotButton().setEnabled(true);
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    // Incomplete data; the buttons stay disabled
                }

            } else if ((window.explorer != null) && (window.getProject() != null)) {
                // Nothing selected: the same tree scan as the null-specification case, but without
                // FREQUENCY_RESULT.
                TreePath[] paths = window.explorer.getTree(2).getSelectionModel().getSelectionPaths();

                if (paths != null) {
                    for (int i = 0; i < paths.length; i++) {
                        ExplorerNode objectNode = (ExplorerNode)paths[i].getLastPathComponent();
                        NodeData nodeData = (NodeData)objectNode.getUserObject();
                        NodeType nodeType = nodeData.getType();

                        if (nodeType.equals(NodeType.RUN_RESULT) || nodeType.equals(NodeType.OPTIMIZATION_RESULT) ||
                                nodeType.equals(NodeType.DEPTH_AREA_RESULT) ||
                                nodeType.equals(NodeType.FORECAST_RESULT)) {
                            window.getResultsButton().setEnabled(true);
                            window.getPlotButton().setEnabled(true);
                            break;
                        }
                    }
                }
            }
        } else if (specification.getType().equals(ComputeType.TRIAL)) {
            // The cast relies on a TRIAL specification being a TrialProject.
            TrialProject trialProject = (TrialProject)specification;

            if (DataStore.getSelectionCount() > 0) {
                try {

                    if (MainToolbar.hasOpenProject() &&
                            DataUtil.nameMatcher().equals(window.getProjectInfo().getName(),
                                    DataStore.getProject().getName())) {
                        // Only a ready trial is examined; otherwise the buttons stay off.
                        if (trialProject.isReady()) {
                            String basinName = trialProject.getTrialBasinName();
                            // Looks up the trial's basin model by name and takes the element at
                            // the trial's location; selected names are then tested against that
                            // element, so selections outside it never count.
                            BasinElement2 basin =
                                    window.getProject().getBasinProxy(basinName).acquireModel().getElement(trialProject.getLocationName());
                            boolean enableCompute = false;
                            String [] names = DataStore.getSelectedNames();

                            // Scans the selected names until one qualifies.
                            for (int i = 0; i < names.length; i++){
                                String name = names[i];
                                if(basin.containsElement(name)) {

                                    // A selected element inside the location must also have
                                    // optimization results under the trial's key; the first such
                                    // element enables the trial buttons.
                                    if(DataStore.getOptimizationResults().contains(trialProject.getKey(), name)) {
                                        enableCompute = true;
                                        break;
                                    }
                                }
                            }

                            // The trial buttons turn on together with results, graph and plot.
                            if (enableCompute) {
                                window.trialRunAllButton.setEnabled(true);
                                window.trialRunSelectedButton.setEnabled(true);
                                window.trialRunBasinButton.setEnabled(true);
                                window.getResultsButton().setEnabled(true);
                                window.getGraphButton().setEnabled(true);
                                window.getPlotButton().setEnabled(true);
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    // Incomplete data; the buttons stay disabled
                }

            } else if ((window.explorer != null) && (window.getProject() != null)) {
                // Nothing selected: the same tree scan as the run branch, with FREQUENCY_RESULT
                // excluded.
                TreePath[] paths = window.explorer.getTree(2).getSelectionModel().getSelectionPaths();

                if (paths != null) {
                    for (int i = 0; i < paths.length; i++) {
                        ExplorerNode objectNode = (ExplorerNode)paths[i].getLastPathComponent();
                        NodeData nodeData = (NodeData)objectNode.getUserObject();
                        NodeType nodeType = nodeData.getType();

                        if (nodeType.equals(NodeType.RUN_RESULT) || nodeType.equals(NodeType.OPTIMIZATION_RESULT) ||
                                nodeType.equals(NodeType.DEPTH_AREA_RESULT) ||
                                nodeType.equals(NodeType.FORECAST_RESULT)) {
                            window.getResultsButton().setEnabled(true);
                            window.getPlotButton().setEnabled(true);
                            break;
                        }
                    }
                }
            }
        } else if (specification.getType().equals(ComputeType.FORECAST)) {
            // The cast relies on a FORECAST specification being a Forecast.
            Forecast forecast = (Forecast)specification;
            // Forecast results are keyed by the forecast's key, this current basin name from
            // DataStore and the element name.
            String basinName = DataStore.getBasinName();

            if (DataStore.getSelectionCount() > 0) {
                try {

                    if (MainToolbar.hasOpenProject() &&
                            DataUtil.nameMatcher().equals(window.getProjectInfo().getName(),
                                    DataStore.getProject().getName())) {
                        // The forecast must be available for that basin before any element is
                        // checked.
                        if (forecast.isAvailable(basinName)) {
                            boolean enableCompute = false;
                            String [] names = DataStore.getSelectedNames();

                            for (int i = 0; i < names.length; i++){
                                String name = names[i];
                                // Same first-match rule as the run branch: one selected element
                                // with forecast results is enough.
                                if(DataStore.getForecastResults().hasElementResults(forecast.getKey(), basinName, name)) {
                                    enableCompute = true;
                                    break;
                                }
                            }

                            // The forecast buttons turn on together with results, graph and plot.
                            if (enableCompute) {
                                window.forecastRunAllButton.setEnabled(true);
                                window.forecastRunSelectedButton.setEnabled(true);
                                window.forecastRunBasinButton.setEnabled(true);
                                window.getResultsButton().setEnabled(true);
                                window.getGraphButton().setEnabled(true);
                                window.getPlotButton().setEnabled(true);
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    // Incomplete data; the buttons stay disabled
                }

            } else if ((window.explorer != null) && (window.getProject() != null)) {
                // Nothing selected: the same tree scan, which also ignores FREQUENCY_RESULT.
                TreePath[] paths = window.explorer.getTree(2).getSelectionModel().getSelectionPaths();

                if (paths != null) {
                    for (int i = 0; i < paths.length; i++) {
                        ExplorerNode objectNode = (ExplorerNode)paths[i].getLastPathComponent();
                        NodeData nodeData = (NodeData)objectNode.getUserObject();
                        NodeType nodeType = nodeData.getType();

                        if (nodeType.equals(NodeType.RUN_RESULT) || nodeType.equals(NodeType.OPTIMIZATION_RESULT) ||
                                nodeType.equals(NodeType.DEPTH_AREA_RESULT) ||
                                nodeType.equals(NodeType.FORECAST_RESULT)) {
                            window.getResultsButton().setEnabled(true);
                            window.getPlotButton().setEnabled(true);
                            break;
                        }
                    }
                }
            }
        } else if (specification.getType().equals(ComputeType.DEPTH_AREA)) {
            // The cast relies on a DEPTH_AREA specification being a DepthAreaAnalysis.
            DepthAreaAnalysis depthAreaAnalysis = (DepthAreaAnalysis)specification;
            // Depth-area results are looked up by the analysis key, this current run name and the
            // element name.
            String runName = DataStore.getRunName();

            if (DataStore.getSelectionCount() > 0) {
                try {

                    if (MainToolbar.hasOpenProject() &&
                            DataUtil.nameMatcher().equals(window.getProjectInfo().getName(),
                                    DataStore.getProject().getName())) {
                        // A null or empty run name skips the lookup entirely, as does an analysis
                        // that is not ready.
                        if (depthAreaAnalysis.isReady() && runName != null && runName.length() > 0) {
                            // The analysis for this run supplies the basin element that bounds
                            // which selected names are considered.
                            BasinElement2 basin =
                                    depthAreaAnalysis.getAnalysis(runName).getBasinElement();
                            boolean enableCompute = false;
                            String [] names = DataStore.getSelectedNames();

                            for (int i = 0; i < names.length; i++){
                                String name = names[i];
                                if(basin.containsElement(name)) {

                                    // One element must meet both tests: it lies inside that basin
                                    // element and has stored results for this analysis and run.
                                    if(DataStore.getDepthAreaResults().contains(depthAreaAnalysis.getKey(), runName, name)) {
                                        enableCompute = true;
                                        break;
                                    }
                                }
                            }

                            // The depth-area buttons turn on together with results, graph and
                            // plot.
                            if (enableCompute) {
                                window.depthAreaRunAllButton.setEnabled(true);
                                window.depthAreaRunSelectedButton.setEnabled(true);
                                window.depthAreaRunBasinButton.setEnabled(true);
                                window.getResultsButton().setEnabled(true);
                                window.getGraphButton().setEnabled(true);
                                window.getPlotButton().setEnabled(true);
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    // Incomplete data; the buttons stay disabled
                }

            } else if ((window.explorer != null) && (window.getProject() != null)) {
                // Nothing selected: the same tree scan as the other compute types.
                TreePath[] paths = window.explorer.getTree(2).getSelectionModel().getSelectionPaths();

                if (paths != null) {
                    for (int i = 0; i < paths.length; i++) {
                        ExplorerNode objectNode = (ExplorerNode)paths[i].getLastPathComponent();
                        NodeData nodeData = (NodeData)objectNode.getUserObject();
                        NodeType nodeType = nodeData.getType();

                        if (nodeType.equals(NodeType.RUN_RESULT) || nodeType.equals(NodeType.OPTIMIZATION_RESULT) ||
                                nodeType.equals(NodeType.DEPTH_AREA_RESULT) ||
                                nodeType.equals(NodeType.FORECAST_RESULT)) {
                            window.getResultsButton().setEnabled(true);
                            window.getPlotButton().setEnabled(true);
                            break;
                        }
                    }
                }
            }
        } else if (specification.getType().equals(ComputeType.MONTE_CARLO)) {

            // For Monte Carlo, a non-empty selection enables nothing; only the tree scan in the
            // else-branch can turn on results and plot.
            if (DataStore.getSelectionCount() > 0) {

            } else if ((window.explorer != null) && (window.getProject() != null)) {
                // The scan accepts the same four result node types as the run branch.
                TreePath[] paths = window.explorer.getTree(2).getSelectionModel().getSelectionPaths();

                if (paths != null) {
                    for (int i = 0; i < paths.length; i++) {
                        ExplorerNode objectNode = (ExplorerNode)paths[i].getLastPathComponent();
                        NodeData nodeData = (NodeData)objectNode.getUserObject();
                        NodeType nodeType = nodeData.getType();

                        if (nodeType.equals(NodeType.RUN_RESULT) || nodeType.equals(NodeType.OPTIMIZATION_RESULT) ||
                                nodeType.equals(NodeType.DEPTH_AREA_RESULT) ||
                                nodeType.equals(NodeType.FORECAST_RESULT)) {
                            window.getResultsButton().setEnabled(true);
                            window.getPlotButton().setEnabled(true);
                            break;
                        }
                    }
                }
            }
        } else if (specification.getType().equals(ComputeType.FREQUENCY_ANALYSIS)) {

            // Frequency analysis behaves like Monte Carlo here, with a selection leaving every
            // button off.
            if (DataStore.getSelectionCount() > 0) {

            } else if ((window.explorer != null) && (window.getProject() != null)) {
                TreePath[] paths = window.explorer.getTree(2).getSelectionModel().getSelectionPaths();

                if (paths != null) {
                    for (int i = 0; i < paths.length; i++) {
                        ExplorerNode objectNode = (ExplorerNode)paths[i].getLastPathComponent();
                        NodeData nodeData = (NodeData)objectNode.getUserObject();
                        NodeType nodeType = nodeData.getType();

                        // Unlike the compute-type fallbacks, this scan also accepts
                        // FREQUENCY_RESULT nodes, matching the null-specification case.
                        if (nodeType.equals(NodeType.RUN_RESULT) || nodeType.equals(NodeType.OPTIMIZATION_RESULT) ||
                                nodeType.equals(NodeType.DEPTH_AREA_RESULT) ||
                                nodeType.equals(NodeType.FORECAST_RESULT) ||
                                nodeType.equals(NodeType.FREQUENCY_RESULT)) {
                            window.getResultsButton().setEnabled(true);
                            window.getPlotButton().setEnabled(true);
                            break;
                        }
                    }
                }
            }
        }
    }
}
