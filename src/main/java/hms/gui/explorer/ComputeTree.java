/*
 * Supplies the compute tree for the project explorer, which shows per-node tooltips and finds
 * nodes by name under fixed category folders at the root. On hover, getToolTipText reads the
 * program-wide compute tooltip setting and the node kind, then asks the matching helper to look up
 * the node's record by name in the current project's managers. Setting 5 yields labelled basin and
 * met names, run nodes also get the control name, and setting 4 yields the description clipped to
 * 40 characters. setProject must be called before tooltips appear. The finder methods match
 * category folders by their localized message titles and compare names with DataUtil's comparator.
 * countNodesBefore uses a fixed order of those titles to place a category folder among the folders
 * that are present.
 */
package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.model.Project;
import hms.model.ProgramSettings;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.blend.Forecast;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.optimization.TrialProject;
import hms.model.project.RunProject;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ToolTipManager;
import javax.swing.tree.TreePath;

/**
 * Compute tree displayed in the project explorer: runs, trials and analyses.
 */
class ComputeTree extends JTree {
    /**
     * Used only by countNodesBefore, to warn when a category title is not in the fixed node order.
     */
    private static final Logger log = Logger.getLogger(ComputeTree.class.getName());
    /**
     * Source of the run, trial, forecast and analysis managers used by the tooltip helpers; while
     * it is null, getToolTipText returns null for every location.
     */
    private Project project;

    /**
     * Swing asks the component for getToolTipText(MouseEvent) only after it is registered with the
     * shared ToolTipManager, so without this call no per-node tooltip would appear.
     */
    ComputeTree() {
        // Register with the tooltip manager
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    /**
     * Set the project whose data is shown in the tooltips.
     */
    public void setProject(Project project) {
        // Only stores the reference; the tree is not rebuilt, and the next hover reads its lookups
        // from this project.
        this.project = project;
    }

    /**
     * Overridden so that text edit can be cancelled with escape key.
     */
    @Override
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        // Escape first cancels the edit through the cell editor, which is cast to TreeNodeEditor
        // and so must be of that type, and then still reaches the normal binding lookup below.
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            ((TreeNodeEditor) getCellEditor()).cancel();
        }
        // The key is always handed on, so the standard tree bindings run for Escape as well as for
        // every other key.
        return super.processKeyBinding(ks, e, condition, pressed);
    }

    /**
     * Return the tooltip text to display at the given location.
     * Tooltip mode 5 shows basin and met names, mode 4 shows the description.
     */
    @Override
    public String getToolTipText(MouseEvent e) {
        String toolTip;
        // The path is null when the pointer is over empty space, such as below the last row; this
        // gives a null tooltip, and Swing then shows nothing.
        TreePath treePath = getPathForLocation(e.getX(), e.getY());

        // Both the project and a row under the pointer are needed, because every helper
        // dereferences project.
        if ((project == null) || (treePath == null)) {
            toolTip = null;
        } else {
            // The settings are read on every hover, so a change to the compute tooltip setting
            // takes effect on the next hover without re-registering the tree.
            ProgramSettings programSettings = ProjectDataRegistry.getSettings();

            // Every node in the model must be an AnalysisTreeNode holding a NodeData, or these
            // casts throw a ClassCastException; the record name in that data is the key for every
            // lookup below.
            AnalysisTreeNode node = (AnalysisTreeNode) treePath.getLastPathComponent();
            NodeData nodeData = (NodeData) node.getUserObject();

            // The kind predicates are tested in this order, and the first true one picks the
            // helper pair; in each branch, any setting other than 4 or 5 gives a null tooltip.
            if (node.isRun()) {
                // Worked example: with setting 5 and a run whose basin is B1, met M1 and control
                // C1, the tooltip becomes the basin label, " B1 ", the met label, " M1 ", the
                // control label and " C1 ", with a trailing space.
                if (programSettings.getComputeTooltip() == 5) {
                    toolTip = getRunTooltip(nodeData.getRecord().getName());
                } else if (programSettings.getComputeTooltip() == 4) {
                    toolTip = getRunDescription(nodeData.getRecord().getName());
                } else {
                    toolTip = null;
                }
            } else if (node.isOptimizationTrial()) {
                if (programSettings.getComputeTooltip() == 5) {
                    toolTip = getOptimizationTooltip(nodeData.getRecord().getName());
                } else if (programSettings.getComputeTooltip() == 4) {
                    toolTip = getOptimizationDescription(nodeData.getRecord().getName());
                } else {
                    toolTip = null;
                }
            } else if (node.isDepthAreaAnalysis()) {
                // Depth-area helpers look the analysis up with getAnalysis(name, false), not a
                // find method like the other kinds.
                if (programSettings.getComputeTooltip() == 5) {
                    toolTip = getDepthAreaTooltip(nodeData.getRecord().getName());
                } else if (programSettings.getComputeTooltip() == 4) {
                    toolTip = getDepthAreaDescription(nodeData.getRecord().getName());
                } else {
                    toolTip = null;
                }
            } else if (node.isForecastAlternative()) {
                if (programSettings.getComputeTooltip() == 5) {
                    toolTip = getForecastTooltip(nodeData.getRecord().getName());
                } else if (programSettings.getComputeTooltip() == 4) {
                    toolTip = getForecastDescription(nodeData.getRecord().getName());
                } else {
                    toolTip = null;
                }
            } else if (node.isUncertaintyAnalysis()) {
                // Uncertainty nodes are served by the Monte Carlo manager's findComponent.
                if (programSettings.getComputeTooltip() == 5) {
                    toolTip = getMonteCarloTooltip(nodeData.getRecord().getName());
                } else if (programSettings.getComputeTooltip() == 4) {
                    toolTip = getMonteCarloDescription(nodeData.getRecord().getName());
                } else {
                    toolTip = null;
                }
            } else if (node.isFrequencyAnalysis()) {
                if (programSettings.getComputeTooltip() == 5) {
                    toolTip = getFrequencyTooltip(nodeData.getRecord().getName());
                } else if (programSettings.getComputeTooltip() == 4) {
                    toolTip = getFrequencyDescription(nodeData.getRecord().getName());
                } else {
                    //Tooltip show nothing
                    toolTip = null;
                }
            } else if (node.isEnsembleAnalysis()) {
                if (programSettings.getComputeTooltip() == 5) {
                    toolTip = getEnsembleTooltip(nodeData.getRecord().getName());
                } else if (programSettings.getComputeTooltip() == 4) {
                    toolTip = getEnsembleDescription(nodeData.getRecord().getName());
                } else {
                    //Tooltip show nothing
                    toolTip = null;
                }
            } else {
                // Don't display tooltips for nodes not handled above
                setToolTipText(null);
                toolTip = null;
            }
        }

        // Null here means Swing shows no tooltip for this location.
        return toolTip;
    }

    /**
     * Looks up the run by name and adds a label and value for basin, met and control, in that
     * order, skipping any that is null or empty. Runs are the only kind whose tooltip also shows
     * the control name. The method returns null when the run is not found or all three names are
     * blank, never an empty string.
     */
    protected String getRunTooltip(String name) {
        RunProject run = project.getRunManager().findRun(name);
        String toolTip = null;

        if (run != null) {
            // concat returns a new string and does not change tip, so each step reassigns the
            // result back to tip.
            String tip = new String();

            if ((run.getBasinName() != null) && (run.getBasinName().length() > 0)) {
                tip = tip.concat(Messages.getMessage("PE2_ToolTip_Basin") +
                        " " + run.getBasinName() + " ");
            }

            if ((run.getMetName() != null) && (run.getMetName().length() > 0)) {
                tip = tip.concat(Messages.getMessage("PE2_ToolTip_Met") +
                        " " + run.getMetName() + " ");
            }

            if ((run.getControlName() != null) && (run.getControlName().length() > 0)) {
                tip = tip.concat(Messages.getMessage("PE2_ToolTip_Control") +
                        " " + run.getControlName() + " ");
            }

            // Turns an all-blank result into null, so an empty tooltip box is not shown.
            if (tip.length() > 0) {
                toolTip = tip;
            }
        }
        return toolTip;
    }

    /**
     * Returns the run's description, cut down to at most 40 characters, or null if the run is not
     * found.
     */
    protected String getRunDescription(String name) {
        RunProject run = project.getRunManager().findRun(name);
        String description = null;

        if (run != null) {
            // The run's description may be null, so it is checked before measuring its length.
            description = run.getDescription();
            // Worked example: a 50-character description becomes its first 37 characters plus
            // "...", 40 in all; a description of exactly 40 characters is kept whole. An empty
            // description is returned as an empty string here, whereas the other description
            // helpers return null for it.
            if ((description != null) && (description.length() > 40)) {
                description = description.substring(0, 37).concat("...");
            }
        }

        return description;
    }

    /**
     * Same pattern as the run tooltip, but only basin and met names are shown; the trial is found
     * with the optimization manager's findByName.
     */
    protected String getOptimizationTooltip(String name) {
        TrialProject optimization = project.getOptimizationManager().findByName(name);
        String toolTip = null;

        if (optimization != null) {
            String tip = new String();

            if ((optimization.getBasinName() != null) && (optimization.getBasinName().length() > 0)) {
                tip = tip.concat(Messages.getMessage("PE2_ToolTip_Basin") +
                        " " + optimization.getBasinName() + " ");
            }

            if ((optimization.getMetName() != null) && (optimization.getMetName().length() > 0)) {
                tip = tip.concat(Messages.getMessage("PE2_ToolTip_Met") +
                        " " + optimization.getMetName() + " ");
            }

            if (tip.length() > 0) {
                toolTip = tip;
            }
        }
        return toolTip;
    }

    protected String getOptimizationDescription(String name) {
        String description = null;
        TrialProject optimization = project.getOptimizationManager().findByName(name);

        if (optimization != null) {
            // Null and empty descriptions both leave the result null; only a non-empty one is
            // copied and clipped.
            if ((optimization.getDescription() != null) && (optimization.getDescription().length() > 0)) {
                description = optimization.getDescription();

                // Same 40-character limit as getRunDescription: 37 characters plus "..." for
                // anything longer.
                if (description.length() > 40) {
                    description = description.substring(0, 37).concat("...");
                }
            }
        }

        return description;
    }

    protected String getDepthAreaTooltip(String name) {
        // Null when no depth-area analysis has this name, and then the method returns null.
        DepthAreaAnalysis depthArea = project.getDepthAreaAnalysisManager().getAnalysis(name, false);
        String toolTip = null;

        if (depthArea != null) {
            String tip = new String();

            if (depthArea.getBasinName() != null && depthArea.getBasinName().length() > 0) {
                tip = tip.concat(Messages.getMessage("PE2_ToolTip_Basin") +
                        " " + depthArea.getBasinName() + " ");
            }

            if ((depthArea.getMetName() != null) && (depthArea.getMetName().length() > 0)) {
                tip = tip.concat(Messages.getMessage("PE2_ToolTip_Met") +
                        " " + depthArea.getMetName() + " ");
            }

            if (tip.length() > 0) {
                toolTip = tip;
            }
        }

        return toolTip;
    }

    protected String getDepthAreaDescription(String name) {
        String description = null;
        DepthAreaAnalysis depthArea = project.getDepthAreaAnalysisManager().getAnalysis(name, false);

        if (depthArea != null) {
            if ((depthArea.getDescription() != null) && (depthArea.getDescription().length() > 0)) {
                description = depthArea.getDescription();

                if (description.length() > 40) {
                    description = description.substring(0, 37).concat("...");
                }
            }
        }

        return description;
    }

    protected String getForecastTooltip(String name) {
        // Forecast nodes are resolved through findAlternative, so the node's name is looked up as
        // a forecast alternative.
        Forecast forecast = project.getForecastManager().findAlternative(name);
        String toolTip = null;

        if (forecast != null) {
            String tip = new String();

            if ((forecast.getBasinName() != null) && (forecast.getBasinName().length() > 0)) {
                tip = tip.concat(Messages.getMessage("PE2_ToolTip_Basin") +
                        " " + forecast.getBasinName() + " ");
            }

            if ((forecast.getMetName() != null) && (forecast.getMetName().length() > 0)) {
                tip = tip.concat(Messages.getMessage("PE2_ToolTip_Met") +
                        " " + forecast.getMetName() + " ");
            }

            if (tip.length() > 0) {
                toolTip = tip;
            }
        }

        return toolTip;
    }

    protected String getForecastDescription(String name) {
        String description = null;
        Forecast forecast = project.getForecastManager().findAlternative(name);

        if (forecast != null) {
            if ((forecast.getDescription() != null) && (forecast.getDescription().length() > 0)) {
                description = forecast.getDescription();

                if (description.length() > 40) {
                    description = description.substring(0, 37).concat("...");
                }
            }
        }

        return description;
    }

    protected String getMonteCarloTooltip(String name) {
        // A null result leads to a null tooltip, just as for the other kinds.
        MonteCarloAnalysis monteCarlo = project.getMonteCarloManager().findComponent(name);
        String toolTip = null;

        if (monteCarlo != null) {
            String tip = new String();

            if ((monteCarlo.getBasinName() != null) && (monteCarlo.getBasinName().length() > 0)) {
                tip = tip.concat(Messages.getMessage("PE2_ToolTip_Basin") +
                        " " + monteCarlo.getBasinName() + " ");
            }

            if ((monteCarlo.getMetName() != null) && (monteCarlo.getMetName().length() > 0)) {
                tip = tip.concat(Messages.getMessage("PE2_ToolTip_Met") +
                        " " + monteCarlo.getMetName() + " ");
            }

            if (tip.length() > 0) {
                toolTip = tip;
            }
        }

        return toolTip;
    }

    protected String getMonteCarloDescription(String name) {
        String description = null;
        MonteCarloAnalysis monteCarlo = project.getMonteCarloManager().findComponent(name);

        if (monteCarlo != null) {
            if ((monteCarlo.getDescription() != null) && (monteCarlo.getDescription().length() > 0)) {
                description = monteCarlo.getDescription();

                if (description.length() > 40) {
                    description = description.substring(0, 37).concat("...");
                }
            }
        }

        return description;
    }

    protected String getFrequencyTooltip(String name) {
        // The frequency analysis is looked up by the node's record name; a missing analysis gives
        // a null tooltip.
        FrequencyAnalysis frequency = project.getFrequencyAnalysisManager().findAnalysis(name);

        String toolTip = null;

        if (frequency != null) {
            // Starting from "" gives the same result as new String() in the other helpers: an
            // empty string that concat builds on.
            String tip = "";

            // Without braces, only the next statement belongs to each of these ifs.
            if ((frequency.getBasinName() != null) && (frequency.getBasinName().length() > 0))
                tip = tip.concat(Messages.getMessage("PE2_ToolTip_Basin") +
                        " " + frequency.getBasinName() + " ");

            if ((frequency.getMetName() != null) && (frequency.getMetName().length() > 0))
                tip = tip.concat(Messages.getMessage("PE2_ToolTip_Met") +
                        " " + frequency.getMetName() + " ");

            if (tip.length() > 0) {
                toolTip = tip;
            }
        }

        return toolTip;
    }

    protected String getFrequencyDescription(String name) {
        String description = null;

        FrequencyAnalysis frequency = project.getFrequencyAnalysisManager().findAnalysis(name);

        if (frequency != null) {
            if ((frequency.getDescription() != null) && (frequency.getDescription().length() > 0)) {
                description = frequency.getDescription();

                // Clipped to the same 40-character limit as the other description helpers.
                if (description.length() > 40) {
                    description = description.substring(0, 37).concat("...");

                }
            }
        }

        return description;
    }

    /**
     * The ensemble helpers are private, unlike the other tooltip helpers, so subclasses cannot
     * override them.
     */
    private String getEnsembleTooltip(String name) {
        EnsembleAnalysis ensemble = project.getEnsembleAnalysisManager().findEnsemble(name);

        String toolTip = null;

        if (ensemble != null) {
            String tip = "";

            if ((ensemble.getBasinName() != null) && (ensemble.getBasinName().length() > 0))
                tip = tip.concat(Messages.getMessage("PE2_ToolTip_Basin") +
                        " " + ensemble.getBasinName() + " ");

            if ((ensemble.getMetName() != null) && (ensemble.getMetName().length() > 0))
                tip = tip.concat(Messages.getMessage("PE2_ToolTip_Met") +
                        " " + ensemble.getMetName() + " ");

            if (tip.length() > 0) {
                toolTip = tip;
            }
        }

        return toolTip;
    }

    private String getEnsembleDescription(String name) {
        String description = null;

        // Null when the ensemble manager has no ensemble of this name, and then the description
        // stays null.
        EnsembleAnalysis ensemble = project.getEnsembleAnalysisManager().findEnsemble(name);

        if (ensemble != null) {
            if ((ensemble.getDescription() != null) && (ensemble.getDescription().length() > 0)) {
                description = ensemble.getDescription();

                if (description.length() > 40) {
                    description = description.substring(0, 37).concat("...");
                }
            }
        }

        return description;
    }

    /**
     * Get a node with the given name directly under the root of the tree.
     * Return null if there is no node with that name.
     */
    protected AnalysisTreeNode findRootChild(String name) {
        // The model must be a DepthTreeModel, or this cast throws. Only the root's direct children
        // are scanned, and the first match wins; a root with no children gives null.
        AnalysisTreeNode root = (AnalysisTreeNode) ((DepthTreeModel) getModel()).getRoot();
        AnalysisTreeNode match = null;
        int count = root.getChildCount();

        for (int i = 0; i < count; i++) {
            AnalysisTreeNode child = (AnalysisTreeNode) root.getChildAt(i);
            NodeData data = ((NodeData) child.getUserObject());
            // A match is any name the DataUtil comparator ranks as 0 against the given one, which
            // need not be the same test as String.equals.
            if (DataUtil.getComparator().compare(data.getRecord().getName(), name) == 0) {
                match = child;
                break;
            }
        }

        return match;
    }

    /**
     * Find the node for a run with the given name.
     */
    protected AnalysisTreeNode findRunNode(String runName) {
        // A null or empty name returns at once, without looking for the run folder.
        if (runName == null || runName.length() < 1) return null;

        // The run folder is found by its localized title, so this works only while the folder's
        // record name equals that message text.
        AnalysisTreeNode runNode = findRootChild(Messages.getMessage("PE2_Run"));
        AnalysisTreeNode match = null;

        if (runNode != null) {
            int count = runNode.getChildCount();

            for (int i = 0; i < count; i++) {
                AnalysisTreeNode child = (AnalysisTreeNode) runNode.getChildAt(i);
                NodeData data = ((NodeData) child.getUserObject());
                if (DataUtil.getComparator().compare(data.getRecord().getName(), runName) == 0) {
                    match = child;
                    break;
                }
            }
        }

        return match;
    }

    /**
     * Find the node for a DepthAreaAnalysis with the given name.
     */
    protected AnalysisTreeNode findDepthAreaNode(String depthAreaName) {
        // If the depth-area category node is absent, no children are scanned and null is returned,
        // like the other find methods.
        AnalysisTreeNode parent = findRootChild(Messages.getMessage("PE2_DepthArea"));
        // A count of 0 for a missing folder skips the loop, so parent is never dereferenced when
        // null. A null or empty name is not screened out first, unlike in the other finders; it is
        // passed to the comparator.
        int count = (parent == null) ? 0 : parent.getChildCount();
        AnalysisTreeNode retval = null;

        for (int i = 0; i < count; i++) {
            AnalysisTreeNode child = (AnalysisTreeNode) parent.getChildAt(i);
            NodeData data = (NodeData) child.getUserObject();
            if (DataUtil.getComparator().compare(data.getRecord().getName(), depthAreaName) == 0) {
                retval = child;
                break;
            }
        }

        return retval;
    }

    /**
     * Find the node for a forecast with the given name.
     */
    protected AnalysisTreeNode findForecastNode(String forecastName) {
        // Same guard as findRunNode: a blank name returns null before any tree access.
        if (forecastName == null || forecastName.length() < 1) return null;

        AnalysisTreeNode forecastNode = findRootChild(Messages.getMessage("PE2_Forecast"));

        AnalysisTreeNode match = null;

        if (forecastNode != null) {
            int count = forecastNode.getChildCount();

            for (int i = 0; i < count; i++) {
                AnalysisTreeNode child = (AnalysisTreeNode) forecastNode.getChildAt(i);
                NodeData data = ((NodeData) child.getUserObject());
                if (DataUtil.getComparator().compare(data.getRecord().getName(), forecastName) == 0) {
                    match = child;
                    break;
                }
            }
        }

        return match;
    }

    /**
     * Find the node for an uncertainty with the given name.
     */
    protected AnalysisTreeNode findUncertaintyNode(String uncertaintyName) {
        if (uncertaintyName == null || uncertaintyName.length() < 1) {
            return null;
        }

        // The uncertainty folder is located by its localized title; if it is absent, match stays
        // null.
        AnalysisTreeNode uncertaintyNode = findRootChild(Messages.getMessage("PE2_Uncertainty"));

        AnalysisTreeNode match = null;

        if (uncertaintyNode != null) {
            int count = uncertaintyNode.getChildCount();

            for (int i = 0; i < count; i++) {
                AnalysisTreeNode child = (AnalysisTreeNode) uncertaintyNode.getChildAt(i);
                NodeData data = ((NodeData) child.getUserObject());
                if (DataUtil.getComparator().compare(data.getRecord().getName(), uncertaintyName) == 0) {
                    match = child;
                    break;
                }
            }
        }

        return match;
    }

    /**
     * Find the node for a frequency analysis with the given name.
     */
    protected AnalysisTreeNode findFrequencyNode(String frequencyName) {
        if (frequencyName == null || frequencyName.length() < 1) return null;

        // One pass over the frequency folder's children; the first name the comparator ranks equal
        // is returned.
        AnalysisTreeNode frequencyNode = findRootChild(Messages.getMessage("PE2_Frequency"));
        AnalysisTreeNode match = null;

        if (frequencyNode != null) {
            int count = frequencyNode.getChildCount();

            for (int i = 0; i < count; i++) {
                AnalysisTreeNode child = (AnalysisTreeNode) frequencyNode.getChildAt(i);
                NodeData data = ((NodeData) child.getUserObject());
                if (DataUtil.getComparator().compare(data.getRecord().getName(), frequencyName) == 0) {
                    match = child;
                    break;
                }
            }
        }

        return match;
    }

    /**
     * Find the node for an ensemble analysis with the given name.
     */
    protected AnalysisTreeNode findEnsembleNode(String ensembleAnalysisName) {
        if (ensembleAnalysisName == null || ensembleAnalysisName.length() < 1) return null;

        // The ensemble folder is looked up by the PE2_Ensemble message text.
        AnalysisTreeNode ensembleAnalysisNode = findRootChild(Messages.getMessage("PE2_Ensemble"));
        AnalysisTreeNode match = null;

        if (ensembleAnalysisNode != null) {
            int count = ensembleAnalysisNode.getChildCount();

            for (int i = 0; i < count; i++) {
                AnalysisTreeNode child = (AnalysisTreeNode) ensembleAnalysisNode.getChildAt(i);
                NodeData data = ((NodeData) child.getUserObject());
                if (DataUtil.getComparator().compare(data.getRecord().getName(), ensembleAnalysisName) == 0) {
                    match = child;
                    break;
                }
            }
        }

        return match;
    }

    /**
     * Find the node for an optimization trial with the given name.
     */
    protected AnalysisTreeNode findTrialNode(String trialName) {
        if (trialName == null || trialName.length() < 1) return null;

        // Trial nodes sit under the folder titled by PE2_Trial, and the scan goes only one level
        // below it.
        AnalysisTreeNode trialNode = findRootChild(Messages.getMessage("PE2_Trial"));
        AnalysisTreeNode match = null;

        if (trialNode != null) {
            int count = trialNode.getChildCount();

            for (int i = 0; i < count; i++) {
                AnalysisTreeNode child = (AnalysisTreeNode) trialNode.getChildAt(i);
                NodeData data = ((NodeData) child.getUserObject());
                if (DataUtil.getComparator().compare(data.getRecord().getName(), trialName) == 0) {
                    match = child;
                    break;
                }
            }
        }

        return match;
    }

    /**
     * Count the number of nodes before a given compute type node in the tree.
     */
    protected int countNodesBefore(String nodeName) {
        // Counts how many category folders that come before nodeName in the fixed order are
        // present now. Worked example: for the forecast title the index is 2, so Run and Trial are
        // checked; if only the Run folder exists, the result is 1, the position where a forecast
        // folder keeps the fixed order.
        List<String> nodeOrder = getNodeOrder();
        int index = nodeOrder.indexOf(nodeName);
        
        // An unknown title is logged and treated as index 0, so the sublist is empty and the
        // method returns 0, the first position.
        if (index < 0) {
        	log.warning("Compute type node name not found in default node order.");
        	index = 0;
        }
        
        // subList's end is exclusive, so the named folder itself is never counted.
        return countPresentNodes(nodeOrder.subList(0, index));
    }

    /**
     * Gives the seven category titles in their fixed display order. The list is rebuilt from the
     * message texts on each call, so it always uses the current localized titles.
     */
    private List<String> getNodeOrder() {
        List<String> nodeOrder = new ArrayList<String>();

        nodeOrder.add(Messages.getMessage("PE2_Run"));
        nodeOrder.add(Messages.getMessage("PE2_Trial"));
        nodeOrder.add(Messages.getMessage("PE2_Forecast"));
        nodeOrder.add(Messages.getMessage("PE2_DepthArea"));
        nodeOrder.add(Messages.getMessage("PE2_Uncertainty"));
        nodeOrder.add(Messages.getMessage("PE2_Frequency"));
        nodeOrder.add(Messages.getMessage("PE2_Ensemble"));

        return nodeOrder;
    }

    /**
     * Runs one findRootChild scan per name, so the cost grows with the number of names times the
     * number of root children.
     */
    private int countPresentNodes(List<String> names) {
    	int count = 0;
		
		for (String name : names) {
			if (findRootChild(name) != null) {
				count++;
			}
		}
    		
    	return count;
    }


    // Other names callers use for the lookups above.
    /** A folder or an analysis of the given name. */
    protected AnalysisTreeNode findNode(String name) {
        // Searches the whole tree in preorder, unlike findNodeByTitle and findAnalysisFolder,
        // which only scan the root's direct children.
        return findNodeByName(name);
    }

    protected AnalysisTreeNode findNodeByTitle(String name) {
        return findRootChild(name);
    }

    protected AnalysisTreeNode findAnalysisFolder(String name) {
        return findRootChild(name);
    }

    protected AnalysisTreeNode findDepthAreaChild(String name) {
        return findDepthAreaNode(name);
    }

    protected AnalysisTreeNode findEnsembleChild(String name) {
        return findEnsembleNode(name);
    }

    protected AnalysisTreeNode findForecastChild(String name) {
        return findForecastNode(name);
    }

    protected AnalysisTreeNode findFrequencyChild(String name) {
        return findFrequencyNode(name);
    }

    /**
     * Gives the count of present category folders that come before name in the fixed order, the
     * same value as indexOfNode.
     */
    protected int getInsertIndex(String name) {
        return countNodesBefore(name);
    }

    protected int indexOfNode(String name) {
        return countNodesBefore(name);
    }

    /**
     * Returns the first node, in preorder from the root, whose entry has the given name, or null.
     */
    protected AnalysisTreeNode findNodeByName(String name) {
        // Preorder visits the root first and then each subtree depth-first, so a folder is reached
        // before its own children, and the first node in that order with a matching name is
        // returned.
        AnalysisTreeNode rootNode = (AnalysisTreeNode) getModel().getRoot();
        java.util.Enumeration<javax.swing.tree.TreeNode> nodes = rootNode.preorderEnumeration();
        while (nodes.hasMoreElements()) {
            AnalysisTreeNode node = (AnalysisTreeNode) nodes.nextElement();
            // Nodes whose user object is not a NodeData are skipped. The name is taken from
            // getElement(), not from getRecord() as in the other finders.
            if (node.getUserObject() instanceof NodeData
                    && DataUtil.getComparator().compare(((NodeData) node.getUserObject()).getElement().getName(), name) == 0) {
                return node;
            }
        }
        return null;
    }

    /**
     * Same preorder, whole-tree search as findNode; null if no node matches.
     */
    protected AnalysisTreeNode findAnalysisNode(String name) {
        return findNodeByName(name);
    }
}
