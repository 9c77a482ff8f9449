package hms.gui.actions2;

import hms.Hms;
import hms.NodeData;
import hms.NodeType;
import hms.gui.explorer.ExplorerNode;
import hms.gui.results.DataDisplayInfo;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesType;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Runnable that handles displaying the results dialog box using
 * information captured from registry and explorer tree.
 */

class ShowResultsDialogTask implements Runnable {

    // Fields
    final GraphAction listener;

    ShowResultsDialogTask(GraphAction listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        String[] nodeNames;

        //Try to get selected element names from registry
        ComputeSpecification spec = ProjectDataRegistry.getComputeSpec();
        // The registry selection takes priority; the explorer tree is used only when the spec is
        // null or there are no selected names.
        nodeNames = ProjectDataRegistry.getSelectedNames();
        if( spec != null && nodeNames != null && nodeNames.length > 0
           ) {

           // A fixed-size list backed by the selected names array.
           List<String> regularResults = Arrays.asList(nodeNames);


            // Stays empty unless the compute is a forecast or frequency analysis and the basin
            // name is non-null.
            String forecastName = "";


            if( spec.getType().equals(ComputeType.FORECAST) ||
                spec.getType().equals(ComputeType.FREQUENCY_ANALYSIS ))
            {
                String tempName = ProjectDataRegistry.getBasinName();
                if( tempName != null ) forecastName = tempName;
            }

            // Stays empty unless the compute is depth-area or frequency analysis and the run name
            // is non-null. A frequency analysis fills both names.
            String drfAreaName = "";

            if( spec.getType().equals(ComputeType.DEPTH_AREA) ||
                spec.getType().equals(ComputeType.FREQUENCY_ANALYSIS ))
            {
                String tempName = ProjectDataRegistry.getRunName();
                if( tempName != null ) drfAreaName = tempName;
            }



            Hms.hmsDialogManager()
                .showComputeResults(
                    spec.getType(),
                    spec.getName(),
                    forecastName,
                    drfAreaName,
                    regularResults );

        }
        else {

        /* If not from registry then try to get selection from explorer tree. */
        if( Hms.hmsFrame().getExplorerPanel() == null ||
            Hms.hmsFrame().getProject() == null )
        {   // no project open or explorer tree not selected
            // Nothing is shown without an explorer panel or an open project.
            return; }

            // tree index 2 of the explorer panel holds the results view
            TreePath[] selectedPaths =
                Hms.hmsFrame().getExplorerPanel().getTree(2).getSelectionModel().getSelectionPaths();

            // A null selection shows nothing, while an empty array still opens the results dialog
            // with an empty list.
            if( selectedPaths == null ) {
                // No paths were selected, nothing more to do
                return;
            }

            List<DataDisplayInfo> selectedInfos = new ArrayList<>(10);

            // Process each selected node
            for( int i=0; i < selectedPaths.length; i++ ) {
                // The last component must be a series node whose element data is a SeriesType;
                // otherwise the cast throws. An ensemble's series node holds its SeriesType in the
                // node's DataDisplayInfo, and its graph is the ensemble's own, opened by the
                // analysis, point and type.
                TreePath path = selectedPaths[i];
                Object nodeData = ((NodeData) ((ExplorerNode) path.getLastPathComponent()).getUserObject()).getElement().getData();
                if (nodeData instanceof DataDisplayInfo) {
                    DataDisplayInfo ensembleInfo = (DataDisplayInfo) nodeData;
                    Hms.hmsDialogManager().showDataDetailsDialog(ensembleInfo.getPrimaryKey(), ensembleInfo.getSourceKey(), ensembleInfo.getDataType());
                    continue;
                }

                // Assume that the type of compute is of type RUN
                ComputeType cmpType = ComputeType.RUN;

                // Keys gathered from the various tree levels in the view tree
                String primaryKey;
                String forecastKey = "";
                String depthAreaKey = "";
                String elementName = "";


                ExplorerNode dataNameNode =
                	(ExplorerNode) path.getLastPathComponent();
                SeriesType seriesType =
                    (SeriesType) ((NodeData) dataNameNode.getUserObject()).getElement().getData();

                // Selected nodes should have a parent (folder with results descriptor)
                ExplorerNode parent = (ExplorerNode) dataNameNode.getParent();
                NodeData parentNodeData = (NodeData) parent.getUserObject();

                // If the parent is the folder we need to go up another node
                if(parentNodeData.getType().equals(NodeType.SEDIMENT_RESULT_FOLDER) ||
                  parentNodeData.getType().equals(NodeType.TWO_D_CONNECTION_RESULT_FOLDER))
                {
                    // Sediment and 2D connection result folders add one extra tree level, so they
                    // are skipped to reach the element node.
                    parent = (ExplorerNode) parent.getParent();
                    parentNodeData = (NodeData)parent.getUserObject();
                }


                // The parent of the series node is the element node
                // which has the name of our catagory
                String cmpShortName = parentNodeData.getElement().getName();


                //Next level up is the compute record node which should
                //have a name that we have to parse to get at primary key
                //and forecast key, or drf name
                ExplorerNode grandparent;
                NodeData grandparentNodeData;

                // 2D connections sit three levels below the compute record node
                if (NodeType.TWO_D_CONNECTION.equals(parentNodeData.getType())) {
                    grandparent = (ExplorerNode) parent.getParent().getParent().getParent();
                    grandparentNodeData = (NodeData) grandparent.getUserObject();
                } else {
                    grandparent = (ExplorerNode) parent.getParent();
                    grandparentNodeData = (NodeData) grandparent.getUserObject();
                }

                // Node that tells whether this is a run, trial, forecast or analysis
                ExplorerNode cmpNode;

                // Pull out primary key and forecast name (if needed).
                if( grandparentNodeData.getType().equals(NodeType.DEPTH_AREA_ANALYSIS_POINT) )
                {
                    //We are looking at drf data
                    depthAreaKey = grandparentNodeData.getElement().getName();
                    // For depth-area data the analysis point name is the depth-area key, and the
                    // record node one level up supplies the primary key.
                    cmpNode = (ExplorerNode)grandparent.getParent();
                    primaryKey = ((NodeData) cmpNode.getUserObject()).getElement().getName();
                }
                else if( grandparentNodeData.getType().equals(NodeType.FORECAST_ALTERNATIVE) )
                {
                    //We are looking at forecast alternative data
                    cmpNode = grandparent;
                    // For a forecast alternative, both keys come from the node's DataDisplayInfo
                    // rather than from node names.
                    DataDisplayInfo displayInfo =
                        (DataDisplayInfo)((NodeData) cmpNode.getUserObject()).getElement().getData();
                    primaryKey = displayInfo.getPrimaryKey();
                    forecastKey = displayInfo.getForecastKey();
                }
                else if (grandparentNodeData.getType().equals(NodeType.FREQUENCY_ORDINATE) )
                {
                    // For a frequency ordinate, all three keys come from its DataDisplayInfo, and
                    // the record node sits two levels higher.
                    DataDisplayInfo displayInfo =
                        (DataDisplayInfo)((NodeData) grandparent.getUserObject()).getElement().getData();
                    primaryKey = displayInfo.getPrimaryKey();
                    depthAreaKey = displayInfo.getDepthAreaKey();
                    forecastKey = displayInfo.getForecastKey();
                    cmpNode = (ExplorerNode)grandparent.getParent().getParent();
                }
                else
                {
                    //Assume compute record type is like "basin run"
                    cmpNode = grandparent;
                    primaryKey = ((NodeData) cmpNode.getUserObject()).getElement().getName();
                }

                //Now let's go find out if this is a run, trial, or forecast
                if( cmpNode.isRun() ){
                    // When cmpNode matches none of these checks, cmpType keeps the RUN default set
                    // above.
                    cmpType = ComputeType.RUN;
                }
                else if( cmpNode.isOptimizationTrial() ){
                    cmpType = ComputeType.TRIAL;
                }
                else if( cmpNode.isForecastAlternative() ){
                    cmpType = ComputeType.FORECAST;
                }
                else if( cmpNode.isDepthAreaAnalysis() ) {
                    cmpType = ComputeType.DEPTH_AREA;
                }
                else if( cmpNode.isFrequencyAnalysis() ) {
                    cmpType = ComputeType.FREQUENCY_ANALYSIS;
                }

                //Create display data structure and add to the list
                DataDisplayInfo info;

                // test for viewing 2D data
                if (NodeType.TWO_D_CONNECTION.equals(parentNodeData.getType())) {
                    // For 2D data the node two levels above the connection names the element, and
                    // the connection name becomes the label.
                    String parentElementName =
                        ((NodeData) ((ExplorerNode) parent.getParent().getParent()).getUserObject())
                            .getElement().getName();

                    info = new DataDisplayInfo(
                        cmpType,
                        primaryKey,
                        forecastKey,
                        depthAreaKey,
                        parentElementName,
                        seriesType );

                    info.setLabel(cmpShortName);

                } else {

                    info = new DataDisplayInfo(
                        cmpType,
                        primaryKey,
                        forecastKey,
                        depthAreaKey,
                        cmpShortName,
                        seriesType );

                }
                selectedInfos.add( info );
            }


            // One DataDisplayInfo per selected path, in selection order.
            Hms.hmsDialogManager().showResults(selectedInfos);
        }

    }


} // end ShowResultsDialogTask runnable
