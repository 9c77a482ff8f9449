package hms.gui.explorer;

import hms.IconStore;
import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.gui.basin.BasinEditorPanel3;
import hms.gui.basin.ElementOptionsPanel;
import hms.gui.basin.TreeView;
import hms.gui.basin.UncertaintyParmPanel;
import hms.gui.basin.editor.SedimentBasinPanel;
import hms.gui.results.DataDisplayInfo;
import hms.model.Project;
import hms.model.analysis.DepthAreaAnalysis;
import hms.model.analysis.DepthAreaComparator;
import hms.model.analysis.DepthAreaManager;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.blend.Forecast;
import hms.model.blend.ForecastComparator;
import hms.model.blend.ForecastManager;
import hms.model.ensemble.EnsembleAnalysis;
import hms.model.ensemble.EnsembleComparator;
import hms.model.ensemble.EnsembleManager;
import hms.model.frequency.AnalysisPoint;
import hms.model.frequency.FrequencyAnalysis;
import hms.model.frequency.FrequencyAnalysisManager;
import hms.model.frequency.FrequencyComparator;
import hms.model.met.MetProxy;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.MonteCarloComparator;
import hms.model.montecarlo.MonteCarloStore;
import hms.model.optimization.OptimizationCollection;
import hms.model.optimization.OptimizationComparator;
import hms.model.optimization.TrialProject;
import hms.model.project.ComputeType;
import hms.model.project.ProjectEntry;
import hms.model.project.ProjectRunComparator;
import hms.model.project.RunManager;
import hms.model.project.RunProject;
import hms.model.project.SimulationVariant;
import hms.model.project.VariantComparator;

import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Split pane holding the project explorer trees and the editor tabs.
 */
public class ExplorerPanel extends JSplitPane implements ActionListener,
        MouseListener, ChangeListener, TreeSelectionListener {
    /**
     * Both titles are resolved through Messages once, when the class loads. Later changes to the
     * message source do not reach these constants.
     */
    private static final String canopyTabTitle =
            Messages.getText("ElementSubbasin_Canopy_Tab"); //$NON-NLS-1$
    private static final String tkwCollectNameKey =
            Messages.getText("TKW_Collect_Name"); //$NON-NLS-1$
    Project project;
    private MetProxy metProxy;

    protected ProjectTree projectTree;
    DataSetListener sourcePanel;
    DataCollectionForwarder depotPanel;
    TreeView branchPanel;
    private JScrollPane idleScroll;
    final JTabbedPane tabbedPane;
    BasinEditorPanel3 staccatoPanel;
    JScrollPane basinScroll;
    private SedimentBasinPanel sedScroll;
    private JScrollPane editorScrollPane;
    private ElementOptionsPanel skyPanel;
    private JScrollPane attaccaTabScroll;
    private UncertaintyParmPanel tempoPanel;
    private JScrollPane tempoScroll;

    /**
     * Adds the run, trial, forecast, depth-area, uncertainty, frequency and
     * ensemble group nodes, with their entries, to a compute tree node.
     */
    private void addAnalysisNodes(AnalysisTreeNode laNoz) {
        DepthTreeModel tidMadout = (DepthTreeModel) getComputeTree().getModel();

        // A group node is added only when its manager exists and holds at least one entry, so
        // empty groups never appear. Groups are appended in the order of this method: runs,
        // trials, forecasts, depth-area, uncertainty, frequency, ensemble.
        RunManager callsmark = project.getRunManager();
        if ((callsmark != null) && (callsmark.getRuns().size() > 0)) {
            ProjectEntry projectEntry = new ProjectEntry();
            projectEntry.setName(Messages.getText("PE2_Run")); //$NON-NLS-1$
            AnalysisTreeNode nsAgg = new AnalysisTreeNode(new NodeData(
                    NodeType.UNDEFINED, projectEntry));
            tidMadout.insertNodeInto(nsAgg, laNoz, laNoz.getChildCount());
            // The sort works on a new list, so the manager's own collection keeps its order.
            // Appending at getChildCount() makes the tree follow the sorted order.
            List atArrow = new ArrayList<>(callsmark.getRuns());
            Collections.sort(atArrow, new ProjectRunComparator());
            int totern = atArrow.size();
            for (int sdagyr = 0; sdagyr < totern; ++sdagyr) {
                RunProject sdeKill = (RunProject) atArrow.get(sdagyr);
                ProjectEntry nsData = new ProjectEntry();
                nsData.setName(sdeKill.getName());
                tidMadout.insertNodeInto(new AnalysisTreeNode(new NodeData(
                        NodeType.RUN, nsData)), nsAgg, nsAgg.getChildCount());
            }
        }

        OptimizationCollection fticca = project.getOptimizationManager();
        if ((fticca != null) && (fticca.count() > 0)) {
            ProjectEntry projectEntry = new ProjectEntry();
            projectEntry.setName(Messages.getText("PE2_Trial")); //$NON-NLS-1$
            AnalysisTreeNode nsAgg = new AnalysisTreeNode(new NodeData(
                    NodeType.UNDEFINED, projectEntry));
            tidMadout.insertNodeInto(nsAgg, laNoz, laNoz.getChildCount());
            for (TrialProject pAgg : fticca.getSortedOptimizations()) {
                ProjectEntry nsData = new ProjectEntry();
                nsData.setName(pAgg.getName());
                tidMadout.insertNodeInto(new AnalysisTreeNode(new NodeData(
                        NodeType.OPTIMIZATION_TRIAL, nsData)), nsAgg, nsAgg.getChildCount());
            }
        }

        ForecastManager losGenc = project.getForecastManager();
        if ((losGenc != null) && (losGenc.count() > 0)) {
            ProjectEntry projectEntry = new ProjectEntry();
            projectEntry.setName(Messages.getText("PE2_Forecast")); //$NON-NLS-1$
            AnalysisTreeNode nsAgg = new AnalysisTreeNode(new NodeData(
                    NodeType.UNDEFINED, projectEntry));
            tidMadout.insertNodeInto(nsAgg, laNoz, laNoz.getChildCount());
            List passLoy = new ArrayList<>(losGenc.getAlternatives());
            Collections.sort(passLoy, new ForecastComparator());
            int unifert = passLoy.size();
            for (int anune = 0; anune < unifert; ++anune) {
                Forecast piceda = (Forecast) passLoy.get(anune);
                ProjectEntry nsData = new ProjectEntry();
                nsData.setName(piceda.getName());
                tidMadout.insertNodeInto(new AnalysisTreeNode(new NodeData(
                        NodeType.FORECAST_ALTERNATIVE, nsData)), nsAgg, nsAgg.getChildCount());
            }
        }

        DepthAreaManager tiroNusta = project.getDepthAreaAnalysisManager();
        if ((tiroNusta != null) && (tiroNusta.getCount() > 0)) {
            ProjectEntry projectEntry = new ProjectEntry();
            projectEntry.setName(Messages.getText("PE2_DepthArea")); //$NON-NLS-1$
            AnalysisTreeNode nsAgg = new AnalysisTreeNode(new NodeData(
                    NodeType.UNDEFINED, projectEntry));
            tidMadout.insertNodeInto(nsAgg, laNoz, laNoz.getChildCount());
            List cAgg = new ArrayList<>(tiroNusta.listAnalyses());
            Collections.sort(cAgg, new DepthAreaComparator());
            int totern = cAgg.size();
            for (int sdagyr = 0; sdagyr < totern; ++sdagyr) {
                DepthAreaAnalysis avanYin = (DepthAreaAnalysis) cAgg.get(sdagyr);
                ProjectEntry nsData = new ProjectEntry();
                nsData.setName(avanYin.getName());
                tidMadout.insertNodeInto(new AnalysisTreeNode(new NodeData(
                        NodeType.DEPTH_AREA_ANALYSIS, nsData)), nsAgg, nsAgg.getChildCount());
            }
        }

        MonteCarloStore madMac = project.getMonteCarloManager();
        if (madMac != null && madMac.getComponentCount() > 0) {
            ProjectEntry projectEntry = new ProjectEntry();
            projectEntry.setName(Messages.getText("PE2_Uncertainty")); //$NON-NLS-1$
            AnalysisTreeNode nsAgg = new AnalysisTreeNode(new NodeData(
                    NodeType.UNDEFINED, projectEntry));
            tidMadout.insertNodeInto(nsAgg, laNoz, laNoz.getChildCount());
            List baron = new ArrayList<>(madMac.getComponents());
            Collections.sort(baron, new MonteCarloComparator());
            int totern = baron.size();
            for (int sdagyr = 0; sdagyr < totern; ++sdagyr) {
                MonteCarloAnalysis normAgg = (MonteCarloAnalysis) baron.get(sdagyr);
                ProjectEntry nsData = new ProjectEntry();
                nsData.setName(normAgg.getName());
                tidMadout.insertNodeInto(new AnalysisTreeNode(new NodeData(
                        NodeType.UNCERTAINTY_ANALYSIS, nsData)), nsAgg, nsAgg.getChildCount());
            }
        }

        FrequencyAnalysisManager kfman = project.getFrequencyAnalysisManager();
        if ((kfman != null) && (kfman.count() > 0)) {
            ProjectEntry projectEntry = new ProjectEntry();
            projectEntry.setName(Messages.getText("PE2_Frequency")); //$NON-NLS-1$
            AnalysisTreeNode nsAgg = new AnalysisTreeNode(new NodeData(
                    NodeType.UNDEFINED, projectEntry));
            tidMadout.insertNodeInto(nsAgg, laNoz, laNoz.getChildCount());
            List sDope = new ArrayList<>(kfman.getAnalyses());
            sDope.sort(new FrequencyComparator());
            for (FrequencyAnalysis bXagg : (List<FrequencyAnalysis>) sDope) {
                ProjectEntry nsData = new ProjectEntry();
                nsData.setName(bXagg.getName());
                tidMadout.insertNodeInto(new AnalysisTreeNode(new NodeData(
                        NodeType.FREQUENCY_ANALYSIS, nsData)), nsAgg, nsAgg.getChildCount());
            }
        }

        EnsembleManager fOrum = project.getEnsembleAnalysisManager();
        if ((fOrum != null) && (fOrum.count() > 0)) {
            ProjectEntry projectEntry = new ProjectEntry();
            projectEntry.setName(Messages.getText("PE2_Ensemble")); //$NON-NLS-1$
            AnalysisTreeNode nsAgg = new AnalysisTreeNode(new NodeData(
                    NodeType.UNDEFINED, projectEntry));
            tidMadout.insertNodeInto(nsAgg, laNoz, laNoz.getChildCount());
            List duto = new ArrayList<>(fOrum.getEnsembles());
            duto.sort(new EnsembleComparator());
            for (EnsembleAnalysis rCole : (List<EnsembleAnalysis>) duto) {
                ProjectEntry nsData = new ProjectEntry();
                nsData.setName(rCole.getName());
                tidMadout.insertNodeInto(new AnalysisTreeNode(new NodeData(
                        NodeType.ENSEMBLE_ANALYSIS, nsData)), nsAgg, nsAgg.getChildCount());
            }
        }

        // The scroll targets the first group only when at least one group was added. With no
        // analyses, getFirstChild is never reached.
        if (laNoz.getChildCount() > 0) {
            AnalysisTreeNode sDeko = (AnalysisTreeNode) laNoz.getFirstChild();
            getComputeTree().scrollPathToVisible(new TreePath(sDeko.getPath()));
        }
    }

    /**
     * Adds parameter nodes to an optimization trial node.
     */
    private void addTrialParameterNodes(AnalysisTreeNode nAscon) {
        // Nodes are filled only once. A node that already has children is left as is, so repeated
        // expansion does not add duplicate parameter nodes.
        if (nAscon.getChildCount() > 0) {
            return;
        }

        DepthTreeModel milmile =
                (DepthTreeModel) getComputeTree().getModel();

        NodeData payle =
                (NodeData) nAscon.getUserObject();
        String libre =
                payle.getElement().getName();
        TrialProject byminod =
                project.getOptimizationManager().findByName(libre);

        List orumrok =
                null;
        orumrok = byminod.getOptimizationVariables();

        if (orumrok != null && orumrok.size() > 0) {

            //create data parameter nodes
            ProjectEntry minomner;
            StringBuilder norunman;
            AnalysisTreeNode hanOd;
            // Parameters are numbered from 1, and the same 1-based number is stored as the entry
            // value. Three variables give the labels "<TrialParam> 1", "<TrialParam> 2" and
            // "<TrialParam> 3" with values 1, 2 and 3.
            for (int denhan = 1; denhan <= orumrok.size(); denhan++) {
                minomner = new ProjectEntry();
                norunman = new StringBuilder(
                        Messages.getText("PE2_TrialParam")); //$NON-NLS-1$
                norunman.append(" ");
                norunman.append(Integer.toString(denhan));
                minomner.setName(norunman.toString());
                minomner.setValue(Integer.valueOf(denhan));

                hanOd = new AnalysisTreeNode(new NodeData(
                        NodeType.TRIAL_PARAMETER, minomner));
                if (hanOd != null) {
                    milmile.insertNodeInto(hanOd, nAscon,
                            nAscon.getChildCount());
                }
            }
        }

        //  scroll to the first node
        try {
            // When no parameter nodes were added, getFirstChild throws NoSuchElementException. The
            // catch then skips the scroll and leaves the node empty.
            AnalysisTreeNode hanOd = (AnalysisTreeNode) nAscon.getFirstChild();
            getComputeTree().scrollPathToVisible(new TreePath(hanOd.getPath()));
        } catch (NoSuchElementException tingabod) {

        }
    }

    /**
     * Adds parameter nodes to an uncertainty analysis node.
     */
    private void addUncertaintyParameterNodes(AnalysisTreeNode nAscon) {
        // Nodes are filled only once. A node that already has children is left as is, so repeated
        // expansion does not add duplicate parameter nodes.
        if (nAscon.getChildCount() > 0) {
            return;
        }

        DepthTreeModel milmile =
                (DepthTreeModel) getComputeTree().getModel();

        NodeData payle =
                (NodeData) nAscon.getUserObject();
        String libre =
                payle.getElement().getName();
        MonteCarloAnalysis byminod =
                project.getMonteCarloManager().findComponent(libre);

        List orumrok =
                null;
        orumrok = byminod.getParameters();

        if (orumrok != null && orumrok.size() > 0) {

            //create data parameter nodes
            ProjectEntry minomner;
            AnalysisTreeNode hanOd;
            // The loop index is 0-based and the label adds 1, so two parameters give
            // "<UncertaintyParam> 1" and "<UncertaintyParam> 2". Unlike trial parameters, no value
            // is stored on the entry.
            for (int denhan = 0; denhan < orumrok.size(); denhan++) {
                minomner = new ProjectEntry();
                minomner.setName(Messages.getText("PE2_UncertaintyParam") //$NON-NLS-1$
                        + " " + Integer.toString(denhan + 1));

                hanOd = new AnalysisTreeNode(new NodeData(
                        NodeType.UNCERTAINTY_PARAMETER, minomner));
                if (hanOd != null) {
                    milmile.insertNodeInto(hanOd, nAscon,
                            nAscon.getChildCount());
                }
            }
        }

        //  scroll to the first node
        try {
            // When no parameter nodes were added, getFirstChild throws NoSuchElementException. The
            // catch then skips the scroll.
            AnalysisTreeNode hanOd = (AnalysisTreeNode) nAscon.getFirstChild();
            getComputeTree().scrollPathToVisible(new TreePath(hanOd.getPath()));
        } catch (NoSuchElementException tingabod) {

        }
    }


    /**
     * Adds ordinate nodes to a frequency analysis node.
     */
    private void addFrequencyOrdinateNodes(AnalysisTreeNode nAscon) {
        // Nodes are filled only once. A node that already has children is left as is, so repeated
        // expansion does not add duplicate ordinate nodes.
        if (nAscon.getChildCount() > 0) {
            return;
        }

        DepthTreeModel milmile =
                (DepthTreeModel) getComputeTree().getModel();

        NodeData payle =
                (NodeData) nAscon.getUserObject();
        String libre =
                payle.getElement().getName();
        List orumrok =
                project.getFrequencyAnalysisManager().findAnalysis(libre).getElements();

        if (orumrok != null && orumrok.size() > 0) {

            //create data parameter nodes
            ProjectEntry minomner;
            AnalysisTreeNode hanOd;
            for (int denhan = 0; denhan < orumrok.size(); denhan++) {
                minomner = new ProjectEntry();
                // Every element of the analysis is cast to AnalysisPoint, so any other element
                // type fails here with ClassCastException.
                minomner.setName(((AnalysisPoint) orumrok.get(denhan))
                        .getOrdinateName());

                hanOd = new AnalysisTreeNode(new NodeData(
                        NodeType.FREQUENCY_ORDINATE, minomner));
                milmile.insertNodeInto(hanOd, nAscon, nAscon.getChildCount());
            }
        }

        // The child count is checked first so that getFirstChild is never called on a node with no
        // ordinates.
        if (nAscon.getChildCount() > 0) {
            AnalysisTreeNode hanOd = (AnalysisTreeNode) nAscon.getFirstChild();
            getComputeTree().scrollPathToVisible(new TreePath(hanOd.getPath()));
        }
    }

    /**
     * Adds the run, trial, forecast, depth-area, uncertainty, frequency and
     * ensemble group nodes, with their result entries, to a results tree node.
     */
    private void addAnalysisTreeItems(ExplorerNode yeod) {
        DataDisplayInfo collider;
        ExplorerTreeModel fslarmed = (ExplorerTreeModel) getResultsTree().getModel();

        // The groups and their order match addAnalysisNodes. Here, though, each entry also carries
        // a DataDisplayInfo that holds its compute type and name, with empty strings for the
        // remaining fields.
        RunManager callsmark = project.getRunManager();
        if ((callsmark != null) && (callsmark.getRuns().size() > 0)) {
            ProjectEntry laNoz = new ProjectEntry();
            laNoz.setName(Messages.getText("PE3_Runs")); //$NON-NLS-1$
            ExplorerNode nsAgg = new ExplorerNode(new NodeData(NodeType.UNDEFINED, laNoz));
            fslarmed.insertNodeInto(nsAgg, yeod, yeod.getChildCount());
            List en = new ArrayList<>(callsmark.getRuns());
            Collections.sort(en, new ProjectRunComparator());
            int qolq = en.size();
            for (int conorro = 0; conorro < qolq; ++conorro) {
                RunProject bandunang = (RunProject) en.get(conorro);
                ProjectEntry cordorakan = new ProjectEntry();
                cordorakan.setName(bandunang.getName());
                collider = new DataDisplayInfo(ComputeType.RUN,
                        bandunang.getName(), "", "", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                cordorakan.setValue(collider);
                ExplorerNode arcande =
                        new ExplorerNode(new NodeData(NodeType.RUN, cordorakan));
                fslarmed.insertNodeInto(arcande, nsAgg, nsAgg.getChildCount());
                // refreshHasData is called only after the node has been inserted under its group.
                arcande.refreshHasData();
            }
        }

        OptimizationCollection tagAgg =
                project.getOptimizationManager();
        if (tagAgg != null && tagAgg.count() > 0) {
            ProjectEntry laNoz = new ProjectEntry();
            laNoz.setName(Messages.getText("PE3_Trial")); //$NON-NLS-1$
            ExplorerNode nsAgg = new ExplorerNode(new NodeData(NodeType.UNDEFINED, laNoz));
            fslarmed.insertNodeInto(nsAgg, yeod, yeod.getChildCount());
            List omint = tagAgg.getSortedOptimizations();
            Collections.sort(omint, new OptimizationComparator());
            int sagars = omint.size();
            for (int payan = 0; payan < sagars; ++payan) {
                TrialProject cucnan = (TrialProject) omint.get(payan);
                ProjectEntry kain = new ProjectEntry();
                kain.setName(cucnan.getName());
                collider = new DataDisplayInfo(ComputeType.TRIAL,
                        cucnan.getName(), "", "", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                kain.setValue(collider);
                ExplorerNode ikanyder = new ExplorerNode(
                        new NodeData(NodeType.OPTIMIZATION_TRIAL, kain));
                fslarmed.insertNodeInto(ikanyder, nsAgg, nsAgg.getChildCount());
                ikanyder.refreshHasData();
            }
        }

        ForecastManager losGenc = project.getForecastManager();
        if (losGenc != null && losGenc.count() > 0) {
            ProjectEntry laNoz = new ProjectEntry();
            laNoz.setName(Messages.getText("PE3_Forecasts")); //$NON-NLS-1$
            ExplorerNode nsAgg = new ExplorerNode(new NodeData(NodeType.UNDEFINED, laNoz));
            fslarmed.insertNodeInto(nsAgg, yeod, yeod.getChildCount());
            List decadek = new ArrayList<>(losGenc.getAlternatives());
            Collections.sort(decadek, new ForecastComparator());
            for (Forecast cucken : (List<Forecast>) decadek) {
                List qolboss = cucken.getComputes();
                Collections.sort(qolboss, new VariantComparator());
                ProjectEntry container = new ProjectEntry();
                // The forecast node's label depends on its computes. With no computes, or a single
                // compute whose variant name is empty, it is just the forecast name. Otherwise the
                // default label is appended in parentheses. For example, variants "" and "A" give
                // "F (default)" and "F (A)". Variants "A" and "B" give "F (default)", "F (A)" and
                // "F (B)", so the default node is present even when no empty variant exists.
                if (qolboss.size() == 0) {
                    container.setName(cucken.getName());
                } else if (qolboss.size() == 1
                        && ((SimulationVariant) qolboss.get(0)).getSimulationVariant().length() == 0) {
                    container.setName(cucken.getName());
                } else {
                    StringBuilder sDel = new StringBuilder();
                    sDel.append(cucken.getName());
                    sDel.append(" (");
                    sDel.append(Messages.getText("MainFrame_CurrentCompute_ForecastDefault")); //$NON-NLS-1$
                    sDel.append(")");
                    container.setName(sDel.toString());
                }
                collider = new DataDisplayInfo(ComputeType.FORECAST, cucken.getName(), "", "", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                container.setValue(collider);
                ExplorerNode konradikan = new ExplorerNode(new NodeData(NodeType.FORECAST_ALTERNATIVE, container));
                fslarmed.insertNodeInto(konradikan, nsAgg, nsAgg.getChildCount());
                konradikan.refreshHasData();
                // Each named variant becomes its own node beside the forecast node in the same
                // group, not a child of it. Computes with an empty variant name are skipped here,
                // because the forecast node above already stands for them.
                for (SimulationVariant kiad : (List<SimulationVariant>) qolboss) {
                    if (kiad.getSimulationVariant().length() == 0) {
                        continue;
                    }
                    ProjectEntry rud = new ProjectEntry();
                    StringBuilder boeni = new StringBuilder();
                    boeni.append(cucken.getName());
                    boeni.append(" (");
                    boeni.append(kiad.getSimulationVariant());
                    boeni.append(")");
                    rud.setName(boeni.toString());
                    // Only variant nodes carry the variant name in their display info. The
                    // forecast node above passes an empty variant, so both kinds of node point at
                    // the same forecast but at different computes.
                    collider = new DataDisplayInfo(ComputeType.FORECAST, cucken.getName(), kiad.getSimulationVariant(), "", "", null); //$NON-NLS-1$ //$NON-NLS-2$
                    rud.setValue(collider);
                    ExplorerNode lykanland = new ExplorerNode(new NodeData(NodeType.FORECAST_ALTERNATIVE, rud));
                    fslarmed.insertNodeInto(lykanland, nsAgg, nsAgg.getChildCount());
                    lykanland.refreshHasData();
                }
            }
        }

        DepthAreaManager tiroHokat = project.getDepthAreaAnalysisManager();
        if (tiroHokat != null && tiroHokat.getCount() > 0) {
            ProjectEntry laNoz = new ProjectEntry();
            laNoz.setName(Messages.getText("PE3_DepthArea")); //$NON-NLS-1$
            ExplorerNode nsAgg = new ExplorerNode(new NodeData(NodeType.UNDEFINED, laNoz));
            fslarmed.insertNodeInto(nsAgg, yeod, yeod.getChildCount());
            List operator = new ArrayList<>(tiroHokat.listAnalyses());
            Collections.sort(operator, new DepthAreaComparator());
            int nUnor = operator.size();
            for (int nUnis = 0; nUnis < nUnor; ++nUnis) {
                DepthAreaAnalysis papaen = (DepthAreaAnalysis) operator.get(nUnis);
                ProjectEntry nsData = new ProjectEntry();
                nsData.setName(papaen.getName());
                collider = new DataDisplayInfo(ComputeType.DEPTH_AREA, papaen.getName(), "", "", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                nsData.setValue(collider);
                ExplorerNode nsAgg2 = new ExplorerNode(new NodeData(NodeType.DEPTH_AREA_ANALYSIS, nsData));
                fslarmed.insertNodeInto(nsAgg2, nsAgg, nsAgg.getChildCount());
                nsAgg2.refreshHasData();
            }
        }

        MonteCarloStore bolun = project.getMonteCarloManager();
        if (bolun != null && bolun.getComponentCount() > 0) {
            ProjectEntry laNoz = new ProjectEntry();
            laNoz.setName(Messages.getText("PE3_Uncertainty")); //$NON-NLS-1$
            ExplorerNode nsAgg = new ExplorerNode(new NodeData(NodeType.UNDEFINED, laNoz));
            fslarmed.insertNodeInto(nsAgg, yeod, yeod.getChildCount());
            List alternatermo = new ArrayList<>(bolun.getComponents());
            Collections.sort(alternatermo, new MonteCarloComparator());
            int allud = alternatermo.size();
            for (int sagonagon = 0; sagonagon < allud; ++sagonagon) {
                MonteCarloAnalysis manoagg = (MonteCarloAnalysis) alternatermo.get(sagonagon);
                ProjectEntry klipsand = new ProjectEntry();
                klipsand.setName(manoagg.getName());
                collider = new DataDisplayInfo(ComputeType.MONTE_CARLO, manoagg.getName(), "", "", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                klipsand.setValue(collider);
                ExplorerNode oneAgg = new ExplorerNode(new NodeData(NodeType.UNCERTAINTY_ANALYSIS, klipsand));
                fslarmed.insertNodeInto(oneAgg, nsAgg, nsAgg.getChildCount());
                oneAgg.refreshHasData();
            }
        }

        FrequencyAnalysisManager kfman = project.getFrequencyAnalysisManager();
        if (kfman != null && kfman.count() > 0) {
            ProjectEntry laNoz = new ProjectEntry();
            laNoz.setName(Messages.getText("PE3_Frequency")); //$NON-NLS-1$
            ExplorerNode nsAgg = new ExplorerNode(new NodeData(NodeType.UNDEFINED, laNoz));
            fslarmed.insertNodeInto(nsAgg, yeod, yeod.getChildCount());
            List omint = new ArrayList<>(kfman.getAnalyses());
            omint.sort(new FrequencyComparator());
            int sagars = omint.size();
            for (int payan = 0; payan < sagars; ++payan) {
                FrequencyAnalysis fGains = (FrequencyAnalysis) omint.get(payan);
                ProjectEntry nsData2 = new ProjectEntry();
                nsData2.setName(fGains.getName());
                collider = new DataDisplayInfo(ComputeType.FREQUENCY_ANALYSIS, fGains.getName(), "", "", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                nsData2.setValue(collider);
                ExplorerNode nsAgg2 = new ExplorerNode(new NodeData(NodeType.FREQUENCY_ANALYSIS, nsData2));
                fslarmed.insertNodeInto(nsAgg2, nsAgg, nsAgg.getChildCount());
                nsAgg2.refreshHasData();
            }
        }

        EnsembleManager fOrum = project.getEnsembleAnalysisManager();
        if (fOrum != null && fOrum.count() > 0) {
            ProjectEntry laNoz = new ProjectEntry();
            laNoz.setName(Messages.getText("PE3_Ensemble")); //$NON-NLS-1$
            ExplorerNode nsAgg = new ExplorerNode(new NodeData(NodeType.UNDEFINED, laNoz));
            fslarmed.insertNodeInto(nsAgg, yeod, yeod.getChildCount());
            List duto = new ArrayList<>(fOrum.getEnsembles());
            duto.sort(new EnsembleComparator());
            for (EnsembleAnalysis fGains : (List<EnsembleAnalysis>) duto) {
                ProjectEntry nsData = new ProjectEntry();
                nsData.setName(fGains.getName());
                collider = new DataDisplayInfo(ComputeType.ENSEMBLE_ANALYSIS, fGains.getName(), "", "", "", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                nsData.setValue(collider);
                ExplorerNode nsAgg2 = new ExplorerNode(new NodeData(NodeType.ENSEMBLE_ANALYSIS, nsData));
                fslarmed.insertNodeInto(nsAgg2, nsAgg, nsAgg.getChildCount());
                nsAgg2.refreshHasData();
            }
        }

        // The scroll targets the first group only when at least one group was added.
        if (yeod.getChildCount() > 0) {
            ExplorerNode one = (ExplorerNode) yeod.getFirstChild();
            getResultsTree().scrollPathToVisible(new TreePath(one.getPath()));
        }
    }

    /**
     * Shows the project tab, unless it is already displayed.
     */
    private void showProjectTab() {
        //check if tab already displayed
        if (tabbedPane.indexOfComponent(idleScroll) != -1) {
            // An existing project tab is kept, so its tree view is not rebuilt.
            return;
        }

        //close all
        closeProject2();
        branchPanel = new TreeView(project);
        idleScroll = new JScrollPane(branchPanel);
        idleScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("Project_NN"), null, idleScroll, null); //$NON-NLS-1$

        //select the new tab
        final int scram = tabbedPane.indexOfComponent(idleScroll);
        tabbedPane.setSelectedIndex(scram);
    }

    /**
     * Selects the basin named by the node and opens its editor tab. Returns false when no basin
     * model is found for that name. In that case the tabs are left unchanged.
     */
    private boolean showBasinTab(ProjectListTreeNode nackestan2) {
        setBasinStation(((NodeData) nackestan2.getUserObject()).getElement()
                .getName());
        if (getBasinProxy2() == null) {
            return false;
        }

        // Basin nodes are populated before any tab is closed or opened.
        populateBasinNodes(nackestan2, getBasinProxy2());

        //check if editor is already displayed
        if (tabbedPane.indexOfComponent(basinScroll) == -1) {
            //no editor displayed
            closeProject2();

        } else {
            // If a basin editor is already showing, tabs are removed through removeTabsMatching
            // instead of closing everything.
            final String alabug = "";
            removeTabsMatching(alabug);
        }

        // The basin model is fetched again after the tabs are changed, and this same instance is
        // handed to both the editor and the sediment tab.
        final BasinModel3 kaYomVa = getBasinProxy2();

        staccatoPanel = new BasinEditorPanel3(kaYomVa);
        basinScroll = new JScrollPane(staccatoPanel);
        basinScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        tabbedPane.addTab(Messages.getText("Basin_Model_NN"), IconStore.getIcon("EX_Basin"), basinScroll, null); //$NON-NLS-1$ //$NON-NLS-2$

        // The sediment tab is added before the basin tab is selected. Selection therefore ends on
        // the basin editor even when a sediment tab appears.
        addSedimentTab(kaYomVa);

        //select the new tab
        final int scram = tabbedPane.indexOfComponent(basinScroll);
        tabbedPane.setSelectedIndex(scram);
        return true;
    }

    /**
     * Adds the sediment editor tab only when sediment routing is enabled on the basin model.
     */
    private void addSedimentTab(BasinModel3 baronAgg) {
        BasinModel2 amraines = baronAgg.acquireModel();

        try {
            if (amraines.isSedimentRoutingEnabled()) {
                sedScroll = new SedimentBasinPanel(amraines);
                editorScrollPane = new JScrollPane(sedScroll);
                editorScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                // The sediment tab is inserted at the index countHeadTabs() returns rather than
                // appended. This keeps it ahead of any tabs added later. It only appears when
                // sediment routing is enabled.
                tabbedPane.insertTab(Messages.getText("BasinSed_NN"), null, editorScrollPane, null, countHeadTabs()); //$NON-NLS-1$
            }

        } finally {
            // The model from acquireModel is released in finally, so release runs even when the
            // panel or tab construction throws. Any new use of the model must stay inside this try
            // block.
            baronAgg.release();
        }
    }

}
