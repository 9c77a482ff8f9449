/*
 * Adds a paired data table node to the project tree, under the folder for the table's type,
 * through the tree's sorted insert. Instances come from the static create factory. The run method
 * checks the tree, notes whether the root was empty, inserts the node, and then expands the first
 * row in that case.
 */
package hms.gui.explorer;

import hms.NodeData;
import hms.NodeType;
import hms.model.data.PairedData;
import hms.model.project.ProjectEntry;

import java.util.Optional;
import java.util.logging.Logger;

public final class PairedDataTableInserter extends ExplorerTask {

    private static final Logger LOG = Logger.getLogger(PairedDataTableInserter.class.getName());
    private final String name;
    private final PairedData dataSet;

    private PairedDataTableInserter(String tableName, PairedData dataSet) {
        this.name = tableName;
        this.dataSet = dataSet;
    }

    public static PairedDataTableInserter create(String tableName, PairedData dataSet) {
        return new PairedDataTableInserter(tableName, dataSet);
    }

    @Override
    public void run() {
        ProjectTree tree = getNodeManager();

        // A missing tree is logged as a warning and nothing is inserted.
        if (tree == null) {
            LOG.warning(() -> "Null ProjectTree");
            return;
        }

        // Expands the first row only when the root had no children before the insertion. A null
        // root node skips the expand.
        boolean expand = Optional.ofNullable(tree.getRootNode())
                .map(n -> n.getChildCount() == 0)
                .orElse(false);

        // The parent folder is chosen by the data set's type, so dataSet must be non-null here.
        ProjectListTreeNode pairedDataNode = tree.getTableNode(dataSet.getType());
        ProjectListTreeNode nodeTree = createNode(name, dataSet);
        tree.addNodeSorted(nodeTree, pairedDataNode);

        if (expand) {
            tree.expandRow(0);
        }
    }

    /**
     * The entry carries the table name and holds the data set itself as its value.
     */
    private static ProjectListTreeNode createNode(String name, PairedData dataSet) {
        ProjectEntry projectEntry = new ProjectEntry();
        projectEntry.setName(name);
        projectEntry.setValue(dataSet);
        NodeData nodeData = new NodeData(NodeType.PAIRED_DATA_TABLE, projectEntry);
        return new ProjectListTreeNode(nodeData);
    }

}
