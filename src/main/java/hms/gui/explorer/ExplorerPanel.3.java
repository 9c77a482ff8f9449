package hms.gui.explorer;
import hms.NodeData;
import hms.NodeType;
import hms.gui.basin.BasinDataPanelBase;
import hms.gui.basin.BasinEditorPanel2;
import hms.gui.basin.BasinRegionPanelBase;
import hms.gui.basin.BasinTabPanel;
import hms.gui.basin.CanopyEditorPanel;
import hms.gui.basin.CanopyTablePanel;
import hms.gui.basin.ComputeStatesPanel;
import hms.gui.basin.DataGraphPanel;
import hms.gui.basin.DepthAreaPanel;
import hms.gui.basin.DepthPointsPanel;
import hms.gui.basin.ElementOptionsPanel;
import hms.gui.basin.FrequencyAnalysisPanel;
import hms.gui.basin.GageEditPanel;
import hms.gui.basin.GridDataEditor;
import hms.gui.basin.MetBasinsPanel;
import hms.gui.basin.MetEditPanel;
import hms.gui.basin.MetOptionsEditor;
import hms.gui.basin.PairedDataPanel;
import hms.gui.basin.PairedDataPanel2;
import hms.gui.basin.RunPanel;
import hms.gui.basin.TwoDConnectionEditor;
import hms.gui.basin.UncertaintyParmPanel;
import hms.gui.g.element.BasinTable;
import hms.gui.reservoir.control.MaxElevationEditor;
import hms.gui.basin.grid.GridTabPanel;
import hms.gui.results.DataDisplayInfo;
import hms.model.Project;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.DataUtil;
import hms.model.frequency.AnalysisPoint;
import hms.model.met.MetProxy;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.model.project.ProjectEntry;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Split pane that holds the project and compute trees and the editor tabs, and receives action,
 * mouse, change and tree-selection events. Most tree edits are posted as tasks to the event
 * dispatch thread rather than applied in place.
 */
public class ExplorerPanel extends JSplitPane implements ActionListener,
        MouseListener, ChangeListener, TreeSelectionListener {

    /**
     * These titles are read from the message bundle once, when the class is loaded.
     */
    private static final String canopyTabTitle = hms.Messages.getText("ElementSubbasin_Canopy_Tab");
    private static final String tranTabTitle = hms.Messages.getText("ElementSubbasin_Tran_Tab");
    private static final String tkwCollectNameKey = hms.Messages.getText("TKW_Collect_Name");
    private static final String subcollectName = hms.Messages.getText("TKW_Subcollect_Name");
    private static final String baseTabTitle = hms.Messages.getText("ElementSubbasin_Base_Tab");
    Project project;
    private MetProxy metModel;
    /**
     * Tab container.
     */
    final JTabbedPane mainTabs;
    /**
     * Tree list configured as the project tree.
     */
    protected ProjectTree projectTree;
    final ComputeTree computeTree;
    /**
     * selectNode acts on the project tree only when this is 0, and rebuildDepthAreaNodes moves the
     * results selection only when it is 2.
     */
    int viewMode;
    private int pendingIndex = -1;
    private final TreePopupMenus nodeListener = new TreePopupMenus(this);
    private ProjectManagerListener basinEditor;
    ProjectEventListener basinPanelBase;
    ExplorerElementListener elementListener;
    ProjectItemListener basinPanelMet;
    GageEventListener basinPanelReach;
    ExplorerRecordListener recordListener;
    ComputeRecordListener basinPanel;
    ExplorerChangeListener basinPanelSource;
    ExplorerLoggingListener loggingListener;
    private List<ExplorerProjectListener> editorList;
    ResultEventListener basinDataHandler;
    private JScrollPane editorScrollPane;
    private CanopyTablePanel canopyTable;

    private JScrollPane treeScrollPane;
    private JScrollPane canopyScroll;
    private JScrollPane runScroll;
    CanopyEditorPanel canopyEditor;
    BasinTable basinTable;
    private JScrollPane dataTreeScroll;
    private ElementOptionsPanel depthAreaPanel;
    private MaxElevationEditor collectEditor;
    private JScrollPane collectEditorScrollPane;
    private ElementOptionsPanel frequencyPanel;
    private BasinEditorPanel2 resultTable;
    private JScrollPane depthScroll;
    BasinDataPanelBase channelLossPanel;
    private JScrollPane channelLossScroll;
    BasinRegionPanelBase chartPanel;
    private JScrollPane freqScroll;
    BasinTabPanel basinTab;
    JScrollPane basinTabScroll;
    private GageEditPanel gageNnPanel;
    private DataGraphPanel gageGraphPanel;
    private PairedDataPanel2 channelTab;
    private JScrollPane channelTabScroll;
    private PairedDataPanel dataPanel;
    private GridTabPanel bridgeEditor;
    private JScrollPane bridgeScrollPane;
    private JScrollPane basinOutletScrollPane;
    private TwoDConnectionEditor elementTab;
    private JScrollPane elementTabScroll;
    private RunPanel elementInfoTab;
    private ComputeStatesPanel analysisPanel;
    private JScrollPane analysisScroll;
    MetEditPanel layerPanel;
    JScrollPane layerScroll;
    MetBasinsPanel layerTree;
    JScrollPane layerListScroll;
    private MetOptionsEditor controlEditor;
    private JScrollPane controlScrollPane;
    private JScrollPane accountingScroll;
    private GridDataEditor gridDataEditor;
    private JScrollPane forecastScrollPane1;
    private ComputeStatesPanel ensembleEditor;
    private DepthAreaPanel depthAreaView;
    private JScrollPane depthAreaScrollPane;
    private DepthPointsPanel depthPointsView;
    private JScrollPane depthPointsScrollPane;
    private UncertaintyParmPanel depthAreaEditor;
    private JScrollPane depthAreaScrollPane2;
    private FrequencyAnalysisPanel frequencyView;

    /**
     * Tree changes are queued with invokeLater so they run on the event dispatch thread after the
     * current event. The tree is not yet updated when this returns, and the delegating methods
     * below follow the same pattern.
     */
    void showBasinTab(final String basinName, final String elementName) {
        SwingUtilities.invokeLater(new AddBasinNodeTask2(basinName, elementName));
    }

    void showSubbasinTab(final String elementKey, final String elementName) {
        SwingUtilities.invokeLater(new RemoveSubbasinNodeTask(elementKey, elementName));
    }

    void showCanopyTab(final String elementKey, final int fromIndex, final int toIndex, final int newIndex) {
        SwingUtilities.invokeLater(new MoveNodesTask(elementKey, fromIndex, toIndex, newIndex));
    }

    void showTranTab(final String key) {
        SwingUtilities.invokeLater(new RefreshBasinChildrenTask(key));
    }

    final void showBaseTab(final String elementKey) {
        SwingUtilities.invokeLater(new RefreshBasinSedimentNodesTask(elementKey));
    }

    final void showRunTab(final String elementKey) {
        SwingUtilities.invokeLater(new RemoveSedimentChildren(elementKey));
    }

    /**
     * Select the element represented by the given elementName.
     */
    public void selectNode(final String elementName, final boolean makeVisible) {
        // With makeVisible set, this acts only when viewMode is 0 and something is selected; in
        // any other view it does nothing. With makeVisible clear, the work is queued as a
        // SelectParentNodeTask instead.
        if (makeVisible) {
            if (viewMode == 0) {
                TreePath[] selectedNodes = getProjectTree().getSelectionPaths();
                if (selectedNodes != null && selectedNodes.length > 0) {
                    ProjectTreeModel model = (ProjectTreeModel) getProjectTree().getModel();
                    final ProjectListTreeNode child = getProjectTree().findBasinChild(elementName);
                    // An element with no node in the project tree leaves the selection unchanged.
                    if (child == null) {
                        return;
                    }
                    TreePath tPath = new TreePath(model.getPathToRoot(child));

                    for (int j = 0; j < selectedNodes.length; ++j) {
                        // isDescendant is true when the selected path equals tPath or lies below
                        // it. The first match replaces the whole selection with the element's
                        // parent node, dropping any other selected paths.
                        if (tPath.isDescendant(selectedNodes[j])) {
                            final ProjectListTreeNode parent = (ProjectListTreeNode) child.getParent();
                            final TreePath tPath2 = new TreePath(model.getPathToRoot(parent));
                            getProjectTree().setSelectionPath(tPath2);
                            return;
                        }
                    }
                }
            }
        } else {
            SwingUtilities.invokeLater(new SelectParentNodeTask(this, elementName));
        }
    }

    void showReachTab(final String basinName, final String elementName) {
        SwingUtilities.invokeLater(new AddSubbasinTask(basinName, elementName));
    }

    void showReservoirTab(final String basinName, final String elementName) {
        SwingUtilities.invokeLater(new RemoveChildByNameTask(basinName, elementName));
    }

    void showDiversionTab(final String elementKey) {
        SwingUtilities.invokeLater(new RunNodeInserter(elementKey));
    }

    /**
     * addOptimizationNode runs at once, while the matching tree task is queued to run later.
     */
    void refreshDiversion(final String elementKey) {
        addOptimizationNode(elementKey);
        SwingUtilities.invokeLater(new TrialNodeUpdater(elementKey));
    }

    void showSourceTab(String model) {
        SwingUtilities.invokeLater(new TrialParamAppender(model));
    }

    void showSinkTab(final String model) {
        SwingUtilities.invokeLater(new AddForecastNode(model));
    }

    void showJunctionTab(final String model) {
        SwingUtilities.invokeLater(new AddDepthAreaNode(model));
    }

    void refreshJunction(final String elementName) {
        addMonteCarloNode(elementName);
        SwingUtilities.invokeLater(new AddUncertaintyAnalysisTask(elementName));
    }

    void showMonteCarloTab(final String elementKey) {
        SwingUtilities.invokeLater(new AddUncertaintyParameterTask(elementKey));
    }

    void refreshMonteCarlo(final String elementKey) {
        addFrequencyNode(elementKey);
        SwingUtilities.invokeLater(new AddFrequencyNode(elementKey));
    }

    void showResultTab(final AnalysisPoint element) {
        SwingUtilities.invokeLater(new AddFrequencyOrdinateNode(element));
    }

    void showFrequencyTab(final String elementKey) {
        SwingUtilities.invokeLater(new AddEnsembleNode(elementKey));
    }

    void showEnsembleTab(final String elementKey) {
        SwingUtilities.invokeLater(new RemoveRunNodeTask(elementKey));
    }

    void refreshEnsemble(final String elementKey) {
        removeOptimizationNode(elementKey);
        SwingUtilities.invokeLater(new RemoveTrialNodeTask(elementKey));
    }

    void showDepthAreaTab(final String elementKey) {
        SwingUtilities.invokeLater(new RemoveLastChildTask(elementKey));
    }

    void showForecastTab(final String elementKey) {
        SwingUtilities.invokeLater(new RemoveForecastNodeTask(elementKey));
    }

    void showTrialTab(final String elementKey) {
        SwingUtilities.invokeLater(new RemoveDepthAreaNodeTask(elementKey));
    }

    void refreshTrial(final String elementKey) {
        removeMonteCarloNode2(elementKey);
        SwingUtilities.invokeLater(new RemoveNamedNodeTask(elementKey));
    }

    void showRunTabAlt(final String elementKey) {
        SwingUtilities.invokeLater(new RemoveLastChildNode(elementKey));
    }

    void refreshRun(final String elementKey) {
        removeFrequencyNode2(elementKey);
        SwingUtilities.invokeLater(new RemoveFrequencyNodeTask2(elementKey));
    }

    void showDepthAreaResult(final String basinName, final String elementName) {
        SwingUtilities.invokeLater(new RemoveFrequencyChildTask(basinName, elementName));
    }

    void showMonteCarloResult(final String elementKey) {
        SwingUtilities.invokeLater(new RemoveEnsembleNodeTask(elementKey));
    }

    void showFrequencyResult(final String basinKey, final String elementKey) {
        SwingUtilities.invokeLater(new ReplaceRunNode(basinKey, elementKey));
    }

    void showEnsembleResult(final String basinKey, final String elementKey) {
        SwingUtilities.invokeLater(new AddTrialWithParamsTask(basinKey, elementKey));
    }

    void showForecastResult(final String basinKey, final String elementKey) {
        SwingUtilities.invokeLater(new ForecastNodeRefresher(basinKey, elementKey));
    }

    void showTrialResult(final String basinKey, final String elementKey) {
        SwingUtilities.invokeLater(new DepthAreaNodeRefresher(basinKey, elementKey));
    }

    void showRunResult(final String basinKey, final String elementKey) {
        SwingUtilities.invokeLater(new ReplaceUncertaintyNodesTask(basinKey, elementKey));
    }

    void showDiversionResult(final String basinKey, final String elementKey) {
        SwingUtilities.invokeLater(new FrequencyNodeRefresher(basinKey, elementKey));
    }

    void showSourceResult(final String basinKey, final String elementKey) {
        SwingUtilities.invokeLater(new EnsembleNodeRefresher(basinKey, elementKey));
    }

    /**
     * The project entry is added at once, but its tree node is inserted later on the event
     * dispatch thread. Until that task runs, the entry exists without a node.
     */
    void runProjectNode(final String elementKey) {
        addProjectEntry(ComputeType.RUN, elementKey);
        SwingUtilities.invokeLater(new RunsNodeInserter(elementKey));
    }

    void trialProjectNode(final String elementKey) {
        addProjectEntry(ComputeType.TRIAL, elementKey);
        SwingUtilities.invokeLater(new OptimizationTrialInserter(elementKey));
    }

    void forecastProjectNode(final String elementKey) {
        addProjectEntry(ComputeType.FORECAST, elementKey);
        SwingUtilities.invokeLater(new AddForecastAnalysisNode(elementKey));
    }

    void showJunctionResult(final String basinKey, final String elementKey) {
        SwingUtilities.invokeLater(new UpdateForecastNodes(basinKey, elementKey));
    }

    void depthAreaProjectNode(final String elementKey) {
        addProjectEntry(ComputeType.DEPTH_AREA, elementKey);
        SwingUtilities.invokeLater(new AddDepthAreaAnalysisNode(elementKey));
    }

    void monteCarloProjectNode(final String elementKey) {
        addProjectEntry(ComputeType.MONTE_CARLO, elementKey);
        SwingUtilities.invokeLater(new AddMonteCarloAnalysisTask(elementKey));
    }

    void frequencyProjectNode(final String elementKey) {
        addProjectEntry(ComputeType.FREQUENCY_ANALYSIS, elementKey);
        SwingUtilities.invokeLater(new AddFrequencyAnalysisNode(elementKey));
    }

    void ensembleProjectNode(final String elementKey) {
        addProjectEntry(ComputeType.ENSEMBLE_ANALYSIS, elementKey);
        SwingUtilities.invokeLater(new AddEnsembleAnalysisNode(elementKey));
    }

    /**
     * The project entry is removed at once, and the tree node is removed later on the event
     * dispatch thread.
     */
    void runProjectNodeRefresh(final String elementKey) {
        removeProjectEntry(ComputeType.RUN, elementKey);
        SwingUtilities.invokeLater(new RemoveEnsembleRunNodeTask(elementKey));
    }

    void trialProjectNodeRefresh(String elementKey) {
        removeProjectEntry(ComputeType.TRIAL, elementKey);
        SwingUtilities.invokeLater(new RemoveEnsembleTrialTask(elementKey));
    }

    void forecastProjectNodeRefresh(final String elementKey) {
        removeProjectEntry(ComputeType.FORECAST, elementKey);
        SwingUtilities.invokeLater(new RemoveForecastsV3Task(elementKey));
    }

    void depthAreaProjectNodeRefresh(final String elementKey) {
        removeProjectEntry(ComputeType.DEPTH_AREA, elementKey);
        SwingUtilities.invokeLater(new RemoveDepthAreaV3NodeTask(elementKey));
    }

    void monteCarloProjectNodeRefresh(final String elementKey) {
        removeProjectEntry(ComputeType.MONTE_CARLO, elementKey);
        SwingUtilities.invokeLater(new RemoveUncertaintyNode(elementKey));
    }

    void frequencyProjectNodeRefresh(final String elementKey) {
        removeProjectEntry(ComputeType.FREQUENCY_ANALYSIS, elementKey);
        SwingUtilities.invokeLater(new RemoveFrequencyNodeTask(elementKey));
    }

    void ensembleProjectNodeRefresh(final String elementKey) {
        removeProjectEntry(ComputeType.ENSEMBLE_ANALYSIS, elementKey);
        SwingUtilities.invokeLater(new RemoveEnsembleV3NodeTask(elementKey));
    }

    void showDiversionNode(final String basinKey, final String elementKey) {
        SwingUtilities.invokeLater(new ReplaceRunNodesTask(basinKey, elementKey));
    }

    void showSourceNode(final String basinKey, final String elementKey) {
        SwingUtilities.invokeLater(new AddTrialNodeTask(basinKey, elementKey));
    }

    void showSinkNode(final String basinKey, final String elementKey) {
        SwingUtilities.invokeLater(new ForecastsReloader(basinKey, elementKey));
    }

    /**
     * Replaces the depth-area analysis node named basinKey1 with one named
     * basinKey2 and re-sorts the depth-area nodes of the results tree.
     */
    void rebuildDepthAreaNodes(final String basinKey1, final String basinKey2) {
        // The display refresher is queued with invokeLater, so when this method runs on the event
        // dispatch thread the refresher sees the tree only after the rebuild below has finished.
        SwingUtilities.invokeLater(new DepthAreaDisplayRefresher(basinKey1, basinKey2));
        final ExplorerTreeModel model = (ExplorerTreeModel) getResultsTree().getModel();
        ExplorerNode reference = null;
        boolean addResult = false;
        // The depth-area folder is looked up among the root's children by the localized
        // PE3_DepthArea text.
        final ExplorerNode depthAreaNode = getResultsTree().findRootChild(hms.Messages.getText("PE3_DepthArea"));
        boolean basinSelected = false;
        // The selection is read before any child is removed, because removing the selected node
        // from the model can clear the tree's selection.
        final TreePath tPath = getResultsTree().getSelectionPath();
        ExplorerNode selectedNode = null;
        if (tPath != null) {
            selectedNode = (ExplorerNode) tPath.getLastPathComponent();
        }

        // The count is taken once because each pass removes the current first child, so the loop
        // ends with depthAreaNode empty. For example, three children take three passes, and each
        // pass reads a fresh first child.
        final int resultsChildCount = depthAreaNode.getChildCount();
        final Vector vect = new Vector();
        for (int j = 0; j < resultsChildCount; ++j) {
            final ExplorerNode nextNode = (ExplorerNode) depthAreaNode.getFirstChild();
            model.removeNodeFromParent(nextNode);
            // Every child is detached, so this only records whether the selection was one of them.
            // That flag decides below whether the selection is put back on reference.
            if (selectedNode != null && nextNode.compareTo(selectedNode) == 0) {
                basinSelected = true;
            }
            final NodeData nd = (NodeData) nextNode.getUserObject();
            // Names are matched with the shared collator rather than String.equals, so its
            // comparison rules apply. A node already named basinKey2 is kept and becomes the node
            // to reveal, a node named basinKey1 is dropped, and every other node is kept
            // unchanged.
            if (DataUtil.getCollator().compare(nd.getElement().getName(), basinKey2) == 0) {
                vect.add(nextNode);
                reference = nextNode;
            } else if (DataUtil.getCollator().compare(nd.getElement().getName(), basinKey1) != 0) {
                vect.add(nextNode);
            } else {
                addResult = true;

            }
        }
        // A new depth-area node named basinKey2 takes the place of the dropped basinKey1 node. It
        // is built only when a basinKey1 node was found.
        if (addResult == true) {
            ProjectEntry pe = new ProjectEntry();
            pe.setName(basinKey2);
            DataDisplayInfo ddi = new DataDisplayInfo(ComputeType.DEPTH_AREA,
                    basinKey2, "", "", "", null);
            pe.setDisplayInfo(ddi);
            NodeData nd = new NodeData(NodeType.DEPTH_AREA_ANALYSIS, pe);
            reference = new ExplorerNode(nd);
            vect.add(reference);
        }
        // Sorting first and then appending each node at the current end leaves the children in
        // NodeNameComparator order.
        Collections.sort(vect, new NodeNameComparator());
        for (int j = 0; j < vect.size(); ++j) {
            model.insertNodeInto((ExplorerNode) vect.elementAt(j), depthAreaNode, depthAreaNode.getChildCount());
        }

        final TreePath tPath2 = new TreePath(model.getPathToRoot(reference));
        // Selection moves to reference only when a detached node was selected and viewMode is 2.
        // Otherwise the node is only made visible, and the selection is left as it is.
        if (basinSelected
                && viewMode == 2) {
            getResultsTree().setSelectionPath(tPath2);
        } else {
            getResultsTree().makeVisible(tPath2);
        }
    }

    void showJunctionNode(final String basinKey, final String elementKey) {
        SwingUtilities.invokeLater(new ReplaceMonteCarloNodesTask(basinKey, elementKey));
    }

    void showSubbasinNode(final String basinKey, final String elementKey) {
        SwingUtilities.invokeLater(new FrequencyDisplayRefresher(basinKey, elementKey));
    }

    void showReachNode(final String basinKey, final String elementKey) {
        SwingUtilities.invokeLater(new EnsembleDisplayRefresher(basinKey, elementKey));
    }

    void showBasinNode(final String basinKey, final int type) {
        SwingUtilities.invokeLater(new TrialParameterNodesTask(this, basinKey, type));
    }

    void removeRunNode(final String basinKey) {
        SwingUtilities.invokeLater(new RemoveRunNodeTask2(basinKey));
    }

    void removeTrialNode(final String model) {
        SwingUtilities.invokeLater(new RebuildTreeNodeByIdTask(model));
    }

    void showReservoirNode(final String basinKey, final String elementKey) {
        SwingUtilities.invokeLater(new RebuildTreeNodeByPairTask(basinKey, elementKey));
    }

    void removeForecastNode(final String basinName) {
        SwingUtilities.invokeLater(new RebuildTreeNodeTask(basinName));
    }

    void removeMonteCarloNode(final String basinKey) {
        SwingUtilities.invokeLater(new RemoveMonteCarloNodeTask(basinKey));
    }

    void removeFrequencyNode(String basinKey) {
        SwingUtilities.invokeLater(new RebuildTreeNodeByNameTask(basinKey));
    }

    void removeEnsembleNode(final String basinKey) {
        SwingUtilities.invokeLater(new RebuildTreeNodeChildrenTask(basinKey));
    }

    /**
     * Selects the first tab.
     */
    final void selectFirstTab() {
        mainTabs.setSelectedIndex(0);
    }

    /**
     * Selects the second tab.
     */
    private void selectSecondTab() {
        mainTabs.setSelectedIndex(1);
    }

    /**
     * Adds a project tree node under the parent for each element of the basin
     * model, or, if the parent already has children, brings them in line with
     * the basin's elements.
     *
     * @param parent Parent node for children of the basin.
     * @param basinData Basin data.
     */
    private void populateBasinNodes(final ProjectListTreeNode parent, final BasinModel3 basinData) {
        // This local variable shadows the basinTable field, and the field is not used in this
        // method.
        BasinModel2 basinTable = basinData.getBasinModel();
        int i;
        try {
            try {
                // A parent with no children makes getFirstChild throw NoSuchElementException. The
                // empty catch sends that case on to the full build below.
                if (parent.getFirstChild() != null) {
                    List elements;
                    elements = basinTable.getElementTable().getElements(ElementType.UNSPECIFIED);
                    ArrayList nodeNames;
                    // Only elements that have no node yet get one, queued through showBasinTab.
                    // Nodes that already exist are left untouched.
                    for (i = 0; i < elements.size(); i++) {
                        BasinElement2 element = (BasinElement2) elements.get(i);
                        if (getProjectTree().findElementNode(basinData.getName(),
                                element.getName()) != null) {
                            continue;
                        }
                        showBasinTab(basinData.getName(), element.getName());
                    }
                    // Child names are read now, before the queued additions run, so the list holds
                    // only nodes already in the tree.
                    nodeNames = new ArrayList();
                    for (i = 0; i < parent.getChildCount(); i++) {
                        NodeData n = (NodeData) ((ProjectListTreeNode) parent.getChildAt(i))
                                .getUserObject();
                        nodeNames.add(n.getElement().getName());
                    }
                    if (nodeNames.size() > 0) {
                        for (i = 0; i < elements.size(); i++) {
                            BasinElement2 element = (BasinElement2) elements
                                    .get(i);
                            // After every element name is taken out, the names left belong to
                            // nodes whose element no longer exists, and each of those is queued
                            // for removal. remove(Object) drops only one match per element name.
                            nodeNames.remove(element.getName());
                        }
                    }
                    for (i = 0; i < nodeNames.size(); i++) {
                        String nodeName = (String) nodeNames.get(i);
                        showSubbasinTab(basinData.getName(), nodeName);
                    }
                    // Returning here skips the expandPath at the end of the method, but the
                    // finally block still releases basinData.
                    return;
                }
            } catch (NoSuchElementException ex) {
            }
            List elements = basinTable.getElementTable().getElements(ElementType.UNSPECIFIED);
            int elementCount = elements.size();
            ProjectListTreeNode childNode = null;
            ProjectTreeModel model = (ProjectTreeModel) getProjectTree().getModel();
            for (i = 0; i < elementCount; ++i) {
                BasinElement2 element = (BasinElement2) elements.get(i);
                ProjectEntry pe = new ProjectEntry();
                pe.setName(element.getName());
                pe.setDescription(element.getDescription());
                if (element.getElementType().equals(ElementType.SUBBASIN)) {
                    NodeData nd = new NodeData(NodeType.SUBBASIN, pe);
                    nd.setDisplayState(element.getDisplayState());
                    childNode = new ProjectListTreeNode(nd);
                    ProjectTreeBuilder.addElementNodes(getProjectTree(), childNode,
                            basinTable, element);
                } else if (element.getElementType().equals(ElementType.REACH)) {
                    NodeData nd = new NodeData(NodeType.REACH, pe);
                    nd.setDisplayState(element.getDisplayState());
                    childNode = new ProjectListTreeNode(nd);
                    ProjectTreeBuilder.addRouteNodes(getProjectTree(), childNode,
                            basinTable, element);
                } else if (element.getElementType().equals(ElementType.RESERVOIR)) {
                    NodeData nd = new NodeData(NodeType.RESERVOIR, pe);
                    nd.setDisplayState(element.getDisplayState());
                    childNode = new ProjectListTreeNode(nd);
                    ProjectTreeBuilder.addReservoirNodes(getProjectTree(), childNode,
                            basinTable, element);
                } else if (element.getElementType().equals(ElementType.DIVERSION)) {
                    NodeData nd = new NodeData(NodeType.DIVERSION, pe);
                    nd.setDisplayState(element.getDisplayState());
                    childNode = new ProjectListTreeNode(nd);
                    ProjectTreeBuilder.addDiversionNodes(getProjectTree(), childNode,
                            basinTable, element);
                } else if (element.getElementType().equals(ElementType.JUNCTION)) {
                    // Junction nodes, like sink nodes below, get no child nodes of their own.
                    NodeData nd = new NodeData(NodeType.JUNCTION, pe);
                    nd.setDisplayState(element.getDisplayState());
                    childNode = new ProjectListTreeNode(nd);
                } else if (element.getElementType().equals(ElementType.SOURCE)) {
                    NodeData nd = new NodeData(NodeType.SOURCE, pe);
                    nd.setDisplayState(element.getDisplayState());
                    childNode = new ProjectListTreeNode(nd);
                    ProjectTreeBuilder.addSourceNodes(getProjectTree(), childNode,
                            basinTable, element);
                } else if (element.getElementType().equals(ElementType.SINK)) {
                    NodeData nd = new NodeData(NodeType.SINK, pe);
                    nd.setDisplayState(element.getDisplayState());
                    childNode = new ProjectListTreeNode(nd);
                }
                if (childNode != null) {
                    // Appending at the current child count keeps the nodes in the order the
                    // element table returns them.
                    model.insertNodeInto(childNode, parent, parent.getChildCount());
                }
                // The reset means an element type that matches none of the branches adds no node,
                // instead of inserting the previous element's node a second time.
                childNode = null;
            }
        } finally {
            // release() runs on every path out of the try, including the early return and any
            // exception.
            basinData.release();
        }
        ProjectTreeModel model = (ProjectTreeModel) getProjectTree().getModel();
        TreePath tPath2 = new TreePath(model.getPathToRoot(parent));
        getProjectTree().expandPath(tPath2);

    }

}
