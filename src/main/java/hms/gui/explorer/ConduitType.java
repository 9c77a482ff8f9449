/*
 * Packs the dragged project tree nodes for Swing drag and drop, offering them under the single
 * flavor that ProjectListTreeNode supplies.
 */
package hms.gui.explorer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Carries the project tree nodes being dragged, under the ProjectListTreeNode data flavor.
 */
class ConduitType implements Transferable {

    private final ProjectListTreeNode[] nodes;

    ConduitType(ProjectListTreeNode[] nodes) {
        // The array is stored as given, so the drop target receives this same array instance.
        this.nodes = nodes;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { ProjectListTreeNode.getDataFlavor() };
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return ProjectListTreeNode.getDataFlavor().equals(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        // Any other flavor, null included, raises the exception instead of returning data.
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return nodes;
    }
}
