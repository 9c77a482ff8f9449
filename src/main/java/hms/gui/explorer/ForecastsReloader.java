/*
 * Rebuilds the forecast display nodes in the display tree after a forecast is renamed. It removes
 * every node found for the old and new names, noting whether any was selected, then looks up the
 * forecast under its new name in the project registry. It inserts one node for the forecast's
 * default run plus one per named simulation variant, as a consecutive block at the folder's sorted
 * position. When the display tab (index 2) is active, the first inserted node is scrolled into
 * view, and it is reselected if a removed node had been selected.
 */
package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.gui.results.DataDisplayInfo;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.blend.Forecast;
import hms.model.project.ComputeType;
import hms.model.project.ProjectEntry;
import hms.model.project.SimulationVariant;
import hms.model.project.VariantComparator;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Refresher for forecast display nodes, one per simulation variant, affected
 * by renames.
 * 
 */
public class ForecastsReloader extends ExplorerTask {

    /**
     * Old name of renamed forecast.
     */
    private String oldName;

    /**
     * New name of renamed forecast.
     */
    private String newName;

    /**
     * Create a forecast display nodes refresher with the specified name changes.
     * 
     * @param oldName Old name
     * @param newName New name
     */
    public ForecastsReloader(String oldName, String newName) {
        // Both names stay as given; the old name only finds nodes to drop, and the new name both
        // finds nodes and fetches the forecast.
        this.oldName = oldName;
        this.newName = newName;
    }

    @Override
    public void run() {
        ExplorerTreeModel model = (ExplorerTreeModel) getDisplayTree().getModel();

        // Find the "Forecasts" folder
        ExplorerNode forecastFolder = getDisplayTree().findDisplayFolder(Messages
                .getString("PE3_Forecasts")); //$NON-NLS-1$

        // Remove the old and new forecast nodes, preserving whether one is
        // selected
        boolean selected = false;
        // Nodes for the new name are removed too, so running this again for the same rename
        // rebuilds the block rather than duplicating it.
        List treeNodes = getDisplayTree().findForecastNodes(oldName, true);
        treeNodes.addAll(getDisplayTree().findForecastNodes(newName, true));
        for (Iterator i = treeNodes.iterator(); i.hasNext();) {
            ExplorerNode node = (ExplorerNode) i.next();
            TreePath path = new TreePath(model.getPathToRoot(node));
            if (getDisplayTree().isPathSelected(path)) {
                selected = true;
            }
            // Selection is checked before removal, since a path is no longer selected once its
            // node leaves the model.
            model.removeNodeFromParent(node);
        }

        // Find where to place the first node
        int newIndex = forecastFolder.getChildCount();
        int childCount = forecastFolder.getChildCount();
        for (int i = 0; i < childCount; i++) {
            NodeData nodeData =
                    (NodeData) ((ExplorerNode) forecastFolder.getChildAt(i))
                            .getUserObject();
            DataDisplayInfo info = (DataDisplayInfo) nodeData.getEntry()
                    .getValue();
            // Children are compared by the forecast name in their DataDisplayInfo, not by the node
            // label, which may carry a variant suffix; if the comparator puts newName before child
            // 1 but not child 0, the block starts at index 1.
            if (DataUtil.getComparator().compare(newName, info.getComputeName()) < 0) {
                newIndex = i;
                break;
            }
        }
        // Create the new nodes and add them
        Forecast forecast =
                ProjectDataRegistry.getProject().getForecastManager()
                        .getForecast(newName);
        List variants = forecast.getVariants();
        // Sorting here fixes the order in which variant nodes follow the first node.
        Collections.sort(variants, new VariantComparator());
        ProjectEntry entry = new ProjectEntry();
        // A plain name is used when there are no variants, or only one with an empty variant name;
        // for variants "" and "wet" the first node instead reads "F (" plus the default label plus
        // ")", followed by "F (wet)".
        if (variants.size() == 0) {
            entry.setName(forecast.getName());
        } else if (variants.size() == 1 && ((SimulationVariant) variants.get(0))
                .getSimulationVariant().length() == 0) {
            entry.setName(forecast.getName());
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(forecast.getName()).append(" (") //$NON-NLS-1$
                    .append(Messages
                            .getString("MainFrame_CurrentCompute_ForecastDefault")) //$NON-NLS-1$
                    .append(")"); //$NON-NLS-1$
            entry.setName(sb.toString());
        }
        // The first node's display info has an empty variant string, which marks it as the default
        // run.
        entry.setValue(new DataDisplayInfo(ComputeType.FORECAST, forecast
                .getName(), "", "", "", null)); //$NON-NLS-1$ //$NON-NLS-2$
        NodeData nodeData = new NodeData(NodeType.FORECAST_ALTERNATIVE, entry);
        ExplorerNode firstNode = new ExplorerNode(nodeData);
        // The post-increment lets each variant node land right after the previous one.
        model.insertNodeInto(firstNode, forecastFolder, newIndex++);
        firstNode.refreshHasData();
        for (Iterator v = variants.iterator(); v.hasNext();) {
            SimulationVariant variant = (SimulationVariant) v.next();
            if (variant.getSimulationVariant().length() == 0) {
                // Variants with an empty name are already covered by the first node.
                continue; // Already added as first node
            }
            entry = new ProjectEntry();
            StringBuilder sb = new StringBuilder();
            sb.append(forecast.getName()).append(" (") //$NON-NLS-1$
                    .append(variant.getSimulationVariant()).append(")"); //$NON-NLS-1$
            entry.setName(sb.toString());
            entry.setValue(new DataDisplayInfo(ComputeType.FORECAST, forecast
                    .getName(), variant.getSimulationVariant(), "", "", null)); //$NON-NLS-1$ //$NON-NLS-2$
            nodeData = new NodeData(NodeType.FORECAST_ALTERNATIVE, entry);
            ExplorerNode newNode = new ExplorerNode(nodeData);
            model.insertNodeInto(newNode, forecastFolder, newIndex++);
            newNode.refreshHasData();
        }

        // Scroll to the first node
        if (getActiveTab() == 2) {
            TreePath path = new TreePath(model.getPathToRoot(firstNode));
            if (selected) {
                getDisplayTree().setSelectionPath(path);
            }
            getDisplayTree().scrollPathToVisible(path);
        }
    }
}
