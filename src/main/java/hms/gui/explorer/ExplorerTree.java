/*
 * Explorer tree that serves as a drag source for result nodes and offers name lookups over the
 * folders beneath its root. When a drag starts, each selected result node is walked upward to its
 * element and its compute or run ancestors. A DataDisplayInfo is built for each one, and the list
 * is wrapped in a ResultsTransferable for a copy drag. While the drag moves on and off drop
 * targets, the cursor switches between drop and no-drop. The lookups compare names with DataUtil's
 * collator and build on findRootChild, which scans the root's direct children. countNodesBefore
 * uses a fixed order of result folder labels to count how many folders present at the root come
 * before a given one. Several protected methods simply delegate to these lookups under other
 * names.
 */
package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.gui.results.DataDisplayInfo;
import hms.gui.results.ResultsTransferable;
import hms.model.data.DataUtil;
import hms.model.data.SeriesType;
import hms.model.project.ComputeType;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.TreePath;

class ExplorerTree extends JTree implements DragGestureListener, DragSourceListener {
    /**
     * Used only to warn when countNodesBefore receives a label that is not in the default order.
     */
    private final static Logger logger = Logger.getLogger(ExplorerTree.class.getName());

    /**
     * Created once by initDragSource in the constructor, then reused by dragGestureRecognized to
     * start every drag.
     */
    private DragSource dragSource;

    /**
     * Creates a new ExplorerTree object.
     */
    ExplorerTree() {
        super();
        // A JTree shows per-node tooltips only after it is registered with the shared
        // ToolTipManager.
        ToolTipManager.sharedInstance()
            .registerComponent(this);
        // Must run in the constructor so that drag gestures are recognized from the start, limited
        // to copy actions.
        initDragSource();
    }

    // create a DragSource object
    private void initDragSource() {
        // create a DragSource
        dragSource = new DragSource();

        //create a DefaultDragGestureRecognizer to detect a drag
        dragSource.createDefaultDragGestureRecognizer(this, // component
            DnDConstants.ACTION_COPY, // specifies valid actions

            this                      // DragGestureListener
        );
    }

    /**
     * A drag gesture has been initiated.
     *
     * @param dge the event.
     */
    @Override
    public void dragGestureRecognized(DragGestureEvent dge) {
        // Returns null when nothing is selected, in which case no drag is started.
        TreePath[] paths = getSelectionPaths();
        if (paths == null || paths.length < 1) {
            return;
        }

        // Selected nodes that are not one of the four result types are skipped, so this list can
        // be shorter than the selection, or even empty; the drag still starts with whatever it
        // holds.
        List<DataDisplayInfo> infos = new ArrayList<>(paths.length);

        for (int i = 0; i < paths.length; i++) {
            DataDisplayInfo ddi = null;
            // Each selected path must end in an ExplorerNode whose user object is NodeData, or the
            // casts fail.
            ExplorerNode en = (ExplorerNode) paths[i].getLastPathComponent();
            NodeData nd = (NodeData) en.getUserObject();
            // For a run result, the layout is run node, then element node, then an optional
            // sediment or 2D-connection folder, then the result node.
            if (nd.getType().equals(NodeType.RUN_RESULT)) {
                // figure out element and run name
                ExplorerNode enp = (ExplorerNode) en.getParent();
                // The item data of the result node holds the SeriesType carried into the
                // DataDisplayInfo.
                NodeData nd2 = (NodeData) en.getUserObject();
                NodeData nd3 = (NodeData) enp.getUserObject();
                // A sediment or 2D-connection folder adds one level, so the walk climbs one step
                // further to reach the element node.
                if (nd3.getType().equals(NodeType.SEDIMENT_RESULT_FOLDER)) {
                    enp = (ExplorerNode) enp.getParent();
                    nd3 = (NodeData) enp.getUserObject();
                } else if (nd3.getType()
                    .equals(NodeType.TWO_D_CONNECTION_RESULT_FOLDER)) {
                    enp = (ExplorerNode) enp.getParent();
                    nd3 = (NodeData) enp.getUserObject();
                }
                // The element name comes from the item of the node just above the result, or above
                // its folder.
                String element = nd3.getItem().getName();
                // The element's parent is the run node, and its item name becomes the run name.
                ExplorerNode ren = (ExplorerNode) enp.getParent();
                NodeData rnd = (NodeData) ren.getUserObject();
                String runname = rnd.getItem().getName();
                SeriesType st = (SeriesType) nd2.getItem().getData();
                // Built as a RUN entry, with the run name as the second argument and empty strings
                // as the third and fourth.
                ddi = new DataDisplayInfo(ComputeType.RUN,
                    runname, "", "", element, st);
            } else if (nd.getType().equals(NodeType.OPTIMIZATION_RESULT)) {
                // figure out element and trial name
                ExplorerNode enp = (ExplorerNode) en.getParent();
                // Optimization results are walked the same way as run results, but the element's
                // parent gives the trial name and the entry is tagged TRIAL.
                NodeData nd2 = (NodeData) en.getUserObject();
                NodeData nd3 = (NodeData) enp.getUserObject();
                if (nd3.getType().equals(NodeType.SEDIMENT_RESULT_FOLDER)) {
                    enp = (ExplorerNode) enp.getParent();
                    nd3 = (NodeData) enp.getUserObject();
                } else if (nd3.getType()
                    .equals(NodeType.TWO_D_CONNECTION_RESULT_FOLDER)) {
                    enp = (ExplorerNode) enp.getParent();
                    nd3 = (NodeData) enp.getUserObject();
                }
                String element = nd3.getItem().getName();
                ExplorerNode ren = (ExplorerNode) enp.getParent();
                NodeData rnd = (NodeData) ren.getUserObject();
                String runname = rnd.getItem().getName();
                SeriesType st = (SeriesType) nd2.getItem().getData();
                ddi = new DataDisplayInfo(ComputeType.TRIAL,
                    runname, "", "", element, st);
            } else if (nd.getType()
                .equals(NodeType.DEPTH_AREA_RESULT)) {
                // figure out element and analysis name
                ExplorerNode enp = (ExplorerNode) en.getParent();
                // Depth-area results sit one level deeper than run results: the element's parent
                // supplies a name passed as the fourth argument, and that node's parent supplies
                // the run name.
                NodeData nd2 = (NodeData) en.getUserObject();
                NodeData nd3 = (NodeData) enp.getUserObject();
                if (nd3.getType().equals(NodeType.SEDIMENT_RESULT_FOLDER)) {
                    enp = (ExplorerNode) enp.getParent();
                    nd3 = (NodeData) enp.getUserObject();
                } else if (nd3.getType()
                    .equals(NodeType.TWO_D_CONNECTION_RESULT_FOLDER)) {
                    enp = (ExplorerNode) enp.getParent();
                    nd3 = (NodeData) enp.getUserObject();
                }
                String element = nd3.getItem().getName();
                ExplorerNode ren = (ExplorerNode) enp.getParent();
                NodeData rnd = (NodeData) ren.getUserObject();
                String rct = rnd.getItem().getName();
                // Second upward step, from the element's parent node to the run node above it.
                ren = (ExplorerNode) ren.getParent();
                rnd = (NodeData) ren.getUserObject();
                String runname = rnd.getItem().getName();
                SeriesType st = (SeriesType) nd2.getItem().getData();
                // For example, with a run node R, a child C and an element E, this yields
                // DEPTH_AREA with the values R, "", C, E.
                ddi = new DataDisplayInfo(ComputeType.DEPTH_AREA,
                    runname, "", rct, element, st);
            } else if (nd.getType().equals(NodeType.FORECAST_RESULT)) {
                // figure out element, forecast and alternative name
                ExplorerNode enp = (ExplorerNode) en.getParent();
                // For forecast results, the element's parent carries a DataDisplayInfo instead of
                // a plain name, and the forecast and alternative names are read from it.
                NodeData nd2 = (NodeData) en.getUserObject();
                NodeData nd3 = (NodeData) enp.getUserObject();
                if (nd3.getType().equals(NodeType.SEDIMENT_RESULT_FOLDER)) {
                    enp = (ExplorerNode) enp.getParent();
                    nd3 = (NodeData) enp.getUserObject();
                } else if (nd3.getType()
                    .equals(NodeType.TWO_D_CONNECTION_RESULT_FOLDER)) {
                    enp = (ExplorerNode) enp.getParent();
                    nd3 = (NodeData) enp.getUserObject();
                }
                String element = nd3.getItem().getName();
                ExplorerNode ren = (ExplorerNode) enp.getParent();
                NodeData rnd = (NodeData) ren.getUserObject();
                DataDisplayInfo rddi = (DataDisplayInfo) rnd.getItem().getData();
                String runname = rddi.getAlternativeName();
                String forecast = rddi.getComputeName();
                SeriesType st = (SeriesType) nd2.getItem().getData();
                // The forecast name is the second argument and the alternative name is the third,
                // with the fourth left empty.
                ddi = new DataDisplayInfo(ComputeType.FORECAST,
                    forecast, runname, "", element, st);
            }

            // ddi stays null for every node type other than the four handled above.
            if (ddi != null) {
                infos.add(ddi);
            }
        }
        // now create the transferable and start the drag
        ResultsTransferable mt = new ResultsTransferable(infos);
        // The drag starts with the no-drop copy cursor, and this object is the listener, so
        // dragEnter and dragExit switch the cursor as targets are crossed.
        dragSource.startDrag(dge, DragSource.DefaultCopyNoDrop, mt, this);
    }

    // DragSourceListener methods

    /**
     * This method is called when the drag and drop operation has ended.
     *
     * @param dsde the event.
     */
    @Override
    public void dragDropEnd(DragSourceDropEvent dsde) {
    }

    @Override
    public void dragEnter(DragSourceDragEvent dsde) {
        // Shows the copy-drop cursor while the pointer is over a drop target.
        DragSourceContext dsc = dsde.getDragSourceContext();
        dsc.setCursor(DragSource.DefaultCopyDrop);
    }

    /**
     * The drag pointer has passed outside the operable drop target for this listener.
     *
     * @param dse the event.
     */
    @Override
    public void dragExit(DragSourceEvent dse) {
        DragSourceContext dsc = dse.getDragSourceContext();
        // Restores the no-drop cursor that the drag started with.
        dsc.setCursor(DragSource.DefaultCopyNoDrop);

    }

    /**
     * The drag pointer is moving over a drop site.
     *
     * @param dsde the event.
     */
    @Override
    public void dragOver(DragSourceDragEvent dsde) {
    }

    /**
     * This method is invoked to signify that the user has changed the desired
     * drop action.
     *
     * @param dsde the event.
     */
    @Override
    public void dropActionChanged(DragSourceDragEvent dsde) {
    }

    /**
     * Looks only at the root's direct children and returns the first whose item name the collator
     * rates equal to the name. A null or empty name returns null without searching.
     */
    protected ExplorerNode findRootChild(String name) {
        if (name == null || name.length() < 1) {
            return null;
        }

        // Assumes the tree's model is an ExplorerTreeModel.
        ExplorerTreeModel etm = (ExplorerTreeModel) getModel();
        ExplorerNode root = (ExplorerNode) etm.getRoot();
        ExplorerNode rv = null;
        int cc = root.getChildCount();
        for (int i = 0; i < cc; i++) {
            ExplorerNode en = (ExplorerNode) root.getChildAt(i);
            NodeData nd = (NodeData) en.getUserObject();
            // Equality here means the collator's compare returns 0, which can differ from
            // String.equals.
            if (DataUtil.getCollator()
                .compare(nd.getItem().getName(), name)
                == 0) {
                rv = en;
                break;
            }
        }
        return rv;
    }

    /**
     * Searches the children of the runs folder, matching each child's DataDisplayInfo compute name
     * rather than its item name. It returns null when the name is null or empty, or when the runs
     * folder is absent.
     */
    protected ExplorerNode findRunNode(String runName) {
        if (runName == null || runName.length() < 1) {
            return null;
        }

        ExplorerNode rootNode = findRootChild(Messages.getString("PE3_Runs"));
        ExplorerNode rv = null;
        if (rootNode != null) {
            int cc = rootNode.getChildCount();
            for (int i = 0; i < cc; i++) {
                ExplorerNode en = (ExplorerNode) rootNode.getChildAt(i);
                NodeData nd = (NodeData) en.getUserObject();
                DataDisplayInfo nddi = (DataDisplayInfo) nd.getItem().getData();
                if (DataUtil.getCollator()
                    .compare(nddi.getComputeName(), runName) == 0) {
                    rv = en;
                    break;
                }
            }
        }
        return rv;
    }

    protected ExplorerNode findForecastNode(String forecastName, String altName) {
        // An empty altName is accepted, but a null one is not; the forecast name must be
        // non-empty.
        if (forecastName == null || forecastName.length() < 1 || altName == null) {
            return null;
        }

        ExplorerNode rootNode = findRootChild(Messages.getString("PE3_Forecasts"));
        ExplorerNode rv = null;
        if (rootNode != null) {
            int cc = rootNode.getChildCount();
            for (int i = 0; i < cc; i++) {
                ExplorerNode en = (ExplorerNode) rootNode.getChildAt(i);
                NodeData nd = (NodeData) en.getUserObject();
                DataDisplayInfo nddi = (DataDisplayInfo) nd.getItem().getData();
                if (DataUtil.getCollator()
                    .compare(nddi.getComputeName(), forecastName) == 0) {
                    // A node is returned only when both its compute name and its alternative name
                    // match.
                    if (DataUtil.getCollator()
                        .compare(nddi.getAlternativeName(), altName) == 0) {
                        rv = en;
                        break;
                    }
                }
            }
        }
        return rv;
    }

    /**
     * Returns null for a null or empty name, but an empty list when the forecasts folder is absent
     * or nothing matches. With includeAlt false, only entries with no alternative name are kept.
     * For example, forecast F with a base entry and an alternative A1 yields just the base entry,
     * while includeAlt true yields both.
     */
    protected List<ExplorerNode> findForecastNodes(String forecastName, boolean includeAlt) {
        if (forecastName == null || forecastName.length() < 1) {
            return null;
        }

        ExplorerNode rootNode = findRootChild(Messages.getString("PE3_Forecasts"));
        ArrayList<ExplorerNode> al = new ArrayList<ExplorerNode>();
        if (rootNode != null) {
            int cc = rootNode.getChildCount();
            for (int i = 0; i < cc; i++) {
                ExplorerNode en = (ExplorerNode) rootNode.getChildAt(i);
                NodeData nd = (NodeData) en.getUserObject();
                DataDisplayInfo nddi = (DataDisplayInfo) nd.getItem().getData();
                if (DataUtil.getCollator()
                    .compare(nddi.getComputeName(), forecastName) == 0) {
                    if (includeAlt) {
                        al.add(en);
                    } else if (nddi.getAlternativeName() == null ||
                        nddi.getAlternativeName().length() == 0) {
                        // no alt so it is base forecast
                        al.add(en);
                    }
                }
            }
        }
        return al;
    }

    /**
     * Finds a node by DataDisplayInfo compute name under the depth-area folder. The uncertainty,
     * frequency, ensemble and trial lookups below follow the same pattern, each with its own
     * folder label.
     */
    protected ExplorerNode findDepthAreaNode(String daName) {
        if (daName == null || daName.length() < 1) {
            return null;
        }

        ExplorerNode rootNode = findRootChild(Messages.getString("PE3_DepthArea"));
        ExplorerNode rv = null;
        if (rootNode != null) {
            int cc = rootNode.getChildCount();
            for (int i = 0; i < cc; i++) {
                ExplorerNode en = (ExplorerNode) rootNode.getChildAt(i);
                NodeData nd = (NodeData) en.getUserObject();
                DataDisplayInfo nddi = (DataDisplayInfo) nd.getItem().getData();
                if (DataUtil.getCollator()
                    .compare(nddi.getComputeName(), daName) == 0) {
                    rv = en;
                    break;
                }
            }
        }
        return rv;
    }

    /**
     * Same compute-name search, limited to the uncertainty folder.
     */
    protected ExplorerNode findUncertaintyNode(String uaName) {
        if (uaName == null || uaName.length() < 1) {
            return null;
        }

        ExplorerNode rootNode = findRootChild(Messages.getString("PE3_Uncertainty"));
        ExplorerNode rv = null;
        if (rootNode != null) {
            int cc = rootNode.getChildCount();
            for (int i = 0; i < cc; i++) {
                ExplorerNode en = (ExplorerNode) rootNode.getChildAt(i);
                NodeData nd = (NodeData) en.getUserObject();
                DataDisplayInfo nddi = (DataDisplayInfo) nd.getItem().getData();
                if (DataUtil.getCollator()
                    .compare(nddi.getComputeName(), uaName) == 0) {
                    rv = en;
                    break;
                }
            }
        }
        return rv;
    }

    /**
     * Same compute-name search, limited to the frequency folder.
     */
    protected ExplorerNode findFrequencyNode(String faName) {
        if (faName == null || faName.length() < 1) {
            return null;
        }

        ExplorerNode rootNode = findRootChild(Messages.getString("PE3_Frequency"));
        ExplorerNode rv = null;
        if (rootNode != null) {
            int cc = rootNode.getChildCount();
            for (int i = 0; i < cc; i++) {
                ExplorerNode en = (ExplorerNode) rootNode.getChildAt(i);
                NodeData nd = (NodeData) en.getUserObject();
                DataDisplayInfo nddi = (DataDisplayInfo) nd.getItem().getData();
                if (DataUtil.getCollator()
                    .compare(nddi.getComputeName(), faName) == 0) {
                    rv = en;
                    break;
                }
            }
        }
        return rv;
    }

    /**
     * Same compute-name search, limited to the ensemble folder.
     */
    protected ExplorerNode findEnsembleNode(String eaName) {
        if (eaName == null || eaName.length() < 1) {
            return null;
        }

        ExplorerNode rootNode = findRootChild(Messages.getString("PE3_Ensemble"));
        ExplorerNode rv = null;
        if (rootNode != null) {
            int cc = rootNode.getChildCount();
            for (int i = 0; i < cc; i++) {
                ExplorerNode en = (ExplorerNode) rootNode.getChildAt(i);
                NodeData nd = (NodeData) en.getUserObject();
                DataDisplayInfo nddi = (DataDisplayInfo) nd.getItem().getData();
                if (DataUtil.getCollator()
                    .compare(nddi.getComputeName(), eaName) == 0) {
                    rv = en;
                    break;
                }
            }
        }
        return rv;
    }

    /**
     * Same compute-name search, limited to the trial folder.
     */
    protected ExplorerNode findTrialNode(String trialName) {
        if (trialName == null || trialName.length() < 1) {
            return null;
        }

        ExplorerNode rootNode = findRootChild(Messages.getString("PE3_Trial"));
        ExplorerNode rv = null;
        if (rootNode != null) {
            int cc = rootNode.getChildCount();
            for (int i = 0; i < cc; i++) {
                ExplorerNode en = (ExplorerNode) rootNode.getChildAt(i);
                NodeData nd = (NodeData) en.getUserObject();
                DataDisplayInfo nddi = (DataDisplayInfo) nd.getItem().getData();
                if (DataUtil.getCollator()
                    .compare(nddi.getComputeName(), trialName) == 0) {
                    rv = en;
                    break;
                }
            }
        }
        return rv;
    }

    /**
     * Counts the folders that precede the given label in the default order and that are currently
     * present at the root. For example, asking for the depth-area label when only the run and
     * forecast folders exist gives 2. An unknown label is logged and counted as position 0, which
     * gives 0.
     */
    protected int countNodesBefore(String rootNode) {
        int idx = defaultNodeOrder().indexOf(rootNode);
        if (idx < 0) {
            logger.warning("Result type node name not found in default node order.");
            idx = 0;
        }
        // subList(0, idx) excludes the label itself, so only the folders before it are counted.
        return countPresentNodes(defaultNodeOrder().subList(0, idx));
    }

    /**
     * The list is rebuilt from the message strings on each call; its sequence defines the ordering
     * used by countNodesBefore.
     */
    private List<String> defaultNodeOrder() {
        List<String> nodeOrder = new ArrayList<String>();
        nodeOrder.add(Messages.getString("PE2_Run"));
        nodeOrder.add(Messages.getString("PE2_Trial"));
        nodeOrder.add(Messages.getString("PE2_Forecast"));
        nodeOrder.add(Messages.getString("PE2_DepthArea"));
        nodeOrder.add(Messages.getString("PE2_Uncertainty"));
        nodeOrder.add(Messages.getString("PE2_Frequency"));
        nodeOrder.add(Messages.getString("PE2_Ensemble"));
        return nodeOrder;
    }

    private int countPresentNodes(List<String> nodeList) {
        int presentNodeCount = 0;
        for (String nodeName : nodeList) {
            // Each check is a separate scan of the root's children through findRootChild.
            if (findRootChild(nodeName) != null) {
                presentNodeCount++;
            }
        }
        return presentNodeCount;
    }


    // Other names callers use for the lookups above.
    /** A folder, else a compute in a folder, of the given name. */
    protected ExplorerNode findNode(String name) {
        // A root folder with this name wins. Otherwise each root folder, taken in child order, is
        // searched for a direct child of that name, and the loop stops at the first hit.
        ExplorerNode found = findRootChild(name);
        ExplorerNode root = (ExplorerNode) getModel().getRoot();
        for (int i = 0; found == null && i < root.getChildCount(); i++) {
            found = findNodeByPair(((NodeData) ((ExplorerNode) root.getChildAt(i)).getUserObject()).getItem().getName(), name);
        }
        return found;
    }

    /**
     * Delegates directly to findRootChild, as do findFolderNode and findDisplayFolder.
     */
    protected ExplorerNode findFolder(String name) {
        return findRootChild(name);
    }

    protected ExplorerNode findFolderNode(String name) {
        return findRootChild(name);
    }

    /**
     * Returns the number of present folders that precede the given label, as computed by
     * countNodesBefore.
     */
    protected int getInsertIndex(String rootNode) {
        return countNodesBefore(rootNode);
    }

    /**
     * Same result as getInsertIndex and indexOfNode.
     */
    protected int indexOfFolder(String rootNode) {
        return countNodesBefore(rootNode);
    }

    protected ExplorerNode findDisplayFolder(String name) {
        return findRootChild(name);
    }

    /**
     * Delegates to the compute-name search under the depth-area folder.
     */
    protected ExplorerNode findDepthAreaDisplay(String name) {
        return findDepthAreaNode(name);
    }

    /**
     * Delegates to the compute-name search under the ensemble folder.
     */
    protected ExplorerNode findEnsembleDisplay(String name) {
        return findEnsembleNode(name);
    }

    /**
     * Delegates to the compute-name search under the frequency folder.
     */
    protected ExplorerNode findFrequencyDisplay(String name) {
        return findFrequencyNode(name);
    }

    protected int indexOfNode(String rootNode) {
        return countNodesBefore(rootNode);
    }

    /**
     * Returns the first node, in preorder from the root, whose item has the given name, or null.
     */
    protected ExplorerNode findNodeByName(String name) {
        // Preorder visits the root first and then goes depth-first, so a folder is found before
        // any child of the same name. Nodes whose user object is not NodeData are skipped.
        ExplorerNode root = (ExplorerNode) getModel().getRoot();
        java.util.Enumeration<javax.swing.tree.TreeNode> nodes = root.preorderEnumeration();
        while (nodes.hasMoreElements()) {
            ExplorerNode en = (ExplorerNode) nodes.nextElement();
            if (en.getUserObject() instanceof NodeData
                    && DataUtil.getCollator().compare(((NodeData) en.getUserObject()).getItem().getName(), name) == 0) {
                return en;
            }
        }
        return null;
    }

    protected ExplorerNode findNodeById(String name) {
        // Matches on item names exactly as findNodeByName does.
        return findNodeByName(name);
    }

    /**
     * Returns the child with the given name of the root folder with the given name, or null.
     */
    protected ExplorerNode findNodeByPair(String parentName, String childName) {
        // The parent is found with findRootChild, so it must be a direct child of the root; a null
        // or empty parentName returns null.
        ExplorerNode parent = findRootChild(parentName);
        if (parent == null) {
            return null;
        }
        int cc = parent.getChildCount();
        for (int i = 0; i < cc; i++) {
            ExplorerNode en = (ExplorerNode) parent.getChildAt(i);
            NodeData nd = (NodeData) en.getUserObject();
            // Only the parent's direct children are compared, by item name.
            if (DataUtil.getCollator().compare(nd.getItem().getName(), childName) == 0) {
                return en;
            }
        }
        return null;
    }
}
