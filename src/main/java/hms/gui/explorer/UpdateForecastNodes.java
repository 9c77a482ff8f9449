/*
 * Rebuilds or extends the explorer tree's entries for one forecast and alternative under the
 * forecasts group. With two or fewer sorted variants, the forecast's existing node is removed and
 * replaced by a default node and an alternative node placed together at the forecast's sorted
 * position. Otherwise one alternative node is inserted among that forecast's existing nodes, at an
 * offset taken from the sorted variant list. Each new node holds a DataDisplayInfo with the
 * forecast as its compute name, which the ordering scans read.
 */
package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.gui.results.DataDisplayInfo;
import hms.model.blend.Forecast;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.project.ComputeType;
import hms.model.project.ProjectEntry;
import hms.model.project.SimulationVariant;
import hms.model.project.VariantComparator;

import java.util.Collections;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * This class fires the UpdateForecastNodes task.
 */
public class UpdateForecastNodes extends ExplorerTask {

    private String forecastName;
    private String alternativeName;

    /**
     * Constructor.
     *
     * @param fn The forecast name.
     * @param an The alternative name.
     */
    public UpdateForecastNodes(String fn, String an) {
        forecastName = fn;
        alternativeName = an;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {

        // Setup.

        final ExplorerTreeModel explorerTreeModel = (ExplorerTreeModel) getExplorerTree().getModel();
        final ExplorerNode forecastAnalysis = getExplorerTree().findNode(Messages.get("PE3_Forecasts"));
        TreePath tp = null;
        boolean exp = false;

        final ExplorerNode node;

        final Forecast forecast = DataStore.getProject().getForecastManager().getForecast(forecastName);
        final List<SimulationVariant> l = forecast.getSimulationVariants();

        // Sorting by VariantComparator makes a variant's position in the list usable as its node
        // offset in the else branch.
        Collections.sort(l, new VariantComparator());

        final StringBuilder sb = new StringBuilder();

        if (l.size() <= 2) {

            // Replace the single forecast node with the default and alternative nodes.

            final List<ExplorerNode> nodes = getExplorerTree().findForecastNodes(forecast.getName(), false);

            // At least one node for this forecast must already exist; only the first match is
            // replaced.
            node = nodes.get(0);
            tp = new TreePath(explorerTreeModel.getPathToRoot(node));
            // Selection is read before removal so it can be moved to the replacement.
            exp = getExplorerTree().isPathSelected(tp);
            explorerTreeModel.removeNodeFromParent(node);

            int index;
            index = forecastAnalysis.getChildCount();

            for (int i = 0; i < forecastAnalysis.getChildCount(); i++) {
                final ExplorerNode obj = (ExplorerNode) forecastAnalysis.getChildAt(i);
                final NodeData data = (NodeData) obj.getUserObject();
                // Children are ordered by compute name, not display name, since display names
                // built here carry a parenthesized suffix; each child must hold a DataDisplayInfo
                // or the cast fails.
                final DataDisplayInfo ddi = (DataDisplayInfo) data.getEntry().getValue();
                final String s1 = ddi.getComputeName();
                if (DataUtil.getComparator().compare(forecast.getName(), s1) < 0) {
                    index = i;
                    break;
                }
            }

            // Create the node data.

            final ProjectEntry entry1 = new ProjectEntry();
            // The builder is shared by both names, so it is cleared before each one.
            sb.setLength(0);
            sb.append(forecast.getName());
            sb.append(" (");
            sb.append(Messages.get("MainFrame_CurrentCompute_ForecastDefault"));
            sb.append(")");
            entry1.setName(sb.toString());
            // The default node's display info has an empty alternative, while the alternative
            // node's display info carries alternativeName.
            entry1.setValue(new DataDisplayInfo(ComputeType.FORECAST, forecast.getName(), "", "", "", null));

            final ExplorerNode node1 = new ExplorerNode(new NodeData(NodeType.FORECAST_ALTERNATIVE, entry1));

            // Add the node.

            explorerTreeModel.insertNodeInto(node1, forecastAnalysis, index);
            node1.refreshHasData();

            // If the removed node was selected, the new default node becomes the selection target.
            if (exp) {
                tp = new TreePath(explorerTreeModel.getPathToRoot(node1));
            }

            // The alternative node goes directly after the default, e.g. default at 4 and
            // alternative at 5.
            index += 1;

            // Create the node data.

            final ProjectEntry entry2 = new ProjectEntry();
            sb.setLength(0);
            sb.append(forecast.getName());
            sb.append(" (");
            sb.append(alternativeName);
            sb.append(")");
            entry2.setName(sb.toString());
            entry2.setValue(new DataDisplayInfo(ComputeType.FORECAST, forecast.getName(), alternativeName, "", "", null));

            final ExplorerNode node2 = new ExplorerNode(new NodeData(NodeType.FORECAST_ALTERNATIVE, entry2));

            // Add the node.

            explorerTreeModel.insertNodeInto(node2, forecastAnalysis, index);
            node2.refreshHasData();

        } else {

            int fai;
            fai = forecastAnalysis.getChildCount();
            int count = 0;

            // Stays 0 if no child has this forecast's compute name.
            int index = 0;

            // Find the first node of this forecast.

            for (int i = 0; i < fai; i++) {
                final ExplorerNode obj = (ExplorerNode) forecastAnalysis.getChildAt(i);
                final NodeData data = (NodeData) obj.getUserObject();
                final DataDisplayInfo ddi = (DataDisplayInfo) data.getEntry().getValue();
                final String s1 = ddi.getComputeName();
                if (DataUtil.getComparator().compare(forecast.getName(), s1) == 0) {
                    index = i;
                    break;
                }
            }

            // Offset by the position of the alternative within the sorted variants.

            for (SimulationVariant alt : l) {
                // The count is the number of sorted variants before the alternative, or the list
                // size if the alternative is absent.
                if (DataUtil.getComparator().compare(alt.getSimulationVariant(), alternativeName) == 0) {
                    break;
                }
                count++;
            }

            // Create the node data.

            final ProjectEntry entry = new ProjectEntry();
            sb.setLength(0);
            sb.append(forecast.getName());
            sb.append(" (");
            sb.append(alternativeName);
            sb.append(")");
            entry.setName(sb.toString());
            entry.setValue(new DataDisplayInfo(ComputeType.FORECAST, forecast.getName(), alternativeName, "", "", null));

            // Inserted at index + count: with the forecast's first node at 3 and two variants
            // sorting before the alternative, the new node lands at 5.
            node = new ExplorerNode(new NodeData(NodeType.FORECAST_ALTERNATIVE, entry));

            // Add the node.

            explorerTreeModel.insertNodeInto(node, forecastAnalysis, index + count);
            node.refreshHasData();
        }

        // The exp flag is set only in the replacement branch, so only that branch can move the
        // selection, and only in mode 2.
        if (getMode() == 2 && exp) {
            getExplorerTree().setSelectionPath(tp);
            getExplorerTree().scrollPathToVisible(tp);
        }
    }
}
