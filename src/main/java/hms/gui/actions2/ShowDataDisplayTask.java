/*
 * Opens a results table for what the user has selected. When a compute is current and names are
 * selected, those names go with the compute's type and name, plus basin and run names for some
 * types, to the time series table. Otherwise the selection in the explorer's tree at index 2 is
 * walked node by node: each series node and its ancestors yield a compute type, basin, forecast
 * and run keys and a component, packed into a DataDisplayInfo, and the whole list goes to the node
 * results view.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.NodeData;
import hms.NodeType;
import hms.gui.explorer.ExplorerNode;
import hms.gui.results.DataDisplayInfo;
import hms.model.data.DataStore;
import hms.model.data.SeriesType;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * A runnable class used to show the data display for the current compute or for the
 * series selected in the data explorer.
 */
class ShowDataDisplayTask implements Runnable {
    final TimeSeriesAction owner;

    ShowDataDisplayTask(TimeSeriesAction owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ComputeSpecification spec = DataStore.getComputeSpec();
        String[] selected = DataStore.getSelectedNames();

        // The compute path needs both a current spec and at least one selected name; if either is
        // missing, the tree selection is used instead.
        if (spec != null && selected != null && selected.length > 0) {
            List selectedFrames = Arrays.asList(selected);
            String basinName = "";
            // Forecast and frequency analyses also pass the stored basin name; a null name becomes
            // the empty string.
            if (spec.getType().equals(ComputeType.FORECAST) || spec.getType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
                String tempName = DataStore.getBasinName();
                if (tempName != null)
                    basinName = tempName;
            }

            String runName = "";

            // Depth-area and frequency analyses also pass the stored run name, a null one becoming
            // empty.
            if (spec.getType().equals(ComputeType.DEPTH_AREA) || spec.getType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
                String tempName = DataStore.getRunName();
                if (tempName != null)
                    runName = tempName;
            }
            Hms.hmsDialogManager().showTimeSeriesTable(spec.getType(), spec.getName(),
                                                   basinName, runName, selectedFrames);
            // Returning here keeps the tree selection from also being shown.
            return;
        }

        // Both the explorer panel and a current project are needed before the tree can be read.
        if (Hms.hmsFrame().getExplorerPanel() == null || Hms.hmsFrame().getCurrentProject() == null)
            return;

        JTree tree = Hms.hmsFrame().getExplorerPanel().getTree(2);
        TreePath[] runPaths = tree.getSelectionModel().getSelectionPaths();
        // A null selection means nothing is picked in the tree, so no view opens.
        if (runPaths == null)
            return;


        List displayItems = new ArrayList(10);

        for (int i = 0; i < runPaths.length; i++) {
            TreePath path = runPaths[i];
            // RUN is the default type, kept when the owning node matches none of the checks below;
            // the keys start empty.
            ComputeType type = ComputeType.RUN;
            String forecastKey = "";
            String runKey = "";

            // Each selected path must end at a series node whose element data is a SeriesType, or
            // the casts throw. An ensemble's series node holds its SeriesType in the node's
            // DataDisplayInfo, which the table takes as it is; its statistic node (no SeriesType)
            // opens its statistics table, as selecting it does.
            ExplorerNode node = (ExplorerNode) path.getLastPathComponent();
            NodeData data = (NodeData) node.getUserObject();
            if (data.getElement().getData() instanceof DataDisplayInfo) {
                DataDisplayInfo ensembleInfo = (DataDisplayInfo) data.getElement().getData();
                if (ensembleInfo.getDataType() == null)
                    Hms.hmsDialogManager().showDataDetailsDialog(ensembleInfo.getPrimaryKey(), ensembleInfo.getSourceKey(), data.getElement().getName());
                else
                    displayItems.add(ensembleInfo);
                // An ensemble node is handled entirely by its own info, so the ancestor walk below
                // is skipped.
                continue;
            }
            //Get a reference to the particular series node selected in the data explorer.
            SeriesType seriesType = (SeriesType) data.getElement().getData();

            // the parent is either the results folder or the component node itself.
            node = (ExplorerNode) node.getParent();

            data = (NodeData) node.getUserObject();
            // Sediment and 2D connection result folders sit between the component and its owner,
            // so one extra step up reaches the component node.
            if (data.getType().equals(NodeType.SEDIMENT_RESULT_FOLDER) || data.getType().equals(NodeType.TWO_D_CONNECTION_RESULT_FOLDER)) {
                node = (ExplorerNode) node.getParent();
                data = (NodeData) node.getUserObject();
            }

            String component = data.getElement().getName();   //This is the name of the component selected in the data explorer

            ExplorerNode tempNode;
            NodeData tempData;

            // A 2D connection node sits three levels below the node that owns the results; other
            // components sit directly under it.
            if (NodeType.TWO_D_CONNECTION.equals(data.getType())) {
                tempNode = (ExplorerNode) node.getParent().getParent().getParent();
                tempData = (NodeData) tempNode.getUserObject();
            } else {
                tempNode = (ExplorerNode) node.getParent();
                tempData = (NodeData) tempNode.getUserObject();
            }

            String basinKey;

            // Under a depth-area analysis point, the point's name is the run key and the node
            // above the point gives the basin key.
            if (tempData.getType().equals(NodeType.DEPTH_AREA_ANALYSIS_POINT)) {
                runKey = tempData.getElement().getName();
                tempNode = (ExplorerNode) tempNode.getParent();
                basinKey = ((NodeData) tempNode.getUserObject()).getElement().getName();
            } else if (tempData.getType().equals(NodeType.FORECAST_ALTERNATIVE)) {
                // A forecast alternative node carries its basin and forecast keys in its
                // DataDisplayInfo.
                DataDisplayInfo info = (DataDisplayInfo) ((NodeData) tempNode.getUserObject()).getElement().getData();
                basinKey = info.getPrimaryKey();
                forecastKey = info.getForecastKey();
            } else if (tempData.getType().equals(NodeType.FREQUENCY_ORDINATE)) {
                // A frequency ordinate also supplies the depth-area key as the run key, and the
                // walk moves up two more levels so the type check reaches the node above it.
                DataDisplayInfo info = (DataDisplayInfo) tempData.getElement().getData();
                basinKey = info.getPrimaryKey();
                runKey = info.getDepthAreaKey();
                forecastKey = info.getForecastKey();
                tempNode = (ExplorerNode) tempNode.getParent().getParent();
            } else {
                // Otherwise the owner node's own name is the basin key.
                basinKey = ((NodeData) tempNode.getUserObject()).getElement().getName();
            }

            // The type comes from the node reached above; for example, a component directly under
            // a trial node yields TRIAL, with the trial's name as the basin key.
            if (tempNode.isRun())
                type = ComputeType.RUN;
            else if (tempNode.isOptimizationTrial())
                type = ComputeType.TRIAL;
            else if (tempNode.isForecastAlternative())
                type = ComputeType.FORECAST;
            else if (tempNode.isDepthAreaAnalysis())
                type = ComputeType.DEPTH_AREA;
            else if (tempNode.isFrequencyAnalysis())
                type = ComputeType.FREQUENCY_ANALYSIS;

            DataDisplayInfo info;

            // For a 2D connection the component key is the name of the node two levels up, and the
            // component name becomes the label.
            if (NodeType.TWO_D_CONNECTION.equals(data.getType())) {
                tempNode = (ExplorerNode) node.getParent().getParent();
                data = (NodeData) tempNode.getUserObject();
                String connectionKey = data.getElement().getName();
                info = new DataDisplayInfo(type, basinKey, forecastKey, runKey, connectionKey, seriesType);
                info.setLabel(component);
            } else {
                info = new DataDisplayInfo(type, basinKey, forecastKey, runKey, component, seriesType);
            }
            displayItems.add(info);
        }

        // Each selected path adds at most one entry; when every selection was an ensemble
        // statistic node, the list passed here is empty.
        Hms.hmsDialogManager().showNodeResults(displayItems);
    }
}
