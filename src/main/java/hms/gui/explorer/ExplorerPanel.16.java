package hms.gui.explorer;
import hms.gui.basin.BasePanel;
import hms.gui.basin.BasinEditor;
import hms.gui.basin.BasinEditorBase;
import hms.model.Project;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Split pane holding the project, compute and results trees next to a tabbed editor area, and
 * keeping the tree selection in step with the selected editor tab. Every tree change here is done
 * on the Swing event thread.
 */
public class ExplorerPanel extends JSplitPane
        implements ActionListener, MouseListener, ChangeListener, TreeSelectionListener {

    static final Logger logger = Logger.getLogger(ExplorerPanel.class.getName());
    /**
     * These titles are read from the messages once, when the class loads. Tab titles are compared
     * against them with exact string comparison.
     */
    private static final String discretizationTabTitle =
            hms.Messages.getText("ElementSubbasin_Discretization_Tab");
    private static final String canopyTabTitle =
            hms.Messages.getText("ElementSubbasin_Canopy_Tab");
    private static final String surfaceTabTitle =
            hms.Messages.getText("ElementSubbasin_Surface_Tab");
    private static final String lossTabTitle =
            hms.Messages.getText("ElementSubbasin_Loss_Tab");
    private static final String tranTabTitle =
            hms.Messages.getText("ElementSubbasin_Tran_Tab");
    private static final String channelNameKey =
            hms.Messages.getText("TKW_Channel_Name");
    private static final String subcollectName =
            hms.Messages.getText("TKW_Subcollect_Name");
    private static final String baseTabTitle =
            hms.Messages.getText("ElementSubbasin_Base_Tab");
    private static final String erosionTabTitle =
            hms.Messages.getText("ElementSubbasin_Erosion_Tab");
    Project project;
    private hms.model.met.MetProxy metModel;
    private hms.model.basin.BasinModel3 basinModel;
    protected ProjectTree projectTree;
    /**
     * Selection changes and additions in the select methods only happen when this is 0. Otherwise
     * those methods only scroll.
     */
    int viewMode;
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
    DataSetEventForwarder basinPanelCanopy;
    DataCollectionForwarder basinPanelLoss;
    private Vector<ExplorerBasinListener> basinListeners;
    final JTabbedPane tabbedPane;
    JScrollPane basinScroll2;
    private JScrollPane treeScrollPane;
    private JScrollPane canopyScroll;
    BasinEditor metStationView;
    private JScrollPane diversionScroll2;
    private final List<BasePanel> basinListA = new ArrayList<>();
    private final List<BasePanel> basinListB = new ArrayList<>();
    private final List<BasePanel> basinListC = new ArrayList<>();
    private final List<BasePanel> basinListD = new ArrayList<>();
    private final List<BasePanel> basinListE = new ArrayList<>();
    private final List<BasePanel> basePanels = new ArrayList<>();
    private JScrollPane erosionScroll;
    private JScrollPane inflowScroll;

    void reloadBasinNode(String basinName, String elementName) {
        if (basinName == null) {
            return;
        }
        if (elementName == null) {
            return;
        }
        // The work is deferred to the event thread, so this method may be called from any thread.
        // The tree changes happen later, not before it returns.
        SwingUtilities.invokeLater(() -> {
            boolean isSelectedBasin = false;
            hms.model.basin.BasinModel3 basinProxy = getProject().getBasinProxy(basinName);
            // Every acquireModel here is paired with release in the finally block, even when the
            // element node is not found.
            hms.model.basin.BasinModel2 bm2 = basinProxy.acquireModel();
            try {
                hms.model.basin.Subbasin subbasin =
                        (hms.model.basin.Subbasin) bm2.findElementByName(elementName);

                // indexOfTab returns -1 when the tab is absent. Either an open base tab or an
                // editor already showing this subbasin means the editor tabs must be rebuilt.
                int indList = tabbedPane.indexOfTab(baseTabTitle);
                if (indList != -1) {
                    isSelectedBasin = true;
                } else if (metStationView != null && metStationView.getElement().equals(subbasin)) {
                    isSelectedBasin = true;
                }

                ProjectListTreeNode eltNode = getProjectTree().findNestedChild(basinName, elementName);

                if (eltNode != null) {
                    // The load depth is raised around the rebuild and lowered in finally, so an
                    // exception cannot leave it raised.
                    this.adjustLoadDepth(true);
                    try {
                        if (isSelectedBasin) {
                            removeTabs(basePanels);
                            this.addBaseTabs(subbasin, bm2, indexOfEditorTab(BasinEditorBase.class));
                        }
                        int childCount = eltNode.getChildCount();
                        ProjectTreeModel treeModel = (ProjectTreeModel) getProjectTree().getModel();
                        // Expansion is read before the children are removed, because the removal
                        // collapses the path. It is passed on as showChild0 so the rebuilt first
                        // child can be made visible again.
                        boolean isExpanded = getProjectTree().isExpanded(new TreePath(treeModel.getPathToRoot(eltNode)));

                        // childCount was read before this loop, so it does not shrink as nodes go.
                        // Each pass removes whatever is now the first child, so three children
                        // mean three removals at index 0 and an empty node at the end.
                        for (int i = 0; i < childCount; i++) {
                            treeModel.removeNodeFromParent(
                                    (ProjectListTreeNode) eltNode.getFirstChild());
                        }
                        ProjectTreeBuilder.addElementNodes(getProjectTree(), eltNode, bm2, subbasin);

                        //attempt at selecting the proper node
                        selectSubbasinTab(eltNode, isExpanded);
                    } catch (Exception ex) {
                        // Failures while rebuilding are logged and not rethrown. The repaint below
                        // still runs.
                        logger.log(Level.SEVERE, ex, ex::getMessage);
                    } finally {
                        this.adjustLoadDepth(false);
                    }
                    getProjectTree().repaint();
                }
            } finally {
                basinProxy.release();
            }
        });
    }

    void scheduleNodeReload(String basinName, String elementName) {
        if (basinName == null) {
            return;
        }
        if (elementName == null) {
            return;
        }
        // Null names are ignored. Otherwise the reload is queued on the event thread.
        SwingUtilities.invokeLater(new DataCategory(this, basinName, elementName));
    }

    /**
     * Recursive snapshot of a node and all its descendants, holding each node's name, whether it
     * had children and whether it was expanded.
     */
    private ExpansionState buildExpansionState(ProjectListTreeNode eltNode) {
        String elementName = ((hms.NodeData) eltNode.getUserObject()).getElement().getName();
        boolean hasChildren = false;
        int childCount = eltNode.getChildCount();
        if (childCount > 0) {
            hasChildren = true;
        }

        boolean isExpanded = false;
        TreePath path = new TreePath(eltNode.getPath());
        if (getProjectTree().isExpanded(path)) {
            isExpanded = true;
        }

        ExpansionState expState = new ExpansionState(elementName, hasChildren, isExpanded);
        if (hasChildren) {
            for (int i = 0; i < eltNode.getChildCount(); i++) {
                ExpansionState child = buildExpansionState((ProjectListTreeNode) eltNode.getChildAt(i));
                expState.addChild(child);
            }
        }
        return expState;
    }

    private void applyExpansionState(ProjectListTreeNode eltNode,
            ExpansionState expState) {
        String elementName = ((hms.NodeData) eltNode.getUserObject()).getElement().getName();
        // Names are compared with the project collator, not String.equals. A mismatch stops the
        // walk for this whole subtree.
        if (!DataUtil.getCollator().equals(elementName, expState.getName())) {
            return;
        }
        if (!expState.isSelectable()) {
            return;
        }
        // Only a parent that already passed the checks above is expanded here.
        getProjectTree().expandPath(new TreePath(eltNode.getPath()));

        // Children are matched by name, not by position, so reordered children still get their
        // saved state. Children with no saved entry are left untouched.
        if (eltNode.getChildCount() > 0 && expState.hasChildren()) {
            for (int i = 0; i < eltNode.getChildCount(); i++) {
                ProjectListTreeNode child = (ProjectListTreeNode) eltNode.getChildAt(i);
                String childName = ((hms.NodeData) child.getUserObject()).getElement().getName();
                ExpansionState exploreState = expState.findChild(childName);
                if (exploreState != null) {
                    applyExpansionState(child, exploreState);
                }
            }
        }
    }

    void scheduleMetUpdate(String fileName, String recordName) {
        if (fileName == null) {
            return;
        }
        if (recordName == null) {
            return;
        }
        // The task receives both names twice, in mirrored order.
        SwingUtilities.invokeLater(new ScheduleMetUpdateTask(this, fileName, recordName, recordName, fileName));
    }

    void scheduleSubbasinUpdate(String basinName, String elementName) {
        if (basinName == null) {
            return;
        }
        if (elementName == null) {
            return;
        }
        SwingUtilities.invokeLater(new ScheduleSubbasinUpdateTask(this, basinName, elementName));
    }

    void scheduleReachUpdate(String basinName, String elementName) {
        if (basinName == null) {
            return;
        }
        if (elementName == null) {
            return;
        }
        SwingUtilities.invokeLater(new ScheduleReachUpdateTask(this, basinName, elementName));
    }

    void scheduleDiversionUpdate(String basinName, String elementName) {
        if (basinName == null) {
            return;
        }
        if (elementName == null) {
            return;
        }
        SwingUtilities.invokeLater(new ScheduleDiversionUpdateTask(this, basinName, elementName));
    }

    void setBasinEditable(String element, boolean showDiscretization) {
        // Unlike its siblings, this method does not check for null before queuing.
        SwingUtilities.invokeLater(new SetBasinEditableTask(this, element, showDiscretization));
    }

    void scheduleReservoirUpdate(String basinName, String elementName) {
        if (basinName == null) {
            return;
        }
        if (elementName == null) {
            return;
        }
        SwingUtilities.invokeLater(new ScheduleReservoirUpdateTask(this, basinName, elementName));
    }

    void scheduleSourceUpdate(String basinName, String elementName) {
        if (basinName == null) {
            return;
        }
        if (elementName == null) {
            return;
        }
        SwingUtilities.invokeLater(new ScheduleSourceUpdateTask(this, basinName, elementName));
    }

    void scheduleElementUpdate(String basinName, String elementName) {
        if (basinName == null) {
            return;
        }
        if (elementName == null) {
            return;
        }
        SwingUtilities.invokeLater(new ScheduleElementUpdateTask(this, basinName, elementName));
    }

    void scheduleCanopyUpdate(String basinName, String elementName) {
        if (basinName == null) {
            return;
        }
        if (elementName == null) {
            return;
        }
        SwingUtilities.invokeLater(new ScheduleCanopyUpdateTask(this, basinName, elementName));
    }

    void scheduleSedimentUpdate(String basinName, String elementName) {
        if (basinName == null) {
            return;
        }
        if (elementName == null) {
            return;
        }
        SwingUtilities.invokeLater(new RoutingInput(this, basinName, elementName));
    }

    public void selectMetNode(String metName) {
        // The tab switches even when no run node matches. In that case the selection is left
        // unchanged.
        selectSecondTab();
        AnalysisTreeNode root = getComputeTree().findRunNode(metName);
        if (root != null) {
            DepthTreeModel at_model = (DepthTreeModel) getComputeTree().getModel();
            TreePath path = new TreePath(at_model.getPathToRoot(root));
            getComputeTree().setSelectionPath(path);
        }
    }

    public void selectUncertaintyNode(String uncertaintyName) {
        // The tab switches even when no uncertainty node matches. In that case the selection is
        // left unchanged.
        selectSecondTab();
        AnalysisTreeNode root =
                getComputeTree().findUncertaintyNode(uncertaintyName);
        if (root != null) {
            DepthTreeModel at_model =
                    (DepthTreeModel) getComputeTree().getModel();
            TreePath un_path =
                    new TreePath(at_model.getPathToRoot(root));
            getComputeTree().setSelectionPath(un_path);
        }
    }

    public void selectBasinNode(String basinName) {
        // The first tab is selected even when no basin node matches.
        selectFirstTab();
        ProjectListTreeNode root =
                getProjectTree().findBasinChild(basinName);
        if (root != null) {
            ProjectTreeModel pt_model = (ProjectTreeModel) getProjectTree().getModel();
            TreePath path = new TreePath(pt_model.getPathToRoot(root));
            getProjectTree().setSelectionPath(path);
        }
    }

    public void selectBasinRecord(String recordName) {
        selectFirstTab();
        ProjectListTreeNode root = getProjectTree().findMetChild(recordName);
        if (root != null) {
            ProjectTreeModel pt_model = (ProjectTreeModel) getProjectTree().getModel();
            TreePath path = new TreePath(pt_model.getPathToRoot(root));
            getProjectTree().setSelectionPath(path);
        }
    }

    private String selectedBasinName() {
        ProjectListTreeNode node;

        // Returns null when nothing is selected in the project tree.
        TreePath current = getProjectTree().getSelectionPath();
        node = null;
        if (current != null) {
            node =
                    (ProjectListTreeNode) current.getLastPathComponent();
        }
        String basinName = null;
        if (node != null) {
            basinName = ((hms.NodeData) node.getUserObject()).getElement().getName();
        }
        return basinName;
    }

    private ProjectListTreeNode selectedBasinNode() {
        // Requires a current selection, because getSelectionPath returns null when nothing is
        // selected.
        return (ProjectListTreeNode) getProjectTree().getSelectionPath().getLastPathComponent();
    }

    private String selectedMetName() {
// Returns the currently selected record name.
        AnalysisTreeNode node;

        // Returns null when nothing is selected in the compute tree.
        TreePath current = getComputeTree().getSelectionPath();
        node = null;
        if (current != null) {
            node =
                    (AnalysisTreeNode) current.getLastPathComponent();
        }
        String metName = null;
        if (node != null) {
            metName = ((hms.NodeData) node.getUserObject()).getElement().getName();
        }
        return metName;
    }

    private void selectReachTab(ProjectListTreeNode eltNode, boolean showChild0) {
        // getSelectedIndex is -1 when there are no tabs, so nothing is selected.
        int selected = tabbedPane.getSelectedIndex();
        if (selected < 0) {
            return;
        }
        String selectedTitle = tabbedPane.getTitleAt(selected);
        int subIndex = -1;
        String[] selectedNodes = ProjectDataRegistry.getSelectedNames();

        // Route maps to child 0 and channel loss to child 1. Any other tab selects the element
        // node.
        if (selectedTitle.compareTo(hms.Messages.getText("ElementReach_Route_Tab")) == 0) {
            subIndex = 0;
        } else if (selectedTitle.compareTo(hms.Messages.getText("ElementReach_ChannelLoss_Tab")) == 0) {
            subIndex = 1;
        }
        if (subIndex >= 0) {
            ProjectListTreeNode topNode =
                    (ProjectListTreeNode) eltNode.getChildAt(subIndex);
            ProjectTreeModel treeModel =
                    (ProjectTreeModel) getProjectTree().getModel();
            TreePath topPath = new TreePath(treeModel.getPathToRoot(topNode));

            boolean multiMode;
            if (viewMode == 0) {
                multiMode = false;
                String elt = ((hms.NodeData) eltNode.getUserObject()).getElement().getName();
                for (int i = 0; i < selectedNodes.length; i++) {
                    if (selectedNodes[i].equalsIgnoreCase(elt)) {
                        multiMode = true;
                        break;
                    }
                }
                if (multiMode) {
                    getProjectTree().addSelectionPath(topPath);
                }
            }
            getProjectTree().scrollPathToVisible(topPath);
        } else {
            ProjectListTreeNode topNode =
                    (ProjectListTreeNode) eltNode.getChildAt(0);
            ProjectTreeModel treeModel =
                    (ProjectTreeModel) getProjectTree().getModel();
            TreePath topPath = null;
            if (showChild0) {
                topPath = new TreePath(treeModel.getPathToRoot(topNode));
                getProjectTree().makeVisible(topPath);
            }

            topPath = new TreePath(treeModel.getPathToRoot(eltNode));

            boolean multiMode;
            if (viewMode == 0) {
                multiMode = false;
                String elt = ((hms.NodeData) eltNode.getUserObject()).getElement().getName();
                for (String selectedNode : selectedNodes) {
                    if (selectedNode.equalsIgnoreCase(elt)) {
                        multiMode = true;
                        break;
                    }
                }
                if (multiMode) {
                    getProjectTree().addSelectionPath(topPath);
                }
            }
            getProjectTree().scrollPathToVisible(topPath);
        }
    }

    private void selectDiversionTab(ProjectListTreeNode eltNode, boolean showChild0) {
        int selected = tabbedPane.getSelectedIndex();
        if (selected < 0) {
            return;
        }
        String selectedTitle = tabbedPane.getTitleAt(selected);
        int subIndex = -1;
        String[] selectedNodes = ProjectDataRegistry.getSelectedNames();

        // Divert maps to child 0 and sediment to child 1. Any other tab selects the element node.
        if (selectedTitle.compareTo(hms.Messages.getText("ElementDiversion_Divert_Tab")) == 0) {
            subIndex = 0;
        } else if (selectedTitle.compareTo(hms.Messages.getText("ElementDiversion_Sediment_Tab")) == 0) {
            subIndex = 1;
        }
        if (subIndex >= 0) {
            ProjectListTreeNode topNode =
                    (ProjectListTreeNode) eltNode.getChildAt(subIndex);
            ProjectTreeModel treeModel =
                    (ProjectTreeModel) getProjectTree().getModel();
            TreePath topPath = new TreePath(treeModel.getPathToRoot(topNode));

            boolean multiMode;
            if (viewMode == 0) {
                multiMode = false;
                String elt = ((hms.NodeData) eltNode.getUserObject()).getElement().getName();
                for (String selectedNode : selectedNodes) {
                    if (selectedNode.equalsIgnoreCase(elt)) {
                        multiMode = true;
                        break;
                    }
                }
                if (multiMode) {
                    getProjectTree().addSelectionPath(topPath);
                }
            }
            getProjectTree().scrollPathToVisible(topPath);
        } else {
            ProjectListTreeNode topNode =
                    (ProjectListTreeNode) eltNode.getChildAt(0);
            ProjectTreeModel treeModel =
                    (ProjectTreeModel) getProjectTree().getModel();
            TreePath topPath = null;
            if (showChild0) {
                topPath = new TreePath(treeModel.getPathToRoot(topNode));
                getProjectTree().makeVisible(topPath);
            }

            topPath = new TreePath(treeModel.getPathToRoot(eltNode));

            boolean multiMode;
            if (viewMode == 0) {
                multiMode = false;
                String elt = ((hms.NodeData) eltNode.getUserObject()).getElement().getName();
                for (String selectedNode : selectedNodes) {
                    if (selectedNode.equalsIgnoreCase(elt)) {
                        multiMode = true;
                        break;
                    }
                }
                if (multiMode) {
                    getProjectTree().addSelectionPath(topPath);
                }
            }
            getProjectTree().scrollPathToVisible(topPath);
        }
    }

    private void selectSourceTab(ProjectListTreeNode eltNode, boolean showChild0) {
        int selected = tabbedPane.getSelectedIndex();
        if (selected < 0) {
            return;
        }
        String selectedTitle = tabbedPane.getTitleAt(selected);
        int subIndex = -1;
        String[] selectedNodes = ProjectDataRegistry.getSelectedNames();

        // Inflow maps to child 0 and sediment to child 1. Any other tab selects the element node.
        if (selectedTitle.compareTo(hms.Messages.getText("ElementSource_Inflow_Tab")) == 0) {
            subIndex = 0;
        } else if (selectedTitle.compareTo(hms.Messages.getText("ElementSource_Sediment_Tab")) == 0) {
            subIndex = 1;
        }
        if (subIndex >= 0) {
            ProjectListTreeNode topNode =
                    (ProjectListTreeNode) eltNode.getChildAt(subIndex);
            ProjectTreeModel treeModel =
                    (ProjectTreeModel) getProjectTree().getModel();
            TreePath topPath = new TreePath(treeModel.getPathToRoot(topNode));

            boolean multiMode;
            if (viewMode == 0) {
                multiMode = false;
                String elt = ((hms.NodeData) eltNode.getUserObject()).getElement().getName();
                for (String selectedNode : selectedNodes) {
                    if (selectedNode.equalsIgnoreCase(elt)) {
                        multiMode = true;
                        break;
                    }
                }
                if (multiMode) {
                    getProjectTree().addSelectionPath(topPath);
                }
            }
            getProjectTree().scrollPathToVisible(topPath);
        } else {
            ProjectListTreeNode topNode =
                    (ProjectListTreeNode) eltNode.getChildAt(0);
            ProjectTreeModel treeModel =
                    (ProjectTreeModel) getProjectTree().getModel();
            TreePath topPath = null;
            if (showChild0) {
                topPath = new TreePath(treeModel.getPathToRoot(topNode));
                getProjectTree().makeVisible(topPath);
            }

            topPath = new TreePath(treeModel.getPathToRoot(eltNode));

            boolean multiMode;
            if (viewMode == 0) {
                multiMode = false;
                String elt = ((hms.NodeData) eltNode.getUserObject()).getElement().getName();
                for (String selectedNode : selectedNodes) {
                    if (selectedNode.equalsIgnoreCase(elt)) {
                        multiMode = true;
                        break;
                    }
                }
                if (multiMode) {
                    getProjectTree().addSelectionPath(topPath);
                }
            }
            getProjectTree().scrollPathToVisible(topPath);
        }
    }

    private void selectReservoirTab(ProjectListTreeNode eltNode, boolean showChild0) {
        int selected = tabbedPane.getSelectedIndex();
        if (selected < 0) {
            return;
        }
        String selectedTitle = tabbedPane.getTitleAt(selected);
        int subIndex = -1;
        String[] selectedNodes = ProjectDataRegistry.getSelectedNames();

        // The sediment child has no fixed position, so it is found by node type. If no child has
        // that type, subIndex stays -1 and the element node is used.
        if (selectedTitle.compareTo(hms.Messages.getText("ElementReservoir_Sediment_Tab")) == 0) {
            for (int i = 0; i < eltNode.getChildCount(); i++) {
                if ((((hms.NodeData) ((ProjectListTreeNode) eltNode.getChildAt(i)).getUserObject()).getType()).equals(hms.NodeType.RESERVOIR_SEDIMENT)) {
                    subIndex = i;
                    break;
                }
            }
        }
        if (subIndex >= 0) {
            ProjectListTreeNode topNode =
                    (ProjectListTreeNode) eltNode.getChildAt(subIndex);
            ProjectTreeModel treeModel =
                    (ProjectTreeModel) getProjectTree().getModel();
            TreePath topPath = new TreePath(treeModel.getPathToRoot(topNode));

            boolean multiMode;
            if (viewMode == 0) {
                multiMode = false;
                String elt = ((hms.NodeData) eltNode.getUserObject()).getElement().getName();
                for (String selectedNode : selectedNodes) {
                    if (selectedNode.equalsIgnoreCase(elt)) {
                        multiMode = true;
                        break;
                    }
                }
                if (multiMode) {
                    getProjectTree().addSelectionPath(topPath);
                }
            }
            getProjectTree().scrollPathToVisible(topPath);
        } else {

            ProjectListTreeNode topNode =
                    (ProjectListTreeNode) eltNode.getChildAt(0);
            ProjectTreeModel treeModel =
                    (ProjectTreeModel) getProjectTree().getModel();
            TreePath topPath = null;
            if (showChild0) {
                topPath = new TreePath(treeModel.getPathToRoot(topNode));
                getProjectTree().makeVisible(topPath);
            }

            topPath = new TreePath(treeModel.getPathToRoot(eltNode));

            boolean multiMode;
            if (viewMode == 0) {
                multiMode = false;
                String elt = ((hms.NodeData) eltNode.getUserObject()).getElement().getName();
                for (String selectedNode : selectedNodes) {
                    if (selectedNode.equalsIgnoreCase(elt)) {
                        multiMode = true;
                        break;
                    }
                }
                if (multiMode) {
                    getProjectTree().addSelectionPath(topPath);
                }
            }
            getProjectTree().scrollPathToVisible(topPath);
        }
    }

    private void selectSubbasinTab(ProjectListTreeNode eltNode, boolean showChild0) {
        int selected = tabbedPane.getSelectedIndex();
        if (selected < 0) {
            return;
        }
        String selectedTitle = tabbedPane.getTitleAt(selected);
        int subIndex = -1;
        String[] selectedNodes = ProjectDataRegistry.getSelectedNames();

// Map the selected tab title to a child index of the subbasin node
        if (selectedTitle.compareTo(discretizationTabTitle) == 0) {
            subIndex = 0;
        } else if (selectedTitle.compareTo(canopyTabTitle) == 0) {
            subIndex = 1;
        } else if (selectedTitle.compareTo(canopyTabTitle + " 1") == 0) {
            subIndex = 1;
        } else if (selectedTitle.compareTo(canopyTabTitle + " 2") == 0) {
            subIndex = 2;
        } else if (selectedTitle.compareTo(surfaceTabTitle) == 0) {
            subIndex = 2;
        } else if (selectedTitle.compareTo(surfaceTabTitle + " 1") == 0) {
            subIndex = 3;
        } else if (selectedTitle.compareTo(surfaceTabTitle + " 2") == 0) {
            subIndex = 4;
        } else if (selectedTitle.compareTo(lossTabTitle) == 0) {
            subIndex = 3;
        } else if (selectedTitle.compareTo(lossTabTitle + " 1") == 0) {
            subIndex = 5;
        } else if (selectedTitle.compareTo(lossTabTitle + " 2") == 0) {
            subIndex = 6;
        } else if (selectedTitle.compareTo(tranTabTitle) == 0) {
            subIndex = 4;
        } else if (selectedTitle.compareTo(baseTabTitle) == 0) {
            // The base node is the last child, unless the next tab is the erosion tab, whose node
            // is then last. With eight children, base maps to 7, or to 6 when erosion follows it.
            subIndex = eltNode.getChildCount() - 1;
            int nextSelected;
            nextSelected = selected + 1;
            String nextTitle = tabbedPane.getTitleAt(nextSelected);
            if (nextTitle.compareTo(erosionTabTitle) == 0) {
                subIndex = eltNode.getChildCount() - 2;
            }
        } else if (selectedTitle.compareTo(erosionTabTitle) == 0) {
            subIndex = eltNode.getChildCount() - 1;
        }

        // This check runs after the mapping above and wins over any subIndex it set. Unlike the
        // other branches it replaces the selection instead of adding to it.
        if (selectedTitle.compareTo(channelNameKey) == 0) {
// select TKW or subcollect 
            ProjectListTreeNode topNode = (ProjectListTreeNode) eltNode.getChildAt(4);
            // indexOf returns 0 when "3" is the first character, so only a "3" further into the
            // name switches to child 7.
            if (((hms.NodeData) topNode.getUserObject()).getElement().getName().indexOf("3") > 0) {
                topNode = (ProjectListTreeNode) eltNode.getChildAt(7);
            }
            ProjectListTreeNode firstNode;

            try {
                firstNode = (ProjectListTreeNode) topNode.getFirstChild();
                ProjectTreeModel treeModel = (ProjectTreeModel) getProjectTree().getModel();
                TreePath path = new TreePath(treeModel.getPathToRoot(firstNode));

                if (viewMode == 0) {
                    getProjectTree().setSelectionPath(path);
                }
                getProjectTree().scrollPathToVisible(path);
            } catch (NoSuchElementException nse) {
            }
        } else if (subIndex >= 0) {
            ProjectListTreeNode topNode =
                    (ProjectListTreeNode) eltNode.getChildAt(subIndex);
            ProjectTreeModel treeModel =
                    (ProjectTreeModel) getProjectTree().getModel();
            TreePath topPath = new TreePath(treeModel.getPathToRoot(topNode));

            // The element's path is added to the existing selection only when the registry lists
            // this element, compared without regard to case. Otherwise the path is only scrolled
            // into view.
            boolean multiMode;
            if (viewMode == 0) {
                multiMode = false;
                String elt = ((hms.NodeData) eltNode.getUserObject()).getElement().getName();
                for (String selectedNode : selectedNodes) {
                    if (selectedNode.equalsIgnoreCase(elt)) {
                        multiMode = true;
                        break;
                    }
                }
                if (multiMode) {
                    getProjectTree().addSelectionPath(topPath);
                }
            }
            getProjectTree().scrollPathToVisible(topPath);
        } else {
            // With no matching tab, the element node itself is the target. Its first child is
            // revealed only when showChild0 is set. getChildAt(0) requires at least one child.
            ProjectListTreeNode topNode =
                    (ProjectListTreeNode) eltNode.getChildAt(0);
            ProjectTreeModel treeModel =
                    (ProjectTreeModel) getProjectTree().getModel();
            TreePath topPath = null;
            if (showChild0) {
                topPath = new TreePath(treeModel.getPathToRoot(topNode));
                getProjectTree().makeVisible(topPath);
            }

            topPath = new TreePath(treeModel.getPathToRoot(eltNode));

            boolean multiMode;
            if (viewMode == 0) {
                multiMode = false;
                String elt = ((hms.NodeData) eltNode.getUserObject()).getElement().getName();
                for (String selectedNode : selectedNodes) {
                    if (selectedNode.equalsIgnoreCase(elt)) {
                        multiMode = true;
                        break;
                    }
                }
                if (multiMode) {
                    getProjectTree().addSelectionPath(topPath);
                }
            }
            getProjectTree().scrollPathToVisible(topPath);
        }
    }

    int getViewMode() {
        return viewMode;
    }

    private void setMetStation(String metName) {
        // This only returns early when no model is held and the name is empty. If a model is
        // already held, the code goes on to fetch a new proxy even for an empty name.
        if ((metModel == null) && (metName == null || metName.length() < 1)) {
            return;
        }
        if (metModel != null) {
            // The previous proxy is released before the new one is acquired, so at most one met
            // model is held here.
            metModel.release();
        }
        metModel = getProject().getMetProxy(metName);
        metModel.acquire();
        ProjectDataRegistry.setMetRecord(metModel);
    }

    final void setBasinStation(String basinName) {
        if (basinModel != null) {
            // Asking for the basin already held, compared by collator, does nothing and keeps the
            // current acquisition.
            if (DataUtil.getCollator().equals(basinModel.getNameSync(), basinName)) {
                return;
            }
        }
        if ((basinModel == null) && (basinName == null || basinName.length() < 1)) {
            return;
        }
        if (basinModel != null) {
            basinModel.release();
        }
        basinModel = getProject().getBasinProxy(basinName);
        // This acquireModel is balanced by the release above the next time the basin changes. The
        // registry is told of the new basin with this class as the source.
        basinModel.acquireModel();
        ProjectDataRegistry.setBasinRecord(basinModel, ExplorerPanel.class);
    }

    hms.model.basin.BasinModel3 getBasinProxy2() {
        return basinModel;
    }

    private hms.model.met.MetProxy getMetModel() {
        return metModel;
    }

    // 0: project tree, 1: compute tree, 2: results tree
    public JTree getTree(int mode) {
        // Any mode other than 0, 1 or 2 returns null.
        JTree tree = null;
        if (mode == 0) {
            tree = getProjectTree();
        } else if (mode == 1) {
            tree = getComputeTree();
        } else if (mode == 2) {
            tree = getResultsTree();
        }
        return tree;
    }
}
