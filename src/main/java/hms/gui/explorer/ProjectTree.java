package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;
import hms.model.project.ProjectEntry;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The project explorer tree, with drag-and-drop reordering of basin
 * elements.
 */
class ProjectTree extends JTree implements DragGestureListener,
        DragSourceListener, DropTargetListener {
    private static final Logger LOGGER = Logger.getLogger(ProjectTree.class.getName());

    /** A reference to our owning controller. */
    private ExplorerPanel controller;
    /** A drag and drop helper object. */
    private DragSource dragSource;
    /** A flag telling us if we're currently dragging. */
    private boolean dragging;
    /** Used to track drag from parent. */
    private ProjectListTreeNode dragParent;
    /** A flag telling us the we can drop at this time. */
    private boolean dropAllowed;
    /** A Y coordinate to draw at to show drop position. */
    private int dropLineY;

    /** Our timer for auto-scrolling. */
    private Timer autoScrollTimer;
    /** 0 = scroll up, 1 = scroll down. */
    int scrollDirection;

    /**
     * Constructs the tree view.
     *
     * @param controller a reference to our controller
     */
    ProjectTree(ExplorerPanel controller) {
        super();

        this.controller = controller;

        initDragAndDrop();
    }

    /**
     * Initializes our drag/drop-related members.
     */
    private void initDragAndDrop() {
        dragging = false;
        dragParent = null;
        dropAllowed = false;
        // -1 is the idle value for the drop line. It is only painted while dropAllowed is true.
        dropLineY = -1;
        // make this tree a drag / drop target
        new DropTarget(this, this);
        // prepare us to be a drag source too
        dragSource = new DragSource();
        // The tree both starts and accepts drags, and only the move action is recognised as a drag
        // gesture.
        dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);
    }

    /**
     * Look at things and decide if we can allow a drop.
     *
     * @param dtde The event object from the Java Runtime.
     */
    private void updateDropAction(DropTargetDragEvent dtde) {
        int dropAction = dtde.getDropAction();
        // don't allow drag & drop if the project is read-only
        boolean readOnly = true;
        // With no selected basin, readOnly stays true and every drop is refused.
        BasinModel3 model = controller.getBasinProxy2();
        if (model != null) {
            // The model is acquired only to read the read-only flag, and is released immediately
            // afterwards.
            readOnly = model.acquireModel().getProject().isReadOnly();
            model.release();
        }

        // Only move actions are accepted. Holding a modifier key that turns the gesture into a
        // copy or link rejects the drag.
        if ((dropAction == DnDConstants.ACTION_MOVE) && !readOnly) {
            // Get the tree path under the drop location.
            Point loc = dtde.getLocation();
            TreePath destinationPath = getClosestPathForLocation(loc.x, loc.y);
            // Get the node we're dragging over.
            ProjectListTreeNode dragOver = (ProjectListTreeNode) destinationPath.getLastPathComponent();

            // Only allow drag within the same parent.
            if (dragParent != null && dragParent.equals(dragOver.getParent())) {
                dropAllowed = true;
                dtde.acceptDrag(dropAction);
            } else {
                dropAllowed = false;
                dtde.rejectDrag();
            }
        } else {
            dropAllowed = false;
            dtde.rejectDrag();
        }
    }

    /**
     * Cancels any cell editing when the escape key is pressed.
     */
    @Override
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        // if the escape key ...
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            // ... halt any in-progress editing operation ...
            ((DefaultTreeCellEditor) getCellEditor()).cancelCellEditing();
        }

        return super.processKeyBinding(ks, e, condition, pressed);
    }

    /**
     * Prohibit the use of our cell editor if we're dragging.
     */
    @Override
    public void startEditingAtPath(TreePath path) {
        // Without this guard, the click-and-hold of a drag gesture could open the cell editor on
        // the dragged row.
        if (!dragging) {
            super.startEditingAtPath(path);
        }
    }

    //-------------------------------------------------------------------------
    // Implement the DragGestureListener interface
    //-------------------------------------------------------------------------

    @Override
    public void dragGestureRecognized(DragGestureEvent e) {
        TreePath[] selectedPaths = getSelectionPaths();
        // getSelectionPaths returns null when nothing is selected, so both null and empty
        // selections are covered.
        if (selectedPaths == null || selectedPaths.length < 1) {
            return;
        }

        ProjectListTreeNode[] selectedNodes;

        // Only a single selection is supported.
        if (selectedPaths.length == 1) {
            // Get the selected node and its element type.
            ProjectListTreeNode currentNode = (ProjectListTreeNode) selectedPaths[0].getLastPathComponent();
            NodeData nd = (NodeData) currentNode.getUserObject();
            NodeType type = nd.getNodeType();
            // Only basin element nodes can be dragged. Folders and data nodes are excluded,
            // because the drop reorders the basin's element order.
            if (!(type.equals(NodeType.SUBBASIN)
                    || type.equals(NodeType.REACH)
                    || type.equals(NodeType.RESERVOIR)
                    || type.equals(NodeType.DIVERSION)
                    || type.equals(NodeType.SOURCE)
                    || type.equals(NodeType.JUNCTION)
                    || type.equals(NodeType.SINK))) {
                return;
            }
            selectedNodes = new ProjectListTreeNode[1];
            selectedNodes[0] = currentNode;
        } else {
            // A multi-node selection starts no drag at all.
            return;
        }

        // Create a Transferable object to give to the DragSource
        Transferable transferable = new ConduitType(selectedNodes);

        // This just sets the value for our repaint().
        dragging = true;
        // The parent is recorded before the drag starts so that updateDropAction can restrict
        // drops to siblings.
        dragParent = (ProjectListTreeNode) selectedNodes[0].getParent();

        // Start a drag with this class as the listener.
        dragSource.startDrag(e, DragSource.DefaultMoveDrop, transferable, this);
    }

    //-------------------------------------------------------------------------
    // Implement the DragSourceListener interface
    //-------------------------------------------------------------------------

    @Override
    public void dragDropEnd(DragSourceDropEvent dsde) {
        // All drag state is reset here whether the drop succeeded or not, and dropLineY returns to
        // its idle value of -1.
        dragging = false;
        dragParent = null;
        dropAllowed = false;
        dropLineY = -1;
        stopAutoScroll();
        // Turn off our drop-allow indicator.
        repaint();
    }

    @Override
    public void dragEnter(DragSourceDragEvent dsde) {
        dsde.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
        // Re-entering the tree stops the scrolling that dragExit started.
        stopAutoScroll();
    }

    @Override
    public void dragExit(DragSourceEvent dse) {
        dse.getDragSourceContext().setCursor(DragSource.DefaultMoveNoDrop);

        // Check if we're near the top or bottom of the panel
        // and if so request auto-scrolling.
        // Convert this to the component coordinate system.
        Point loc = new Point(dse.getX(), dse.getY());
        // The exit point comes in screen coordinates and is converted to the parent's space,
        // because the thresholds are measured against the parent's height.
        SwingUtilities.convertPointFromScreen(loc, getParent());
        // Points above 50 pixels from the top of the parent scroll up, and points within 10 pixels
        // of its bottom scroll down. Anywhere else starts no scrolling.
        if (loc.y < 50) {
            scrollDirection = 0;
            startAutoScroll();
        } else if (loc.y > getParent().getHeight() - 10) {
            scrollDirection = 1;
            startAutoScroll();
        }
    }

    /**
     * Start auto-scrolling on a new timer.
     */
    public void startAutoScroll() {
        // A new Timer is created on each start. Only the most recent one is held, so
        // stopAutoScroll cancels only that one.
        AutoScrollTask timerTask = new AutoScrollTask(this);
        autoScrollTimer = new Timer();
        // The task runs immediately and then every 200 ms, on the timer's own thread rather than
        // the Swing event thread.
        autoScrollTimer.schedule(timerTask, 0, 200);
    }

    /**
     * Cancel auto-scrolling.
     */
    public void stopAutoScroll() {
        // Before any auto-scroll has started, the timer field is null. The resulting
        // NullPointerException is swallowed so this method can be called at any time.
        try {
            autoScrollTimer.cancel();
        } catch (NullPointerException npe) {
            // We'll get this error when no timer has been started yet,
            // so just eat the error.
            ;
        }
    }

    @Override
    public void dragOver(DragSourceDragEvent dsde) {
        // Bail if we're not allowing the drop.
        if (!dropAllowed) {
            return;
        }

        // Figure out were under the mouse, find the containing tree node
        // and draw our drop indicator at that node.
        int sx = dsde.getX();
        int sy = dsde.getY();
        // Convert component space.
        Point loc = new Point(sx, sy);
        // Drag source events report screen coordinates. They must be converted to this tree's
        // space before being compared with row bounds.
        SwingUtilities.convertPointFromScreen(loc, this);

        // getClosestPathForLocation returns the nearest row even when the pointer is below the
        // last row, so there is always a path while the tree has rows.
        TreePath destinationPath = getClosestPathForLocation(loc.x, loc.y);
        Rectangle pathBounds = getPathBounds(destinationPath);

        // Check to see if we're above or below the halfway point.
        int boundsCenterY = pathBounds.y + (pathBounds.height / 2);
        boolean insertAbove = true;
        if (loc.y <= boundsCenterY) {
            insertAbove = true;
        } else {
            insertAbove = false;
        }

        // Find the y coordinate of the point to draw the drop line.
        if (insertAbove) {
            // The line is drawn at the top edge of the row when inserting above, and at its bottom
            // edge (y + height) when inserting below. For example, a row at y=40 with height 20
            // gives 40 or 60.
            dropLineY = pathBounds.y;
        } else {
            dropLineY = pathBounds.y + pathBounds.height;
        }

        // Redraw to show the drop line.
        repaint();
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);

        // If we are going to allow a drop then draw a line
        // to show where it will go.
        if (dropAllowed) {
            int width = getWidth();
            // The line is inset 5 pixels at each end and is drawn over the rows painted by
            // super.paint.
            g.drawLine(5, dropLineY, width - 5, dropLineY);
        }
    }

    @Override
    public void dropActionChanged(DragSourceDragEvent e) {
        // NOP
    }

    //-------------------------------------------------------------------------
    // Implement the DropTargetListener interface
    //-------------------------------------------------------------------------

    @Override
    public void dragEnter(DropTargetDragEvent dte) {
        updateDropAction(dte);
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
        // NOP
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
        // Essentially, we are setting this over and over again just
        // because it could change at any time with the use of keys
        // to influence it and its needed for the user to drop.
        updateDropAction(dtde);
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
        updateDropAction(dtde);
    }

    @Override
    public void drop(DropTargetDropEvent dtde) {
        int dropAction = dtde.getDropAction();
        Transferable transferable = dtde.getTransferable();

        // Check the operation type and find out if we support
        // that particular data flavor that's being dragged over.
        if ((dropAction != DnDConstants.ACTION_MOVE)
                || !transferable.isDataFlavorSupported(ProjectListTreeNode.getDataFlavor())) {
            dtde.rejectDrop();
            return;
        }

        // Accept the drop to gain access to the data.
        dtde.acceptDrop(dropAction);

        try {
            ProjectListTreeNode[] dropNodes = (ProjectListTreeNode[]) transferable.getTransferData(
                    ProjectListTreeNode.getDataFlavor());

            if (dropNodes.length == 1) {
                String source = ((NodeData) dropNodes[0].getUserObject()).getEntry().getName();

                // Get the drop location and the location's tree node.
                Point loc = dtde.getLocation();
                TreePath destinationPath = getClosestPathForLocation(loc.x, loc.y);
                String destination = ((NodeData) ((ProjectListTreeNode)
                        destinationPath.getLastPathComponent()).getUserObject()).getEntry().getName();

                // Find out if we're dropping above or below the destination node.
                Rectangle pathBounds = getPathBounds(destinationPath);
                // A drop exactly on the centre line counts as above. For example, for a row at
                // y=40 with height 20 the centre is 50, so y=50 inserts before the row and y=51
                // inserts after it.
                int boundsCenterY = pathBounds.y + (pathBounds.height / 2);
                boolean insertAbove = true;
                if (loc.y <= boundsCenterY) {
                    insertAbove = true;
                } else {
                    insertAbove = false;
                }

                // Move the node and update the model.
                String basinName = ((NodeData) dragParent.getUserObject()).getEntry().getName();
                // The model is acquired before the reorder and released right after, so the two
                // calls stay paired. An exception between them skips the release and goes to the
                // catch below.
                BasinModel3 basin = ProjectDataRegistry.getProject().getBasinProxy(basinName);
                BasinModel2 model = basin.acquireModel();
                // source and destination are element names, so the reorder acts on the basin's
                // element order by name. The tree view only reflects the change once it is rebuilt
                // from the model.
                if (insertAbove) {
                    model.getElementRegistry().moveBefore(source, destination);
                } else {
                    model.getElementRegistry().moveAfter(source, destination);
                }
                basin.release();
                basin = null;

            } else if (dropNodes.length > 1) {
                // multiple selection is not supported
                ;
            }
            // A multi-node payload still completes successfully while changing nothing.
            dtde.dropComplete(true);
        } catch (Exception e) {
            // Any failure while reading the data or reordering, including a missing dragParent,
            // is logged and completes the accepted drop as failed.
            LOGGER.log(Level.WARNING, "Failed to reorder basin elements", e);
            dtde.dropComplete(false);
        }
    }

    /**
     * Returns the root folder node with the given name, or null.
     */
    protected ProjectListTreeNode findRootChild(String name) {
        ProjectListTreeNode leaf;
        ProjectTreeModel treeModel = (ProjectTreeModel) getModel();
        ProjectListTreeNode rootNode = (ProjectListTreeNode) treeModel.getRoot();

        leaf = null;
        int count = rootNode.getChildCount();
        for (int i = 0; i < count; ++i) {
            ProjectListTreeNode childNode = (ProjectListTreeNode) rootNode.getChildAt(i);
            NodeData nodeData = (NodeData) childNode.getUserObject();
            // The name comparator decides what counts as the same folder name. Lookups that use it
            // agree with one another, but not with the case-insensitive lookups.
            if (DataUtil.getNameComparator().compare(nodeData.getEntry().getName(), name) == 0) {
                return childNode;
            }
        }

        return leaf;
    }

    /**
     * Returns the node for the specified child of the terrain folder.
     */
    protected ProjectListTreeNode findTerrainChild(String name) {
        String parentName = Messages.getString("PE1_Terrain");
        ProjectListTreeNode leaf;
        // The terrain folder must exist. A null parent throws NullPointerException on
        // getChildCount.
        ProjectListTreeNode parentNode = findRootChild(parentName);

        leaf = null;
        int count = parentNode.getChildCount();
        for (int i = 0; i < count; ++i) {
            ProjectListTreeNode childNode = (ProjectListTreeNode) parentNode.getChildAt(i);
            NodeData nodeData = (NodeData) childNode.getUserObject();
            if (DataUtil.getNameComparator().compare(nodeData.getEntry().getName(), name) == 0) {
                return childNode;
            }
        }

        return leaf;
    }

    /**
     * Returns the node for the specified child of the basin folder.
     */
    protected ProjectListTreeNode findBasinChild(String name) {
        String parentName = Messages.getString("PE1_Basin");
        ProjectListTreeNode leaf;
        // The basin folder must exist here. findNestedChild relies on this lookup when checking a
        // basin name.
        ProjectListTreeNode parentNode = findRootChild(parentName);

        leaf = null;
        int count = parentNode.getChildCount();
        for (int i = 0; i < count; ++i) {
            ProjectListTreeNode childNode = (ProjectListTreeNode) parentNode.getChildAt(i);
            NodeData nodeData = (NodeData) childNode.getUserObject();
            if (DataUtil.getNameComparator().compare(nodeData.getEntry().getName(), name) == 0) {
                return childNode;
            }
        }

        return leaf;
    }

    /**
     * Returns the node for the specified child of the control folder.
     */
    protected ProjectListTreeNode findControlChild(String name) {
        String parentName = Messages.getString("PE1_Control");
        ProjectListTreeNode leaf;
        ProjectListTreeNode parentNode = findRootChild(parentName);

        leaf = null;
        int count = parentNode.getChildCount();
        for (int i = 0; i < count; ++i) {
            ProjectListTreeNode childNode = (ProjectListTreeNode) parentNode.getChildAt(i);
            NodeData nodeData = (NodeData) childNode.getUserObject();
            if (DataUtil.getNameComparator().compare(nodeData.getEntry().getName(), name) == 0) {
                return childNode;
            }
        }

        return leaf;
    }

    /**
     * Returns the named child of the given basin node, or null if the basin
     * node does not exist.
     */
    protected ProjectListTreeNode findNestedChild(String basinName, String name) {
        ProjectListTreeNode leaf;
        ProjectListTreeNode parentNode = findBasinChild(basinName);
        if (parentNode == null) {
            return null;
        }

        leaf = null;
        int count = parentNode.getChildCount();
        for (int i = 0; i < count; ++i) {
            ProjectListTreeNode childNode = (ProjectListTreeNode) parentNode.getChildAt(i);
            NodeData nodeData = (NodeData) childNode.getUserObject();
            if (DataUtil.getNameComparator().compare(nodeData.getEntry().getName(), name) == 0) {
                return childNode;
            }
        }

        return leaf;
    }

    /**
     * Returns the node for the specified child of the meteorologic folder,
     * matching the name case-insensitively.
     */
    protected ProjectListTreeNode findMetChild(String name) {
        String parentName = Messages.getString("PE1_Met");
        ProjectListTreeNode leaf;
        ProjectListTreeNode parentNode = findRootChild(parentName);

        leaf = null;
        int count = parentNode.getChildCount();
        for (int i = 0; i < count; ++i) {
            ProjectListTreeNode childNode = (ProjectListTreeNode) parentNode.getChildAt(i);
            NodeData nodeData = (NodeData) childNode.getUserObject();
            // Meteorologic model names are matched ignoring case, unlike the other folder lookups,
            // which use the shared name comparator.
            if (nodeData.getEntry().getName().equalsIgnoreCase(name)) {
                return childNode;
            }
        }

        return leaf;
    }

    /**
     * Returns the named child of the given meteorologic model node.
     */
    protected ProjectListTreeNode findMetNestedChild(String metName, String name) {
        ProjectListTreeNode leaf;
        // This assumes the meteorologic model exists. A null result from findMetChild would fail
        // on getChildCount.
        ProjectListTreeNode parentNode = findMetChild(metName);

        leaf = null;
        int count = parentNode.getChildCount();
        for (int i = 0; i < count; ++i) {
            ProjectListTreeNode childNode = (ProjectListTreeNode) parentNode.getChildAt(i);
            NodeData nodeData = (NodeData) childNode.getUserObject();
            if (DataUtil.getNameComparator().compare(nodeData.getEntry().getName(), name) == 0) {
                return childNode;
            }
        }

        return leaf;
    }

    /**
     * Returns the named leaf below the temperature-index or energy-budget
     * group of a nested basin child.
     *
     * @return the leaf node or null
     */
    protected ProjectListTreeNode findNestedLeaf(String basinName, String metName, String name) {
        ProjectListTreeNode leaf;
        // Here metName is looked up as a child of the basin node, not under the meteorologic
        // folder.
        ProjectListTreeNode parentNode = findNestedChild(basinName, metName);
        ProjectListTreeNode groupNode = null;

        leaf = null;
        if (parentNode == null) {
            return leaf;
        }

        int count = parentNode.getChildCount();
        for (int i = 0; i < count; ++i) {
            ProjectListTreeNode childNode = (ProjectListTreeNode) parentNode.getChildAt(i);
            NodeData nodeData = (NodeData) childNode.getUserObject();
            // the group is matched by its display name
            if (nodeData.getEntry().getName().compareTo(Messages.getString("TempIndex_Name")) == 0) {
                groupNode = childNode;
                break;
            } else if (nodeData.getEntry().getName().compareTo(Messages.getString("EnergyBudget_Name")) == 0) {
                groupNode = childNode;
                break;
            }
        }

        // Next search and return the leaf node
        if (groupNode == null) {
            return leaf;
        }

        count = groupNode.getChildCount();
        for (int i = 0; i < count; ++i) {
            ProjectListTreeNode childNode = (ProjectListTreeNode) groupNode.getChildAt(i);
            NodeData nodeData = (NodeData) childNode.getUserObject();
            if (DataUtil.getNameComparator().compare(nodeData.getEntry().getName(), name) == 0) {
                leaf = childNode;
                break;
            }
        }

        return leaf;
    }

    /**
     * Returns the node for the specified child of the time-series folder.
     */
    protected ProjectListTreeNode findTimeSeriesChild(String name) {
        String parentName = Messages.getString("PE1_TS");
        // This is the only folder lookup that tolerates a missing parent folder. The sibling
        // lookups require their folder to exist, or getChildCount throws.
        ProjectListTreeNode rootNode = findRootChild(parentName);
        if (rootNode == null) {
            return null;
        }

        ProjectListTreeNode leaf = null;
        int count = rootNode.getChildCount();
        for (int i = 0; i < count; ++i) {
            ProjectListTreeNode childNode = (ProjectListTreeNode) rootNode.getChildAt(i);
            NodeData nodeData = (NodeData) childNode.getUserObject();
            if (DataUtil.getNameComparator().compare(nodeData.getEntry().getName(), name) == 0) {
                leaf = childNode;
                break;
            }
        }

        return leaf;
    }

    /**
     * Returns the node holding nodes of a specific time series gage type.
     */
    protected ProjectListTreeNode findGageFolder(GageType gageType) {
        // A null or unlisted gage type gives null, which findGageChild treats as not found.
        if (gageType == null) {
            return null;
        }

        ProjectListTreeNode leaf = null;
        if (gageType.equals(GageType.PRECIP_GAGE)) {
            leaf = findTimeSeriesChild(Messages.getString("PE1_Precip"));
        } else if (gageType.equals(GageType.FLOW_GAGE)) {
            leaf = findTimeSeriesChild(Messages.getString("PE1_Discharge"));
        } else if (gageType.equals(GageType.TEMPERATURE_GAGE)) {
            leaf = findTimeSeriesChild(Messages.getString("PE1_Temp"));
        } else if (gageType.equals(GageType.RADIATION)) {
            leaf = findTimeSeriesChild(Messages.getString("PE1_Radiation"));
        } else if (gageType.equals(GageType.CROP_COEFFICIENT)) {
            leaf = findTimeSeriesChild(Messages.getString("PE1_Crop"));
        } else if (gageType.equals(GageType.STAGE_GAGE)) {
            leaf = findTimeSeriesChild(Messages.getString("PE1_Stage"));
        } else if (gageType.equals(GageType.SWE_GAGE)) {
            leaf = findTimeSeriesChild(Messages.getString("PE1_Swe"));
        } else if (gageType.equals(GageType.WINDSPEED)) {
            leaf = findTimeSeriesChild(Messages.getString("PE1_Wind"));
        } else if (gageType.equals(GageType.AIR_PRESSURE)) {
            leaf = findTimeSeriesChild(Messages.getString("PE1_AirPressure"));
        } else if (gageType.equals(GageType.HUMIDITY)) {
            leaf = findTimeSeriesChild(Messages.getString("PE1_Humidity"));
        } else if (gageType.equals(GageType.SEDIMENT_LOAD)) {
            leaf = findTimeSeriesChild(Messages.getString("PE1_Sediment"));
        } else if (gageType.equals(GageType.CONCENTRATION)) {
            leaf = findTimeSeriesChild(Messages.getString("PE1_Concentration"));
        } else if (gageType.equals(GageType.ALTITUDE)) {
            leaf = findTimeSeriesChild(Messages.getString("PE1_Altitude"));
        } else if (gageType.equals(GageType.PERCENT)) {
            leaf = findTimeSeriesChild(Messages.getString("PE1_Percent"));
        } else if (gageType.equals(GageType.ET_GAGE)) {
            leaf = findTimeSeriesChild(Messages.getString("PE1_Evapotrans"));
        } else if (gageType.equals(GageType.SUNSHINE_HOURS)) {
            leaf = findTimeSeriesChild(Messages.getString("PE1_Sunshine"));
        }
        return leaf;
    }

    /**
     * Gets the named child below the proper time series gage type node.
     */
    protected ProjectListTreeNode findGageChild(String name, GageType gageType) {
    	ProjectListTreeNode gageNode = findGageFolder(gageType);

        ProjectListTreeNode leaf = null;
        if (gageNode == null) {
            return leaf;
        }

        int count = gageNode.getChildCount();
        for (int i = 0; i < count; ++i) {
        	ProjectListTreeNode childNode = (ProjectListTreeNode) gageNode.getChildAt(i);
            NodeData nodeData = (NodeData) childNode.getUserObject();
            if (DataUtil.getNameComparator().compare(nodeData.getEntry().getName(), name) == 0) {
                return childNode;
            }
        }

        return leaf;
    }

    /**
     * Returns the node for the specified child of the project definition folder.
     */
    protected ProjectListTreeNode findProjectDefinitionChild(String name) {
        String parentName = Messages.getString("PE1_PD");
        ProjectListTreeNode leaf;
        ProjectListTreeNode parentNode = findRootChild(parentName);

        leaf = null;
        int count = parentNode.getChildCount();
        for (int i = 0; i < count; ++i) {
            ProjectListTreeNode childNode = (ProjectListTreeNode) parentNode.getChildAt(i);
            NodeData nodeData = (NodeData) childNode.getUserObject();
            if (DataUtil.getNameComparator().compare(nodeData.getEntry().getName(), name) == 0) {
                return childNode;
            }
        }

        return leaf;
    }

    /**
     * Gets the named child below the proper project definition node.
     */
    protected ProjectListTreeNode findTableChild(String name, PairedDataType T) {
        ProjectListTreeNode table;

        // A table type with no branch, or a missing table folder, leaves table null, and null is
        // returned.
        if (T.equals(PairedDataType.STORAGE_OUTFLOW_TABLE)) {
            table = findProjectDefinitionChild(Messages.getString("PE1_StorDis"));
        } else if (T.equals(PairedDataType.ELEVATION_STORAGE_TABLE)) {
            table = findProjectDefinitionChild(Messages.getString("PE1_ElevStor"));
        } else if (T.equals(PairedDataType.ELEVATION_AREA_TABLE)) {
            table = findProjectDefinitionChild(Messages.getString("PE1_ElevArea"));
        } else if (T.equals(PairedDataType.STAGE_FLOW_TABLE)) {
            table = findProjectDefinitionChild(Messages.getString("PE1_ElevDis"));
        } else if (T.equals(PairedDataType.UHG_TABLE)) {
            table = findProjectDefinitionChild(Messages.getString("PE1_Hydrographs"));
        } else if (T.equals(PairedDataType.PERCENT_TABLE)) {
            table = findProjectDefinitionChild(Messages.getString("PE1_PercentGraph"));
        } else if (T.equals(PairedDataType.DISTANCE_ELEVATION_TABLE)) {
            table = findProjectDefinitionChild(Messages.getString("PE1_Xsect"));
        } else if (T.equals(PairedDataType.INFLOW_LAG_TABLE)) {
            table = findProjectDefinitionChild(Messages.getString("PE1_InflowLag"));
        } else if (T.equals(PairedDataType.OUTFLOW_K_TABLE)) {
            table = findProjectDefinitionChild(Messages.getString("PE1_OutflowK"));
        } else if (T.equals(PairedDataType.INFLOW_DIVERSION_TABLE)) {
            table = findProjectDefinitionChild(Messages.getString("PE1_InfDiv"));
        } else if (T.equals(PairedDataType.ELEVATION_WIDTH_TABLE)) {
            table = findProjectDefinitionChild(Messages.getString("PE1_ElevWidth"));
        } else if (T.equals(PairedDataType.ELEVATION_PERIMETER_TABLE)) {
            table = findProjectDefinitionChild(Messages.getString("PE1_ElevPerimeter"));
        } else if (T.equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
            table = findProjectDefinitionChild(Messages.getString("PE1_DiamPercent"));
        } else if (T.equals(PairedDataType.AREA_REDUCTION_FACTOR)) {
            table = findProjectDefinitionChild(Messages.getString("PE1_AreaReduce"));
        } else if (T.equals(PairedDataType.DURATION_PRECIP)) {
            table = findProjectDefinitionChild(Messages.getString("PE1_DurationPrecip"));
        } else if (T.equals(PairedDataType.ATI_MELTRATE)) {
            table = findProjectDefinitionChild(Messages.getString("PE1_AtiMelt"));
        } else if (T.equals(PairedDataType.ATI_COLDRATE)) {
            table = findProjectDefinitionChild(Messages.getString("PE1_AtiCold"));
        } else if (T.equals(PairedDataType.PERCENT_PATTERN)) {
            table = findProjectDefinitionChild(Messages.getString("PE1_PercentPattn"));
        } else if (T.equals(PairedDataType.PARAMETER_VALUE_PATTERN)) {
            table = findProjectDefinitionChild(Messages.getString("PE1_ParameterPattn"));
        } else if (T.equals(PairedDataType.STORAGE_PATTERN)) {
            table = findProjectDefinitionChild(Messages.getString("PE1_StoragePattern"));
        } else if (T.equals(PairedDataType.ELEVATION_PATTERN)) {
            table = findProjectDefinitionChild(Messages.getString("PE1_ElevationPattern"));
        } else if (T.equals(PairedDataType.DAILY_ELEVATION_PATTERN)) {
            table = findProjectDefinitionChild(Messages.getString("PE1_DailyElevationPattern"));
        } else if (T.equals(PairedDataType.PROBABILITY_DISTRIBUTION)) {
            table = findProjectDefinitionChild(Messages.getString("PE1_Probability"));
        } else if (T.equals(PairedDataType.PARAMETER_VALUE)) {
            table = findProjectDefinitionChild(Messages.getString("PE1_ParameterValue"));
        } else {
            table = null;
        }

        ProjectListTreeNode leaf = null;
        if (table == null) {
            return leaf;
        }
        int count = table.getChildCount();
        for (int i = 0; i < count; ++i) {
            ProjectListTreeNode childNode = (ProjectListTreeNode) table.getChildAt(i);
            NodeData nodeData = (NodeData) childNode.getUserObject();
            // Table names are matched ignoring case rather than through the shared name
            // comparator.
            if (nodeData.getEntry().getName().equalsIgnoreCase(name)) {
                return childNode;
            }
        }

        return leaf;
    }

    /**
     * Returns the node for the specified grid.
     */
    protected ProjectListTreeNode findGridChild(String name) {
        String parentName = Messages.getString("PE1_GRID");
        ProjectListTreeNode leaf;
        ProjectListTreeNode parentNode = findRootChild(parentName);

        leaf = null;
        int count = parentNode.getChildCount();
        for (int i = 0; i < count; ++i) {
            ProjectListTreeNode childNode = (ProjectListTreeNode) parentNode.getChildAt(i);
            NodeData nodeData = (NodeData) childNode.getUserObject();
            if (DataUtil.getNameComparator().compare(nodeData.getEntry().getName(), name) == 0) {
                return childNode;
            }
        }

        return leaf;
    }

    /**
     * Gets the named child below the proper grid node.
     *
     * @param name the grid name
     * @param var variable type
     * @return the grid leaf node describing an existing grid
     */
    protected ProjectListTreeNode findGridVariableChild(String name, DataType var) {
        ProjectListTreeNode gvar = null;

        // An unlisted data type leaves gvar null, and null is returned.
        // A missing grid variable folder does the same.
        if (var.equals(DataType.PRECIPITATION)) {
            gvar = findGridChild(Messages.getString("PE1_Grid_Precip"));
        } else if (var.equals(DataType.TEMPERATURE)) {
            gvar = findGridChild(Messages.getString("PE1_Grid_Temp"));
        } else if (var.equals(DataType.RADIATION)) {
            gvar = findGridChild(Messages.getString("PE1_Grid_Radiation"));
        } else if (var.equals(DataType.CROP_COEFFICIENT)) {
            gvar = findGridChild(Messages.getString("PE1_Grid_Crops"));
        } else if (var.equals(DataType.STORAGE_CAPACITY)) {
            gvar = findGridChild(Messages.getString("PE1_Grid_StorageCapacity"));
        } else if (var.equals(DataType.PERCOLATION_RATE)) {
            gvar = findGridChild(Messages.getString("PE1_Grid_PercRate"));
        } else if (var.equals(DataType.STORAGE_COEFFICIENT)) {
            gvar = findGridChild(Messages.getString("PE1_Grid_StorageCoef"));
        } else if (var.equals(DataType.MOISTURE_DEFICIT)) {
            gvar = findGridChild(Messages.getString("PE1_Grid_MoistureDef"));
        } else if (var.equals(DataType.IMPERVIOUS_AREA)) {
            gvar = findGridChild(Messages.getString("PE1_Grid_Impervious"));
        } else if (var.equals(DataType.SCS_CURVE_NUMBER)) {
            gvar = findGridChild(Messages.getString("PE1_Grid_ScsCurve"));
        } else if (var.equals(DataType.ELEVATION)) {
            gvar = findGridChild(Messages.getString("PE1_Grid_Elev"));
        } else if (var.equals(DataType.COLD_CONTENT)) {
            gvar = findGridChild(Messages.getString("PE1_Grid_Cold"));
        } else if (var.equals(DataType.COLD_CONTENT_ATI)) {
            gvar = findGridChild(Messages.getString("PE1_Grid_ColdAti"));
        } else if (var.equals(DataType.MELT_RATE_ATI)) {
            gvar = findGridChild(Messages.getString("PE1_Grid_MeltAti"));
        } else if (var.equals(DataType.LIQUID_WATER_CONTENT)) {
            gvar = findGridChild(Messages.getString("PE1_Grid_LiquidWater"));
        } else if (var.equals(DataType.SNOW_WATER_EQUIVALENT)) {
            gvar = findGridChild(Messages.getString("PE1_Grid_SnowWater"));
        } else if (var.equals(DataType.WATER_CONTENT)) {
            gvar = findGridChild(Messages.getString("PE1_Grid_WaterContent"));
        } else if (var.equals(DataType.WATER_POTENTIAL)) {
            gvar = findGridChild(Messages.getString("PE1_Grid_WaterPotential"));
        } else if (var.equals(DataType.AIR_PRESSURE)) {
            gvar = findGridChild(Messages.getString("PE1_Grid_AirPressure"));
        } else if (var.equals(DataType.HUMIDITY)) {
            gvar = findGridChild(Messages.getString("PE1_Grid_Humidity"));
        } else if (var.equals(DataType.WIND_SPEED)) {
            gvar = findGridChild(Messages.getString("PE1_Grid_Windspeed"));
        } else if (var.equals(DataType.ENERGY)) {
            gvar = findGridChild(Messages.getString("PE1_Grid_Energy"));
        } else if (var.equals(DataType.ALBEDO)) {
            gvar = findGridChild(Messages.getString("PE1_Grid_Albedo"));
        } else if (var.equals(DataType.SNOW_DEPTH)) {
            gvar = findGridChild(Messages.getString("PE1_Grid_SnowDepth"));
        } else if (var.equals(DataType.FLOW_LENGTH)) {
            gvar = findGridChild(Messages.getString("PE1_Grid_FlowLength"));
        } else if (var.equals(DataType.SLOPE)) {
            gvar = findGridChild(Messages.getString("PE1_Grid_Slope"));
        } else if (var.equals(DataType.ASPECT)) {
            gvar = findGridChild(Messages.getString("PE1_Grid_Aspect"));
        } else if (var.equals(DataType.PRECIPITATION_FREQUENCY)) {
            gvar = findGridChild(Messages.getString("PE1_Grid_PrecipFreq"));
        } else if (var.equals(DataType.PRECIPITATION_NORMAL)) {
            gvar = findGridChild(Messages.getString("PE1_Grid_PrecipNorm"));
        } else if (var.equals(DataType.PRECIPITATION_STORM_DURATION)) {
            gvar = findGridChild(Messages.getString("PE1_Grid_PrecipDuration"));
        } else if (var.equals(DataType.PRECIPITATION_STORM_TIME_TO_PEAK)) {
            gvar = findGridChild(Messages.getString("PE1_Grid_PrecipTimeToPeak"));
        } else if (var.equals(DataType.ROUGHNESS)) {
            gvar = findGridChild(Messages.getString("PE1_Grid_Roughness"));
        }

        ProjectListTreeNode leaf = null;
        if (gvar == null) {
            return leaf;
        }
        int count = gvar.getChildCount();
        for (int i = 0; i < count; ++i) {
            ProjectListTreeNode childNode = (ProjectListTreeNode) gvar.getChildAt(i);
            NodeData nodeData = (NodeData) childNode.getUserObject();
            // Grid names are matched ignoring case.
            if (nodeData.getEntry().getName().equalsIgnoreCase(name)) {
                return childNode;
            }
        }

        return leaf;
    }

    // -------------------------------------------------------------------------
    // Child folder nodes
    // -------------------------------------------------------------------------
    /**
     * Returns the child index of a root folder node.
     */
    protected int indexOfRootFolder(String name) {
        // The root folders follow a fixed order: basin, meteorologic, control, time-series,
        // project definition, grid, terrain. Each folder goes one past the nearest earlier folder
        // that exists, or at 0 if none exists. An unlisted name returns -1.
        int index = -1;

        ProjectTreeModel treeModel = (ProjectTreeModel) getModel();
        ProjectListTreeNode rootNode = (ProjectListTreeNode) treeModel.getRoot();

        // Names here are matched with exact compareTo, while findRootChild matches with the shared
        // name comparator. The name passed in must equal the message string exactly.
        if (name.compareTo(Messages.getString("PE1_Basin")) == 0) {
            index = 0;
        } else if (name.compareTo(Messages.getString("PE1_Met")) == 0) {
            ProjectListTreeNode child = findRootChild(Messages.getString("PE1_Basin"));
            if (child == null) {
                index = 0;
            } else {
                // One past the basin folder's position. For example, with the basin folder at
                // index 0, the meteorologic folder goes to 1.
                index = rootNode.getIndex(child) + 1;
            }
        } else if (name.compareTo(Messages.getString("PE1_Control")) == 0) {
            ProjectListTreeNode child1 = findRootChild(Messages.getString("PE1_Met"));
            if (child1 == null) {
                ProjectListTreeNode child2 = findRootChild(Messages.getString("PE1_Basin"));
                if (child2 == null) {
                    index = 0;
                } else {
                    index = rootNode.getIndex(child2) + 1;
                }
            } else {
                index = rootNode.getIndex(child1) + 1;
            }
        } else if (name.compareTo(Messages.getString("PE1_TS")) == 0) {
            ProjectListTreeNode child1 = findRootChild(Messages.getString("PE1_Control"));
            if (child1 == null) {
                ProjectListTreeNode child2 = findRootChild(Messages.getString("PE1_Met"));
                if (child2 == null) {
                    ProjectListTreeNode child3 = findRootChild(Messages.getString("PE1_Basin"));
                    if (child3 == null) {
                        index = 0;
                    } else {
                        index = rootNode.getIndex(child3) + 1;
                    }
                } else {
                    index = rootNode.getIndex(child2) + 1;
                }
            } else {
                index = rootNode.getIndex(child1) + 1;
            }
        } else if (name.compareTo(Messages.getString("PE1_PD")) == 0) {
            ProjectListTreeNode child1 = findRootChild(Messages.getString("PE1_TS"));
            if (child1 == null) {
                ProjectListTreeNode child2 = findRootChild(Messages.getString("PE1_Control"));
                if (child2 == null) {
                    ProjectListTreeNode child3 = findRootChild(Messages.getString("PE1_Met"));
                    if (child3 == null) {
                        ProjectListTreeNode child4 = findRootChild(Messages.getString("PE1_Basin"));
                        if (child4 == null) {
                            index = 0;
                        } else {
                            index = rootNode.getIndex(child4) + 1;
                        }
                    } else {
                        index = rootNode.getIndex(child3) + 1;
                    }
                } else {
                    index = rootNode.getIndex(child2) + 1;
                }
            } else {
                index = rootNode.getIndex(child1) + 1;
            }
        } else if (name.compareTo(Messages.getString("PE1_GRID")) == 0) {
            ProjectListTreeNode child1 = findRootChild(Messages.getString("PE1_PD"));
            if (child1 == null) {
                ProjectListTreeNode child2 = findRootChild(Messages.getString("PE1_TS"));
                if (child2 == null) {
                    ProjectListTreeNode child3 = findRootChild(Messages.getString("PE1_Control"));
                    if (child3 == null) {
                        ProjectListTreeNode child4 = findRootChild(Messages.getString("PE1_Met"));
                        if (child4 == null) {
                            ProjectListTreeNode child5 = findRootChild(Messages.getString("PE1_Basin"));
                            if (child5 == null) {
                                index = 0;
                            } else {
                                index = rootNode.getIndex(child5) + 1;
                            }
                        } else {
                            index = rootNode.getIndex(child4) + 1;
                        }
                    } else {
                        index = rootNode.getIndex(child3) + 1;
                    }
                } else {
                    index = rootNode.getIndex(child2) + 1;
                }
            } else {
                // Only the closest existing predecessor matters. If the project definition folder
                // sits at index 3, the grid folder goes to 4, even when earlier folders are
                // missing.
                index = rootNode.getIndex(child1) + 1;
            }
        } else if (name.compareTo(Messages.getString("PE1_Terrain")) == 0) {
            ProjectListTreeNode child1 = findRootChild(Messages.getString("PE1_GRID"));
            if (child1 == null) {
                ProjectListTreeNode child2 = findRootChild(Messages.getString("PE1_PD"));
                if (child2 == null) {
                    ProjectListTreeNode child3 = findRootChild(Messages.getString("PE1_TS"));
                    if (child3 == null) {
                        ProjectListTreeNode child4 = findRootChild(Messages.getString("PE1_Control"));
                        if (child4 == null) {
                            ProjectListTreeNode child5 = findRootChild(Messages.getString("PE1_Met"));
                            if (child5 == null) {
                                ProjectListTreeNode child6 = findRootChild(Messages.getString("PE1_Basin"));
                                if (child6 == null) {
                                    index = 0;
                                } else {
                                    index = rootNode.getIndex(child6) + 1;
                                }
                            } else {
                                index = rootNode.getIndex(child5) + 1;
                            }
                        } else {
                            index = rootNode.getIndex(child4) + 1;
                        }
                    } else {
                        index = rootNode.getIndex(child3) + 1;
                    }
                } else {
                    index = rootNode.getIndex(child2) + 1;
                }
            } else {
                index = rootNode.getIndex(child1) + 1;
            }
        }

        return index;
    }

    /**
     * Dynamically folders are only created when content is added. This
     * is a helper method to count the number of new gage folders that
     * will be added to the 'Time-series' folder and help us figure out
     * where to add the next one.
     */
    protected int countGageFoldersBefore(String gageName) {
        // This list, not the branch order in findGageFolder, decides where a new gage folder is
        // placed among its siblings.
        List<String> tsgageNames = new ArrayList<>();
        tsgageNames.add(Messages.getString("PE1_Precip"));
        tsgageNames.add(Messages.getString("PE1_Discharge"));
        tsgageNames.add(Messages.getString("PE1_Stage"));
        tsgageNames.add(Messages.getString("PE1_Temp"));
        tsgageNames.add(Messages.getString("PE1_Radiation"));
        tsgageNames.add(Messages.getString("PE1_Wind"));
        tsgageNames.add(Messages.getString("PE1_AirPressure"));
        tsgageNames.add(Messages.getString("PE1_Humidity"));
        tsgageNames.add(Messages.getString("PE1_Altitude"));
        tsgageNames.add(Messages.getString("PE1_Crop"));
        tsgageNames.add(Messages.getString("PE1_Swe"));
        tsgageNames.add(Messages.getString("PE1_Sediment"));
        tsgageNames.add(Messages.getString("PE1_Concentration"));
        tsgageNames.add(Messages.getString("PE1_Percent"));
        tsgageNames.add(Messages.getString("PE1_Evapotrans"));
        tsgageNames.add(Messages.getString("PE1_Sunshine"));

        // Loop over the list up to, but not including the gage name
        // we're looking for and count the number of gage folder nodes
        // that already exist in the tree.
        return (int) tsgageNames.subList(0, tsgageNames.indexOf(gageName))
                .stream()
                .filter(name -> findTimeSeriesChild(name) != null)
                .count();
    }

    /**
     * Dynamically folders are only created when content is added. This
     * is a helper method to count the number of new project definition
     * folders that will be added to the 'Project Definition' folder and
     * help us figure out where to add the next one.
     */
    protected int countProjectDefinitionsBefore(String name) {
        // The order of this list fixes the display order of the folders under the project
        // definition folder. Reordering it moves newly inserted folders relative to existing ones.
        List<String> tsgageNames = new ArrayList<>();
        tsgageNames.add(Messages.getString("PE1_StorDis"));
        tsgageNames.add(Messages.getString("PE1_ElevStor"));
        tsgageNames.add(Messages.getString("PE1_ElevArea"));
        tsgageNames.add(Messages.getString("PE1_ElevDis"));
        tsgageNames.add(Messages.getString("PE1_Hydrographs"));
        tsgageNames.add(Messages.getString("PE1_PercentGraph"));
        tsgageNames.add(Messages.getString("PE1_Xsect"));
        tsgageNames.add(Messages.getString("PE1_InflowLag"));
        tsgageNames.add(Messages.getString("PE1_OutflowK"));
        tsgageNames.add(Messages.getString("PE1_InfDiv"));
        tsgageNames.add(Messages.getString("PE1_ElevWidth"));
        tsgageNames.add(Messages.getString("PE1_ElevPerimeter"));
        tsgageNames.add(Messages.getString("PE1_DiamPercent"));
        tsgageNames.add(Messages.getString("PE1_AreaReduce"));
        tsgageNames.add(Messages.getString("PE1_DurationPrecip"));
        tsgageNames.add(Messages.getString("PE1_AtiMelt"));
        tsgageNames.add(Messages.getString("PE1_AtiCold"));
        tsgageNames.add(Messages.getString("PE1_PercentPattn"));
        tsgageNames.add(Messages.getString("PE1_ParameterPattn"));
        tsgageNames.add(Messages.getString("PE1_StoragePattern"));
        tsgageNames.add(Messages.getString("PE1_ElevationPattern"));
        tsgageNames.add(Messages.getString("PE1_DailyElevationPattern"));
        tsgageNames.add(Messages.getString("PE1_Probability"));
        tsgageNames.add(Messages.getString("PE1_ParameterValue"));

        // Loop over the list up to, but not including the name
        // we're looking for and count the number of folder nodes
        // that already exist in the tree.
        return (int) tsgageNames.subList(0, tsgageNames.indexOf(name))
                .stream()
                .filter(n -> findProjectDefinitionChild(n) != null)
                .count();
    }

    /**
     * Dynamically folders are only created when content is added. This
     * is a helper method to count the number of new grid variable folders
     * that will be added to the 'Grids' folder and help us figure out
     * where to add the next one.
     */
    protected int countGridFoldersBefore(String name) {
        // The order of this list sets where a new grid variable folder is placed among existing
        // ones, independent of the branch order in findGridVariableChild.
        List<String> cgridNames = new ArrayList<>();
        cgridNames.add(Messages.getString("PE1_Grid_Precip"));
        cgridNames.add(Messages.getString("PE1_Grid_Temp"));
        cgridNames.add(Messages.getString("PE1_Grid_Radiation"));
        cgridNames.add(Messages.getString("PE1_Grid_Crops"));
        cgridNames.add(Messages.getString("PE1_Grid_StorageCapacity"));
        cgridNames.add(Messages.getString("PE1_Grid_PercRate"));
        cgridNames.add(Messages.getString("PE1_Grid_StorageCoef"));
        cgridNames.add(Messages.getString("PE1_Grid_MoistureDef"));
        cgridNames.add(Messages.getString("PE1_Grid_Impervious"));
        cgridNames.add(Messages.getString("PE1_Grid_ScsCurve"));
        cgridNames.add(Messages.getString("PE1_Grid_Elev"));
        cgridNames.add(Messages.getString("PE1_Grid_Cold"));
        cgridNames.add(Messages.getString("PE1_Grid_ColdAti"));
        cgridNames.add(Messages.getString("PE1_Grid_MeltAti"));
        cgridNames.add(Messages.getString("PE1_Grid_LiquidWater"));
        cgridNames.add(Messages.getString("PE1_Grid_SnowWater"));
        cgridNames.add(Messages.getString("PE1_Grid_WaterContent"));
        cgridNames.add(Messages.getString("PE1_Grid_WaterPotential"));
        cgridNames.add(Messages.getString("PE1_Grid_AirPressure"));
        cgridNames.add(Messages.getString("PE1_Grid_Humidity"));
        cgridNames.add(Messages.getString("PE1_Grid_Windspeed"));
        cgridNames.add(Messages.getString("PE1_Grid_Energy"));
        cgridNames.add(Messages.getString("PE1_Grid_Albedo"));
        cgridNames.add(Messages.getString("PE1_Grid_SnowDepth"));
        cgridNames.add(Messages.getString("PE1_Grid_FlowLength"));
        cgridNames.add(Messages.getString("PE1_Grid_Slope"));
        cgridNames.add(Messages.getString("PE1_Grid_Aspect"));
        cgridNames.add(Messages.getString("PE1_Grid_PrecipFreq"));
        cgridNames.add(Messages.getString("PE1_Grid_PrecipNorm"));
        cgridNames.add(Messages.getString("PE1_Grid_Roughness"));
        cgridNames.add(Messages.getString("PE1_Grid_PrecipDuration"));
        cgridNames.add(Messages.getString("PE1_Grid_PrecipTimeToPeak"));

        // Loop over the list up to, but not including the grid variable name
        // we're looking for and count the number of grid variable nodes
        // that already exist in the grid folder tree node.
        return (int) cgridNames.subList(0, cgridNames.indexOf(name))
                .stream()
                .filter(gridName -> findGridChild(gridName) != null)
                .count();
    }

    // -------------------------------------------------------------------------
    // Generic controller node utility methods
    // -------------------------------------------------------------------------
    /**
     * Helper method to quickly create a new project tree node with just the
     * label we want to give that node as well as the data node type.
     */
    public static ProjectListTreeNode createNode(String name, NodeType nodeType) {
        // The entry carries only a name, so the resulting node is suitable for folders and labels,
        // not for data that needs a full entry.
        ProjectEntry node = new ProjectEntry();
        node.setName(name);
        NodeData nodeData = new NodeData(nodeType, node);
        ProjectListTreeNode treeNode = new ProjectListTreeNode(nodeData);
        return treeNode;
    }

    /**
     * Returns the current model as a ProjectTreeModel object, or null.
     */
    public ProjectTreeModel getProjectModel() {
        // A model of any other type, or no model at all, yields null instead of a
        // ClassCastException.
        return Optional.ofNullable(getModel())
                .filter(ProjectTreeModel.class::isInstance)
                .map(ProjectTreeModel.class::cast)
                .orElse(null);
    }

    /**
     * Returns the root node of the current project tree, if any.
     */
    public ProjectListTreeNode getRootNode() {
        return Optional.ofNullable(getProjectModel())
                .map(DefaultTreeModel::getRoot)
                .filter(ProjectListTreeNode.class::isInstance)
                .map(ProjectListTreeNode.class::cast)
                .orElse(null);
    }

    /**
     * Insert the node at the index into the tree model and automatically
     * handle updating views so inserted nodes are shown.
     *
     * @param what  the node to add as a leaf or folder
     * @param where the parent node to add 'what' into
     * @param index the index to use as insertion point
     */
    public void insertNode(ProjectListTreeNode what, ProjectListTreeNode where, int index) {
        ProjectTreeModel model = getProjectModel();
        // A missing model, node or parent only logs a warning. The node is then left unattached.
        if (model == null || what == null || where == null) {
            LOGGER.warning(() -> "Failed to insert node");
            return;
        }
        // Inserting through the tree model fires the insert event, so the view shows the new node
        // without a manual reload.
        model.insertNodeInto(what, where, index);
    }

    /**
     * Automatically handles inserting the node into the model at the correct
     * index in order to sort the item.
     *
     * @param what  the node to add as a leaf or folder
     * @param where the parent node to add 'what' into
     */
    public void addNodeSorted(ProjectListTreeNode what, ProjectListTreeNode where) {
        insertNode(what, where, findSortedInsertIndex(where, what));
    }

    /**
     * Handles sorting the nested child list so the newChild is placed at the
     * correct point in order to be properly sorted in the tree view.
     * <p>
     * Any duplicate node (same name) returns the insert point of the duplicate
     * node. This is to give the application some recourse if a duplicate has
     * gotten into the model.
     *
     * @param parent   the parent node to hold newChild
     * @param newChild the new chiild
     * @return the sorted insertion index
     */
    public static int findSortedInsertIndex(ProjectListTreeNode parent, ProjectListTreeNode newChild) {
        // The names are taken in the parent's current child order, not re-sorted, so this index is
        // only meaningful for a parent whose children are already sorted.
        List<String> names = parent.getChildNodes().stream()
                .map(ProjectListTreeNode::getName)
                .toList();
        // Binary search only gives a correct index if the parent's children are already in
        // ascending natural String order by name, as nodes added through addNodeSorted keep them.
        // A match returns the existing node's index, so a same-named node lands beside it instead
        // of failing. With no match, the result is -(insertion point) - 1.
        int result = Collections.binarySearch(names, newChild.getName());
        if (result >= 0) {
            LOGGER.info(() -> "Adding duplicate node");
            return result;
        } else {
            // Turns the negative search result into the insertion point. For example, with
            // children [A, C] and new child B, the search returns -2 and this yields 1, which
            // places B between A and C.
            return -result - 1;
        }
    }

    /**
     * Attempts to return a table node ready to have the newly added table
     * inserted as a model.
     * <p>
     * The table node will be a new node if it didn't already exist. If there
     * were other models already inserted then they will be preserved.
     *
     * @param table the table type of the new table
     * @return the table node ready for updating
     */
    public ProjectListTreeNode getTableNode(PairedDataType table) {
        // get the folder for future parenting
        ProjectListTreeNode parentNode = getProjectDefinitionFolder();
        // if any nested node already present it will have same name
        String nodeName = tableNameMap().get(table);
        // An existing folder for this table type is reused, so the tables already inside it are
        // kept.
        ProjectListTreeNode foundNode = parentNode.findChild(nodeName);
        if (foundNode != null) {
            return foundNode;
        }
        // otherwise create the child node
        ProjectListTreeNode newChild = createNode(nodeName, PairedDataType.toParameterType(table));
        // get the tree view insertion index
        int index = countProjectDefinitionsBefore(nodeName);
        insertNode(newChild, parentNode, index);
        return newChild;
    }

    private ProjectListTreeNode getProjectDefinitionFolder() {
        ProjectListTreeNode parentNode = getRootNode();
        String pdname = Messages.getString("PE1_PD");
        // A missing root gives null here and leads to creating the folder, instead of throwing.
        ProjectListTreeNode foundNode = Optional.ofNullable(parentNode)
                .map(n -> n.findChild(pdname))
                .orElse(null);
        if (foundNode != null) {
            return foundNode;
        }
        // The project definition folder is created only when first needed. It is placed by
        // indexOfRootFolder so the fixed root-folder order is kept.
        ProjectListTreeNode pdTableNode = createNode(pdname, NodeType.UNDEFINED);
        // If no tree model or root is present, insertNode only logs a warning, and the new folder
        // is returned without being attached to the tree.
        insertNode(pdTableNode, getRootNode(), indexOfRootFolder(pdname));
        return pdTableNode;
    }

    private static Map<PairedDataType, String> tableNameMap() {
        // LinkedHashMap keeps insertion order, but only lookups by key use this map, so the order
        // of entries does not affect behaviour.
        Map<PairedDataType, String> tableNameMap = new LinkedHashMap<>();

        tableNameMap.put(PairedDataType.STORAGE_OUTFLOW_TABLE, Messages.getString("PE1_StorDis"));
        tableNameMap.put(PairedDataType.ELEVATION_STORAGE_TABLE, Messages.getString("PE1_ElevStor"));
        tableNameMap.put(PairedDataType.ELEVATION_AREA_TABLE, Messages.getString("PE1_ElevArea"));
        tableNameMap.put(PairedDataType.STAGE_FLOW_TABLE, Messages.getString("PE1_ElevDis"));
        tableNameMap.put(PairedDataType.UHG_TABLE, Messages.getString("PE1_Hydrographs"));
        tableNameMap.put(PairedDataType.PERCENT_TABLE, Messages.getString("PE1_PercentGraph"));
        tableNameMap.put(PairedDataType.DISTANCE_ELEVATION_TABLE, Messages.getString("PE1_Xsect"));
        tableNameMap.put(PairedDataType.INFLOW_LAG_TABLE, Messages.getString("PE1_InflowLag"));
        tableNameMap.put(PairedDataType.OUTFLOW_K_TABLE, Messages.getString("PE1_OutflowK"));
        tableNameMap.put(PairedDataType.INFLOW_DIVERSION_TABLE, Messages.getString("PE1_InfDiv"));
        tableNameMap.put(PairedDataType.ELEVATION_WIDTH_TABLE, Messages.getString("PE1_ElevWidth"));
        tableNameMap.put(PairedDataType.ELEVATION_PERIMETER_TABLE, Messages.getString("PE1_ElevPerimeter"));
        tableNameMap.put(PairedDataType.DIAMETER_PERCENT_TABLE, Messages.getString("PE1_DiamPercent"));
        tableNameMap.put(PairedDataType.AREA_REDUCTION_FACTOR, Messages.getString("PE1_AreaReduce"));
        tableNameMap.put(PairedDataType.DURATION_PRECIP, Messages.getString("PE1_DurationPrecip"));
        tableNameMap.put(PairedDataType.ATI_MELTRATE, Messages.getString("PE1_AtiMelt"));
        tableNameMap.put(PairedDataType.ATI_COLDRATE, Messages.getString("PE1_AtiCold"));
        tableNameMap.put(PairedDataType.PERCENT_PATTERN, Messages.getString("PE1_PercentPattn"));
        tableNameMap.put(PairedDataType.STORAGE_PATTERN, Messages.getString("PE1_StoragePattern"));
        tableNameMap.put(PairedDataType.ELEVATION_PATTERN, Messages.getString("PE1_ElevationPattern"));
        tableNameMap.put(PairedDataType.DAILY_ELEVATION_PATTERN, Messages.getString("PE1_DailyElevationPattern"));
        tableNameMap.put(PairedDataType.PARAMETER_VALUE_PATTERN, Messages.getString("PE1_ParameterPattn"));
        tableNameMap.put(PairedDataType.PROBABILITY_DISTRIBUTION, Messages.getString("PE1_Probability"));
        tableNameMap.put(PairedDataType.PARAMETER_VALUE, Messages.getString("PE1_ParameterValue"));

        return tableNameMap;
    }

    // Other names callers use for the lookups above.
    protected ProjectListTreeNode findChild(String name) {
        return findRootChild(name);
    }

    protected ProjectListTreeNode findNode(String name) {
        return findNodeByName(name);
    }

    protected ProjectListTreeNode findGridSection(String name) {
        return findGridChild(name);
    }

    protected ProjectListTreeNode findGridNode(String name) {
        return findGridChild(name);
    }

    protected ProjectListTreeNode findGridNode(String name, DataType var) {
        return findGridVariableChild(name, var);
    }

    protected ProjectListTreeNode findPairedDataSection(String name) {
        return findProjectDefinitionChild(name);
    }

    /**
     * Returns the first node, in preorder from the root, whose entry has the given name, or null.
     */
    protected ProjectListTreeNode findNodeByName(String name) {
        ProjectListTreeNode rootNode = (ProjectListTreeNode) getModel().getRoot();
        java.util.Enumeration<javax.swing.tree.TreeNode> nodes = rootNode.preorderEnumeration();
        while (nodes.hasMoreElements()) {
            ProjectListTreeNode node = (ProjectListTreeNode) nodes.nextElement();
            if (node.getUserObject() instanceof NodeData
                    && DataUtil.getNameComparator().compare(((NodeData) node.getUserObject()).getEntry().getName(), name) == 0) {
                return node;
            }
        }
        return null;
    }

    // Other names callers use for the lookups above.
    protected ProjectListTreeNode findGroupNode(String name) {
        return findRootChild(name);
    }

    protected ProjectListTreeNode findBasinNode(String name) {
        return findBasinChild(name);
    }

    protected ProjectListTreeNode findPairedDataNode(String name, PairedDataType type) {
        return findTableChild(name, type);
    }

    protected int indexUnderRoot(String name) {
        return indexOfRootFolder(name);
    }

    protected int indexForName(String name) {
        return indexOfRootFolder(name);
    }

    protected int rootIndexOf(String name) {
        return indexOfRootFolder(name);
    }

    protected int indexUnderGrids(String name) {
        return countGridFoldersBefore(name);
    }

    protected int gageIndexOf(String name) {
        return countGageFoldersBefore(name);
    }

    protected ProjectListTreeNode findGageNode(String name, GageType gageType) {
        return findGageChild(name, gageType);
    }

    protected ProjectListTreeNode findNode(GageType gageType) {
        return findGageFolder(gageType);
    }
}
