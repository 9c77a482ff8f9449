/*
 * Replaces the node for one time window under a gage in the project tree after that window
 * changes. The run method gets the tree, model, gage node and explorer panel through static
 * helpers that return null, false or 0 when something is absent, and it stops if any piece is
 * missing or the entry has no series. It marks the panel busy, removes the child whose start and
 * end equal the old window, builds a node for the new window, and inserts it in start-then-end
 * order. If the removed node was selected, the new one is selected and the tab index read before
 * the change is restored.
 */
package hms.gui.explorer;

import hms.NodeData;
import hms.NodeType;
import hms.model.data.gage.DataEntry;
import hms.model.data.variant.TimeWindow;
import hms.model.project.ProjectEntry;

import java.util.Comparator;
import java.util.Optional;

import javax.swing.JTabbedPane;
import javax.swing.tree.TreePath;

/**
 * Refresher for a gage's time window node after the time window changes.
 */
public class TimeWindowNodeRefresher extends ExplorerTask {

    /** Time windows in order of start, then end. */
    private static final Comparator<TimeWindow> WINDOW_ORDER =
        Comparator.comparing(TimeWindow::getStart).thenComparing(TimeWindow::getEnd);
    
    /**
     * The source gives the gage name and type used to find the gage node, and its hasSeries result
     * gates the whole run.
     */
    private final DataEntry source;
    private final TimeWindow oldRef;
    private final TimeWindow newRef;
    
    /**
     * Create time window node refresher with the specified gage entry and
     * old and new time window references.
     * 
     * @param source Source gage entry
     * @param oldRef Old time window
     * @param newRef New time window
     */
    public TimeWindowNodeRefresher(DataEntry source,
        TimeWindow oldRef, TimeWindow newRef) {
        
        this.source = source;
        this.oldRef = oldRef;
        this.newRef = newRef;
    }
    
    /**
     * Returns null when there is no project tree, which the guard in run then catches.
     */
    static private ProjectTreeModel getTreeModel() {
        return Optional.ofNullable
            (getProjectTree()).map(ProjectTree::getProjectModel).orElse(null);
    }
    
    /**
     * Looks up the gage node by the entry's name and gage type, or returns null when there is no
     * tree.
     */
    static private ProjectListTreeNode findNode(final DataEntry entry) {
        return Optional.ofNullable
            (getProjectTree()).map(t ->
            t.findGageChild(
            entry.getName(), entry.getGageType())).orElse(null);
    }

    /**
     * The Optional chain stops at the first null, so a missing model or a null path from the model
     * gives null instead of a TreePath.
     */
    static private TreePath findPath(final ProjectListTreeNode node) {
        final ProjectTreeModel model = getTreeModel();

        return Optional.ofNullable
            (model).map(m -> m.getPathToRoot(node)).map(TreePath::new).orElse(null);
    }
    
    /**
     * Matches a child by start and end equality with the old window; returns null if none match,
     * and assumes every child holds a TimeWindow.
     */
    static private ProjectListTreeNode findChildNode(
        final ProjectListTreeNode node, final TimeWindow omitted) {

        // Matching uses isEqual on start and end, so a child matches by its time values even when
        // it holds a different object than oldRef.
        for (int i = 0; i < node.getChildCount(); i++) {
            final ProjectListTreeNode child = (ProjectListTreeNode) node.getChildAt(i);
            final NodeData data = (NodeData) child.getUserObject();
            final TimeWindow key = (TimeWindow) data.getEntry().getValue();
            final boolean matchStart = key.getStart().isEqual(omitted.getStart());
            final boolean matchEnd = key.getEnd().isEqual(omitted.getEnd());
            
            if (matchStart && matchEnd) {
                return child;
            }
        }
        
        return null;
    }
    
    static private boolean isSelected(final TreePath path) {
        return Optional.ofNullable(getProjectTree()).map(t -> t.isPathSelected(path)).orElse(false);
    }
    
    /**
     * Falls back to tab 0 when the explorer or its tab pane is absent.
     */
    static private int getSelectedTabIndex() {
        final JTabbedPane tabs = Optional.ofNullable(getExplorer()).map(ExplorerPanel::getTabs).orElse(null);
        
        return Optional.ofNullable(tabs).map(JTabbedPane::getSelectedIndex).orElse(0);
    }
    
    /**
     * The node label is formatted from the window's bounds, and the stored key is a new TimeWindow
     * built from the same start and end.
     */
    static private NodeData createUserObject(final TimeWindow temp) {
        final String name = TimeWindow.formatName(temp.getStart(), temp.getEnd());
        final TimeWindow key = TimeWindow.of(temp.getStart(), temp.getEnd());
        final ProjectEntry entry = new ProjectEntry();
        
        entry.setName(name);
        entry.setValue(key);
        
        return new NodeData(NodeType.TIME_WINDOW, entry);
    }
    
    /**
     * Returns null unless the value is a TimeWindow, so other entry kinds are tolerated.
     */
    static private TimeWindow getWindowKey(final NodeData data) {
        final ProjectEntry entry = Optional.ofNullable(data).map(NodeData::getEntry).orElse(null);
        final Object value = Optional.ofNullable(entry).map(ProjectEntry::getValue).orElse(null);
        
        return Optional.ofNullable(value).filter(TimeWindow.class::isInstance)
            .map(TimeWindow.class::cast).orElse(null);
    }

    static private int findInsertIndex(final ProjectListTreeNode parent, final NodeData data) {
        final TimeWindow key = getWindowKey(data);
        
        // Data that carries no TimeWindow is placed first.
        if (key == null) {
            return 0;
        }
        
        final int childCount = parent.getChildCount();
        
        for (int i = 0; i < childCount; i++) {
            final ProjectListTreeNode child = (ProjectListTreeNode) parent.getChildAt(i);
            final NodeData object = (NodeData) child.getUserObject();
            final TimeWindow childKey = getWindowKey(object);
            // Ties compare as 0, so a window equal to an existing child goes after it; for child
            // starts 1 and 3, a new start of 2 yields index 1.
            final int compare = WINDOW_ORDER.compare(key, childKey);
            
            if (compare < 0) {
                return i;
            }
        }
        
        // A key that orders after every child is appended at the end.
        return childCount;
    }
    
    @Override
    public void run() {
        final ProjectTree tree = getProjectTree();
        final ProjectTreeModel model = getTreeModel();
        final ProjectListTreeNode gage = findNode(source);
        final ExplorerPanel panel = getExplorer();
        final boolean showTimeWindow = source.hasSeries();
        
        // All checks run before the busy flag is set.
        if (tree == null || model == null || gage == null || panel == null || !showTimeWindow) {
            return;
        }
        
        panel.setBusy(true);
        
        final ProjectListTreeNode child = findChildNode(gage, oldRef);
        final TreePath path = findPath(child);
        final boolean selected = isSelected(path);
        // The tab index is read before the tree changes so that the same tab can be shown again
        // afterward.
        final int index = getSelectedTabIndex();
        
        // A null child means no node matched the old window, so nothing is removed.
        if (child != null) {
            model.removeNodeFromParent(child);
        }
        
        final NodeData newUserObj = createUserObject(newRef);
        final int insertIndex = findInsertIndex(gage, newUserObj);
        
        if (insertIndex < 0) {
            return;
        }
        
        final ProjectListTreeNode newChild = new ProjectListTreeNode(newUserObj);
        
        model.insertNodeInto(newChild, gage, insertIndex);
        
        // Selection moves to the new node only when the removed node had held it.
        if (selected) {
            final TreePath newPath = findPath(newChild);
    
            tree.setSelectionPath(newPath);
            panel.getTabs().setSelectedIndex(index);
        }

        // Clears the busy flag that was set before the tree was changed.
        panel.setBusy(false);
    }
}
