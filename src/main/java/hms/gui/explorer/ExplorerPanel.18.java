package hms.gui.explorer;

import hms.Hms;
import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.gui.common.EditorTable;
import hms.gui.results.DataDisplayInfo;
import hms.model.data.SeriesType;
import hms.model.met.MetProxy;
import hms.model.project.ComputeType;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * A split pane that listens for action, mouse, change and tree-selection events. Tree selections
 * are turned into result views or ProjectTreeBuilder calls.
 */
public class ExplorerPanel extends JSplitPane implements ActionListener, MouseListener, ChangeListener, TreeSelectionListener
{
   static final Logger logger = Logger.getLogger(ExplorerPanel.class.getName());
   /**
    * Both texts are looked up once, when the class is initialized, and kept for its lifetime.
    */
   private final static String canopyTabTitle = Messages.getText("ElementSubbasin_Canopy_Tab"); //$NON-NLS-1$
   private final static String tkwCollectNameKey = Messages.getText("TKW_Collect_Name"); //$NON-NLS-1$
   private MetProxy metModel;
   protected ProjectTree projectTree;
   private EditorTable canopyTable;
   private JScrollPane canopyScroll;
   private JScrollPane depthAreaScrollPane2;


   /**
    * Opens whatever the selected project-tree nodes stand for. Several paths are each shown as a
    * run result, while a single path is dispatched on its node type. Failures are logged and shown
    * as an editor error rather than thrown.
    */
   private void handleTreeSelection(TreePath[] treePaths)
   {
      // Selections are ignored entirely while isLoading() reports true.
      if (isLoading())
         return;
      // A single selected path outside the project is enough to ignore the whole selection, before
      // anything is closed or raised.
      for (int j = 0; j < treePaths.length; j++)
         if (!ProjectTreeBuilder.isUnderProject((ExplorerNode) treePaths[j].getLastPathComponent()))
            return;

      // This runs for every accepted selection, including ones that later match no branch or fail.
      closeProject2();
      // The depth is raised before the try and lowered in the finally block. Every exit, including
      // an exception from a handler, leaves it as it was found.
      adjustLoadDepth(true);
      try
      {
         // Every path is treated as a result leaf here. Its element data must be a SeriesType and
         // its ancestors must follow the layout walked below; otherwise a cast or a null parent
         // throws, and the catch block reports it. Paths are shown one after another in array
         // order.
         if (treePaths.length > 1) // multiple selection
         {
            for (int i = 0; i < treePaths.length; i++)
            {
               TreePath path = treePaths[i];
               // These are declared per path, so each iteration starts with empty keys and the RUN
               // default.
               ComputeType type = ComputeType.RUN;
               String forecast = "";
               String depthArea = "";
               String elementKey;
               String parentNodeString;
               String testName = "";

               ExplorerNode selectedNode = (ExplorerNode) path.getLastPathComponent();
               SeriesType seriesType = (SeriesType) ((NodeData) selectedNode.getUserObject()).getElement().getData();

               ExplorerNode parentNode = (ExplorerNode) selectedNode.getParent();
               NodeData parentNodeData = (NodeData) parentNode.getUserObject();

               // skip over a sediment or 2D connection result folder
               if (parentNodeData.getType().equals(NodeType.SEDIMENT_RESULT_FOLDER) ||
                   parentNodeData.getType().equals(NodeType.TWO_D_CONNECTION_RESULT_FOLDER))
               {
                  // Only one folder level is skipped, so the element node must sit directly above
                  // the folder.
                  parentNode = (ExplorerNode) parentNode.getParent();
                  parentNodeData = (NodeData) parentNode.getUserObject();
               }
               // This is the element name, passed to the show methods after the compute keys.
               parentNodeString = parentNodeData.getElement().getName();

               ExplorerNode grandparentNode;
               NodeData grandparentNodeData;
               // For a 2D connection, the test node is two levels above the connection and the
               // grandparent used below is three levels above it. Otherwise the grandparent is
               // simply the node above the element.
               if (NodeType.TWO_D_CONNECTION.equals(parentNodeData.getType()))
               {
                  grandparentNode = (ExplorerNode) parentNode.getParent().getParent().getParent();
                  grandparentNodeData = (NodeData) grandparentNode.getUserObject();
                  testName = ((NodeData) ((ExplorerNode) parentNode.getParent().getParent()).getUserObject()).getElement().getName();
               }
               else
               {
                  grandparentNode = (ExplorerNode) parentNode.getParent();
                  grandparentNodeData = (NodeData) grandparentNode.getUserObject();
               }
               // From here on parentNode is reassigned to the compute node, so the predicates
               // below read that node rather than the element. Every branch of this chain must
               // leave parentNode pointing there.
               if (grandparentNodeData.getType().equals(NodeType.DEPTH_AREA_ANALYSIS_POINT))
               {
                  // The analysis point's own name becomes the depth-area key, and the compute node
                  // is the point's parent.
                  depthArea = grandparentNodeData.getElement().getName();
                  parentNode = (ExplorerNode) grandparentNode.getParent();
                  elementKey = ((NodeData) parentNode.getUserObject()).getElement().getName();
               }
               else if (grandparentNodeData.getType().equals(NodeType.FREQUENCY_ORDINATE))
               {
                  // An ordinate carries all three keys in its DataDisplayInfo. The compute node is
                  // two levels above the ordinate, not directly above it.
                  DataDisplayInfo ddi = (DataDisplayInfo) ((NodeData) grandparentNode.getUserObject()).getElement().getData();
                  elementKey = ddi.getPrimaryKey();
                  depthArea = ddi.getDepthAreaKey();
                  forecast = ddi.getForecastKey();
                  parentNode = (ExplorerNode) grandparentNode.getParent().getParent();
               }
               else if (grandparentNodeData.getType().equals(NodeType.FORECAST_ALTERNATIVE))
               {
                  // A forecast alternative is itself the compute node. The depth-area key stays
                  // empty.
                  parentNode = grandparentNode;
                  DataDisplayInfo ddi = (DataDisplayInfo) ((NodeData) parentNode.getUserObject()).getElement().getData();
                  elementKey = ddi.getPrimaryKey();
                  forecast = ddi.getForecastKey();
               }
               else
               {
                  // Any other grandparent is taken as the compute node, and its name becomes the
                  // element key.
                  parentNode = grandparentNode;
                  elementKey = ((NodeData) parentNode.getUserObject()).getElement().getName();
               }

               // The first matching predicate wins. A node that matches none keeps the RUN default
               // set at the top of the loop.
               if (parentNode.isRun())
                  type = ComputeType.RUN;
               else if (parentNode.isOptimizationTrial())
                  type = ComputeType.TRIAL;
               else if (parentNode.isForecastAlternative())
                  type = ComputeType.FORECAST;
               else if (parentNode.isDepthAreaAnalysis())
                  type = ComputeType.DEPTH_AREA;
               else if (parentNode.isFrequencyAnalysis())
                  type = ComputeType.FREQUENCY_ANALYSIS;
               else if (parentNode.isEnsembleAnalysis())
                  type = ComputeType.ENSEMBLE_ANALYSIS;
               // parentNodeData was last set before the grandparent lookup and still describes the
               // element node, not the compute node now held in parentNode. So this test chooses
               // the connection variant from the element's type.
               if (NodeType.TWO_D_CONNECTION.equals(parentNodeData.getType()))
                  showConnectionRunResult(type, elementKey, forecast, depthArea, testName, parentNodeString, seriesType);

               else
                  showRunResult(type, elementKey, forecast, depthArea, parentNodeString, seriesType);
            }
         }
         else  // single selection
         {
            // An empty path array reaches treePaths[0] here. The index exception is caught below
            // and reported through showComponentEditorError like any other failure.
            TreePath path = treePaths[0];
            ExplorerNode component = (ExplorerNode) path.getLastPathComponent();
            NodeData userObject = (NodeData) component.getUserObject();
            NodeType nodeType = userObject.getType();

            // Result leaves open only when getHasData() is true. A node that fails that check
            // matches no later branch, so the selection then does nothing beyond the closeProject2
            // call above.
            if (nodeType.equals(NodeType.PROJECT))
               showProjectTab();
            else if (nodeType.equals(NodeType.RUN))
               ProjectTreeBuilder.addRunNodes(getResultsTree(), component);
            else if (nodeType.equals(NodeType.OPTIMIZATION_TRIAL))
               ProjectTreeBuilder.addOptimizationNodes(getResultsTree(), component);
            else if (nodeType.equals(NodeType.DEPTH_AREA_ANALYSIS))
               ProjectTreeBuilder.addDepthAreaNodes(getResultsTree(), component);
            else if (nodeType.equals(NodeType.FORECAST_ALTERNATIVE))
               ProjectTreeBuilder.addForecastNodes(getResultsTree(), component);
            else if (nodeType.equals(NodeType.UNCERTAINTY_ANALYSIS))
               ProjectTreeBuilder.addUncertaintyNodes(getResultsTree(), component);
            else if (nodeType.equals(NodeType.SUMMARY_UNCERTAINTY_VARIABLE) && component.getHasData())
               showParameterDialog(component);
            else if (nodeType.equals(NodeType.SUMMARY_UNCERTAINTY_STATISTIC) && component.getHasData())
               showDataDisplayDialog(component);
            else if (nodeType.equals(NodeType.SUMMARY_UNCERTAINTY_TIMESERIES) && component.getHasData())
               showAtomDataDialog(component);
            else if (nodeType.equals(NodeType.FREQUENCY_ANALYSIS))
               ProjectTreeBuilder.addFrequencyNodes(getResultsTree(), component);
            else if (nodeType.equals(NodeType.FREQUENCY_ORDINATE))
               ProjectTreeBuilder.addFrequencyNodes(getResultsTree(), component);
            else if (nodeType.equals(NodeType.FREQUENCY_CURVE_GRAPH))
            {
               // This node opens without a getHasData() check, unlike the curve table below.
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               Hms.hmsDialogManager().showFrequencyCurveGraph(ddi.getPrimaryKey());
            }
            else if (nodeType.equals(NodeType.FREQUENCY_CURVE_TABLE) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               Hms.hmsDialogManager().showFrequencyCurveTable(ddi.getPrimaryKey());
            }
            else if (nodeType.equals(NodeType.ENSEMBLE_ANALYSIS))
               ProjectTreeBuilder.addEnsembleNodes(getResultsTree(), component);
            else if (nodeType.equals(NodeType.SUMMARY_ENSEMBLE_TIMESERIES) && component.getHasData())
               showDisplayInfoDialog(component);
            else if (nodeType.equals(NodeType.SUMMARY_ENSEMBLE_STATISTIC) && component.getHasData())
               showDataMetaDialog(component);

            else if (nodeType.equals(NodeType.SUBBASIN))
            {
               // The immediate parent's type picks the builder, and a parent of any other type
               // adds nothing. The same dispatch is repeated for every element type below, so a
               // new compute type has to be added to all seven blocks.
               ExplorerNode runNode = (ExplorerNode) component.getParent();
               NodeData userData = (NodeData) runNode.getUserObject();
               if (userData.getType().equals(NodeType.RUN))
                  ProjectTreeBuilder.addRunElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.OPTIMIZATION_TRIAL))
                  ProjectTreeBuilder.addOptimizationElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.FORECAST_ALTERNATIVE))
                  ProjectTreeBuilder.addForecastElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.DEPTH_AREA_ANALYSIS_POINT))
                  ProjectTreeBuilder.addDepthAreaElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.UNCERTAINTY_ANALYSIS))
                  ProjectTreeBuilder.addUncertaintyElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.FREQUENCY_ORDINATE))
                  ProjectTreeBuilder.addFrequencyElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.ENSEMBLE_ANALYSIS))
                  ProjectTreeBuilder.addEnsembleElementNodes(getResultsTree(), component, false, true);

            }
            else if (nodeType.equals(NodeType.REACH))
            {
               // This is the same parent dispatch as for subbasins.
               ExplorerNode runNode = (ExplorerNode) component.getParent();
               NodeData userData = (NodeData) runNode.getUserObject();
               if (userData.getType().equals(NodeType.RUN))
                  ProjectTreeBuilder.addRunElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.OPTIMIZATION_TRIAL))
                  ProjectTreeBuilder.addOptimizationElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.FORECAST_ALTERNATIVE))
                  ProjectTreeBuilder.addForecastElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.DEPTH_AREA_ANALYSIS_POINT))
                  ProjectTreeBuilder.addDepthAreaElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.UNCERTAINTY_ANALYSIS))
                  ProjectTreeBuilder.addUncertaintyElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.FREQUENCY_ORDINATE))
                  ProjectTreeBuilder.addFrequencyElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.ENSEMBLE_ANALYSIS))
                  ProjectTreeBuilder.addEnsembleElementNodes(getResultsTree(), component, false, true);
            }
            else if (nodeType.equals(NodeType.JUNCTION))
            {
               ExplorerNode runNode = (ExplorerNode) component.getParent();
               NodeData userData = (NodeData) runNode.getUserObject();
               if (userData.getType().equals(NodeType.RUN))
                  ProjectTreeBuilder.addRunElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.OPTIMIZATION_TRIAL))
                  ProjectTreeBuilder.addOptimizationElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.FORECAST_ALTERNATIVE))
                  ProjectTreeBuilder.addForecastElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.DEPTH_AREA_ANALYSIS_POINT))
                  ProjectTreeBuilder.addDepthAreaElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.UNCERTAINTY_ANALYSIS))
                  ProjectTreeBuilder.addUncertaintyElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.FREQUENCY_ORDINATE))
                  ProjectTreeBuilder.addFrequencyElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.ENSEMBLE_ANALYSIS))
                  ProjectTreeBuilder.addEnsembleElementNodes(getResultsTree(), component, false, true);
            }
            else if (nodeType.equals(NodeType.RESERVOIR))
            {
               ExplorerNode runNode = (ExplorerNode) component.getParent();
               NodeData userData = (NodeData) runNode.getUserObject();
               if (userData.getType().equals(NodeType.RUN))
                  ProjectTreeBuilder.addRunElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.OPTIMIZATION_TRIAL))
                  ProjectTreeBuilder.addOptimizationElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.FORECAST_ALTERNATIVE))
                  ProjectTreeBuilder.addForecastElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.DEPTH_AREA_ANALYSIS_POINT))
                  ProjectTreeBuilder.addDepthAreaElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.UNCERTAINTY_ANALYSIS))
                  ProjectTreeBuilder.addUncertaintyElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.FREQUENCY_ORDINATE))
                  ProjectTreeBuilder.addFrequencyElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.ENSEMBLE_ANALYSIS))
                  ProjectTreeBuilder.addEnsembleElementNodes(getResultsTree(), component, false, true);
            }
            else if (nodeType.equals(NodeType.SOURCE))
            {
               ExplorerNode runNode = (ExplorerNode) component.getParent();
               NodeData userData = (NodeData) runNode.getUserObject();
               if (userData.getType().equals(NodeType.RUN))
                  ProjectTreeBuilder.addRunElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.OPTIMIZATION_TRIAL))
                  ProjectTreeBuilder.addOptimizationElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.FORECAST_ALTERNATIVE))
                  ProjectTreeBuilder.addForecastElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.DEPTH_AREA_ANALYSIS_POINT))
                  ProjectTreeBuilder.addDepthAreaElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.UNCERTAINTY_ANALYSIS))
                  ProjectTreeBuilder.addUncertaintyElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.FREQUENCY_ORDINATE))
                  ProjectTreeBuilder.addFrequencyElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.ENSEMBLE_ANALYSIS))
                  ProjectTreeBuilder.addEnsembleElementNodes(getResultsTree(), component, false, true);
            }
            else if (nodeType.equals(NodeType.DIVERSION))
            {
               ExplorerNode runNode = (ExplorerNode) component.getParent();
               NodeData userData = (NodeData) runNode.getUserObject();
               if (userData.getType().equals(NodeType.RUN))
                  ProjectTreeBuilder.addRunElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.OPTIMIZATION_TRIAL))
                  ProjectTreeBuilder.addOptimizationElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.FORECAST_ALTERNATIVE))
                  ProjectTreeBuilder.addForecastElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.DEPTH_AREA_ANALYSIS_POINT))
                  ProjectTreeBuilder.addDepthAreaElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.UNCERTAINTY_ANALYSIS))
                  ProjectTreeBuilder.addUncertaintyElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.FREQUENCY_ORDINATE))
                  ProjectTreeBuilder.addFrequencyElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.ENSEMBLE_ANALYSIS))
                  ProjectTreeBuilder.addEnsembleElementNodes(getResultsTree(), component, false, true);
            }
            else if (nodeType.equals(NodeType.SINK))
            {
               ExplorerNode runNode = (ExplorerNode) component.getParent();
               NodeData userData = (NodeData) runNode.getUserObject();
               if (userData.getType().equals(NodeType.RUN))
                  ProjectTreeBuilder.addRunElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.OPTIMIZATION_TRIAL))
                  ProjectTreeBuilder.addOptimizationElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.FORECAST_ALTERNATIVE))
                  ProjectTreeBuilder.addForecastElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.DEPTH_AREA_ANALYSIS_POINT))
                  ProjectTreeBuilder.addDepthAreaElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.UNCERTAINTY_ANALYSIS))
                  ProjectTreeBuilder.addUncertaintyElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.FREQUENCY_ORDINATE))
                  ProjectTreeBuilder.addFrequencyElementNodes(getResultsTree(), component, false, true);
               else if (userData.getType().equals(NodeType.ENSEMBLE_ANALYSIS))
                  ProjectTreeBuilder.addEnsembleElementNodes(getResultsTree(), component, false, true);
            }
            else if (nodeType.equals(NodeType.GRAPH_OPTIMIZED_OBS_DATA) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               Hms.hmsDialogManager().showOptimizedObservedGraph(ddi.getPrimaryKey());
            }
            else if (nodeType.equals(NodeType.GRAPH_OBJECTIVE_FUNCTION) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               Hms.hmsDialogManager().showObjectiveFunctionGraph(ddi.getPrimaryKey());
            }
            else if (nodeType.equals(NodeType.GRAPH_CONVERGENCE_STATISTIC) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               Hms.hmsDialogManager().showConvergenceGraph(ddi.getPrimaryKey());
            }
            else if (nodeType.equals(NodeType.GRAPH_OPTIMIZED_PARAMETER) && component.getHasData())
            {
               // The element name comes from the parent node and the index from this node's data,
               // which must be an Integer. A null value fails on unboxing and is reported by the
               // catch block.
               String element = ((NodeData) ((ExplorerNode) component.getParent()).getUserObject()).getElement().getName();
               Integer index = (Integer) userObject.getElement().getData();
               Hms.hmsDialogManager().showOptimizedParameterGraph(element, index.intValue());
            }
            else if (nodeType.equals(NodeType.SUMMARY_OBJECTIVE_FUNCTION) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               Hms.hmsDialogManager().showObjectiveFunctionSummary(ddi.getPrimaryKey());
            }
            else if (nodeType.equals(NodeType.SUMMARY_OPTIMIZED_PARAMETERS) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               Hms.hmsDialogManager().showOptimizedParametersSummary(ddi.getPrimaryKey());
            }
            else if (nodeType.equals(NodeType.SUMMARY_RUN_GLOBAL) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               Hms.hmsDialogManager().showGlobalSummary(ddi.getPrimaryKey(), ddi.getType());
            }
            else if (nodeType.equals(NodeType.SUMMARY_FAC_GLOBAL) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               // Unlike the run summary, this view also receives the depth-area and forecast keys.
               Hms.hmsDialogManager().showAnalysisGlobalSummary(ddi.getPrimaryKey(), ddi.getType(), ddi.getDepthAreaKey(), ddi.getForecastKey());
            }
            else if (nodeType.equals(NodeType.SUMMARY_RUN_CALIBRATION) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               Hms.hmsDialogManager().showCalibrationSummary(ddi.getPrimaryKey(), ddi.getType());
            }
            else if (nodeType.equals(NodeType.SUMMARY_DA_PEAK_FLOW) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               Hms.hmsDialogManager().showPeakFlowSummary(ddi.getPrimaryKey());
            }
            else if (nodeType.equals(NodeType.SUMMARY_ELEMENT_RUN) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               // The dialog takes a list of element keys. Opened from a single node, the list
               // always holds just that node's source key.
               List elements = new ArrayList<>();
               elements.add(ddi.getSourceKey());
               Hms.hmsDialogManager().showElementSummary(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
            }
            else if (nodeType.equals(NodeType.SUMMARY_ELEMENT_FOR) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               List elements = new ArrayList<>();
               elements.add(ddi.getSourceKey());
               Hms.hmsDialogManager().showElementSummary(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
            }
            else if (nodeType.equals(NodeType.SUMMARY_ELEMENT_OPT) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               List elements = new ArrayList<>();
               elements.add(ddi.getSourceKey());
               Hms.hmsDialogManager().showElementSummary(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
            }
            else if (nodeType.equals(NodeType.SUMMARY_ELEMENT_DAA) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               List elements = new ArrayList<>();
               elements.add(ddi.getSourceKey());
               Hms.hmsDialogManager().showElementSummary(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
            }
            else if (nodeType.equals(NodeType.SUMMARY_ELEMENT_FAC) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               List elements = new ArrayList<>();
               elements.add(ddi.getSourceKey());
               Hms.hmsDialogManager().showElementSummary(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
            }
            else if (nodeType.equals(NodeType.GRAPH_ELEMENT_RUN) && component.getHasData())
            {
              DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
              List elements = new ArrayList<>();
              elements.add(ddi.getSourceKey());
              // Snow graphs are told apart only by the node's display text. The node's toString
              // must equal this message text exactly; any difference opens the plain element graph
              // instead.
              String stringToCompare = Messages.getText("PE3_RunElementSnowGraph");

              if (userObject.toString().equals(stringToCompare))
              {
                Hms.hmsDialogManager().showElementSnowGraph(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
              }
              else
              {
                Hms.hmsDialogManager().showElementGraph(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
              }
            }
            else if (nodeType.equals(NodeType.GRAPH_ELEMENT_FOR) && component.getHasData())
            {
              DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
              List elements = new ArrayList<>();
              elements.add(ddi.getSourceKey());
              String stringToCompare = Messages.getText("PE3_ForElementSnowGraph");
              if (userObject.toString().equals(stringToCompare))
              {
                Hms.hmsDialogManager().showElementSnowGraph(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
              }
              else
              {
                Hms.hmsDialogManager().showElementGraph(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
              }
            }
            else if (nodeType.equals(NodeType.GRAPH_ELEMENT_OPT) && component.getHasData())
            {
              DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
              List elements = new ArrayList<>();
              elements.add(ddi.getSourceKey());
              String stringToCompare = Messages.getText("PE3_OptElementSnowGraph");
              if (userObject.toString().equals(stringToCompare))
              {
                Hms.hmsDialogManager().showElementSnowGraph(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
              }
              else
              {
                Hms.hmsDialogManager().showElementGraph(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
              }
            }
            else if (nodeType.equals(NodeType.GRAPH_ELEMENT_DAA) && component.getHasData())
            {
              DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
              List elements = new ArrayList<>();
              elements.add(ddi.getSourceKey());
              String stringToCompare = Messages.getText("PE3_DaaElementSnowGraph");
              if (userObject.toString().equals(stringToCompare))
              {
                Hms.hmsDialogManager().showElementSnowGraph(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
              }
              else
              {
                Hms.hmsDialogManager().showElementGraph(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
              }
            }
            else if (nodeType.equals(NodeType.GRAPH_ELEMENT_FAC) && component.getHasData())
            {
               // This result type has no snow-graph variant, so it always opens the plain element
               // graph.
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               List elements = new ArrayList<>();
               elements.add(ddi.getSourceKey());
               Hms.hmsDialogManager().showElementGraph(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
            }
            else if (nodeType.equals(NodeType.TIMESERIES_ELEMENT_RUN) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               List elements = new ArrayList<>();
               elements.add(ddi.getSourceKey());
               Hms.hmsDialogManager().showElementTimeSeries(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
            }
            else if (nodeType.equals(NodeType.TIMESERIES_ELEMENT_FOR) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               List elements = new ArrayList<>();
               elements.add(ddi.getSourceKey());
               Hms.hmsDialogManager().showElementTimeSeries(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
            }
            else if (nodeType.equals(NodeType.TIMESERIES_ELEMENT_OPT) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               List elements = new ArrayList<>();
               elements.add(ddi.getSourceKey());
               Hms.hmsDialogManager().showElementTimeSeries(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
            }
            else if (nodeType.equals(NodeType.TIMESERIES_ELEMENT_DAA) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               List elements = new ArrayList<>();
               elements.add(ddi.getSourceKey());
               Hms.hmsDialogManager().showElementTimeSeries(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
            }
            else if (nodeType.equals(NodeType.TIMESERIES_ELEMENT_FAC) && component.getHasData())
            {
               DataDisplayInfo ddi = (DataDisplayInfo) userObject.getElement().getData();
               List elements = new ArrayList<>();
               elements.add(ddi.getSourceKey());
               Hms.hmsDialogManager().showElementTimeSeries(ddi.getType(), ddi.getPrimaryKey(), ddi.getForecastKey(), ddi.getDepthAreaKey(), elements);
            }
            else if (nodeType.equals(NodeType.RUN_RESULT))
            {
               // This is the same node as component. The folder skip and ancestor walk below
               // mirror the multi-selection path for a RUN compute.
               ExplorerNode node = (ExplorerNode) path.getLastPathComponent();
               SeriesType seriesType = (SeriesType) ((NodeData) node.getUserObject()).getElement().getData();
               ExplorerNode parentNode = (ExplorerNode) node.getParent();
               NodeData parentNodeData = (NodeData) parentNode.getUserObject();
               if (parentNodeData.getType().equals(NodeType.SEDIMENT_RESULT_FOLDER) ||
                   parentNodeData.getType().equals(NodeType.TWO_D_CONNECTION_RESULT_FOLDER))
               {
                  parentNode = (ExplorerNode) parentNode.getParent();
                  parentNodeData = (NodeData) parentNode.getUserObject();
               }
               // This is the name of the element that owns the result, after any folder skip.
               String key = parentNodeData.getElement().getName();
               if (NodeType.TWO_D_CONNECTION.equals(parentNodeData.getType()))
               {
                  // This uses the same layout as the multi-selection path: the test name is two
                  // levels above the connection and the first key three levels above it.
                  ExplorerNode resultNode = parentNode;
                  String testName = ((NodeData) ((ExplorerNode) resultNode.getParent().getParent()).getUserObject()).getElement().getName();
                  String elementName = ((NodeData) ((ExplorerNode) resultNode.getParent().getParent().getParent()).getUserObject()).getElement().getName();
                  showConnectionRunResult(ComputeType.RUN, elementName, "", "", testName, key, seriesType);
               }
               else
               {
                  // The first key is the name of the node directly above the element.
                  String elementName = ((NodeData) ((ExplorerNode) parentNode.getParent()).getUserObject()).getElement().getName();
                  showRunResult(ComputeType.RUN, elementName, "", "", key, seriesType);
               }
            }
            else if (nodeType.equals(NodeType.FREQUENCY_RESULT))
            {
               ExplorerNode node = (ExplorerNode) path.getLastPathComponent();
               SeriesType seriesType = (SeriesType) ((NodeData) node.getUserObject()).getElement().getData();
               ExplorerNode parentNode = (ExplorerNode) node.getParent();
               NodeData parentNodeData = (NodeData) parentNode.getUserObject();
               if (parentNodeData.getType().equals(NodeType.SEDIMENT_RESULT_FOLDER) ||
                   parentNodeData.getType().equals(NodeType.TWO_D_CONNECTION_RESULT_FOLDER))
               {
                  parentNode = (ExplorerNode) parentNode.getParent();
                  parentNodeData = (NodeData) parentNode.getUserObject();
               }
               String key = parentNodeData.getElement().getName();
               // Here the keys come from the element node's own data, which must be a
               // DataDisplayInfo, not from an ordinate above it.
               DataDisplayInfo ddi = (DataDisplayInfo) parentNodeData.getElement().getData();
               String analysisPoint = ddi.getPrimaryKey();
               String frequencyAnalysis = ddi.getForecastKey();
               // These are passed in the same positions as in the multi-selection path: primary
               // key, then forecast key, then depth-area key.
               String forecast = ddi.getDepthAreaKey();
               if (NodeType.TWO_D_CONNECTION.equals(parentNodeData.getType()))
               {
                  ExplorerNode resultNode = parentNode;
                 String testName = ((NodeData) ((ExplorerNode) resultNode.getParent().getParent()).getUserObject()).getElement().getName();
                 showConnectionRunResult(ComputeType.FREQUENCY_ANALYSIS, analysisPoint, frequencyAnalysis, forecast, testName, key, seriesType);
               }
               else
                  showRunResult(ComputeType.FREQUENCY_ANALYSIS, analysisPoint, frequencyAnalysis, forecast, key, seriesType);
            }
            else if (nodeType.equals(NodeType.FORECAST_RESULT))
            {
               ExplorerNode node = (ExplorerNode) path.getLastPathComponent();
               SeriesType seriesType = (SeriesType) ((NodeData) node.getUserObject()).getElement().getData();
               ExplorerNode parentNode = (ExplorerNode) node.getParent();
               NodeData parentNodeData = (NodeData) parentNode.getUserObject();
               if (parentNodeData.getType().equals(NodeType.SEDIMENT_RESULT_FOLDER) ||
                   parentNodeData.getType().equals(NodeType.TWO_D_CONNECTION_RESULT_FOLDER))
               {
                  parentNode = (ExplorerNode) parentNode.getParent();
                  parentNodeData = (NodeData) parentNode.getUserObject();
               }
               String key = parentNodeData.getElement().getName();
               if (NodeType.TWO_D_CONNECTION.equals(parentNodeData.getType()))
               {
                  ExplorerNode resultNode = parentNode;
                  String elementName = ((NodeData) ((ExplorerNode) resultNode.getParent().getParent()).getUserObject()).getElement().getName();
                  // In the connection case, the name two levels up fills the test-name slot and
                  // the keys come from the node three levels up.
                  DataDisplayInfo ddi = (DataDisplayInfo) ((NodeData) ((ExplorerNode) resultNode.getParent().getParent().getParent()).getUserObject()).getElement().getData();
                  String source = ddi.getPrimaryKey();
                  String target = ddi.getForecastKey();
                  showConnectionRunResult(ComputeType.FORECAST, source, target, "", elementName, key, seriesType);
               }
               else
               {
                  // The keys come from the node directly above the element. The depth-area slot
                  // stays empty.
                  DataDisplayInfo ddi = (DataDisplayInfo) ((NodeData) ((ExplorerNode) parentNode.getParent()).getUserObject()).getElement().getData();
                  String source = ddi.getPrimaryKey();
                  String target = ddi.getForecastKey();
                  showRunResult(ComputeType.FORECAST, source, target, "", key, seriesType);
               }
            }
            else if (nodeType.equals(NodeType.OPTIMIZATION_RESULT))
            {
               // This is the same walk as for run results, with TRIAL as the compute type.
               ExplorerNode node = (ExplorerNode) path.getLastPathComponent();
               SeriesType seriesType = (SeriesType) ((NodeData) node.getUserObject()).getElement().getData();
               ExplorerNode parentNode = (ExplorerNode) node.getParent();
               NodeData parentNodeData = (NodeData) parentNode.getUserObject();
               if (parentNodeData.getType().equals(NodeType.SEDIMENT_RESULT_FOLDER) ||
                   parentNodeData.getType().equals(NodeType.TWO_D_CONNECTION_RESULT_FOLDER))
               {
                  parentNode = (ExplorerNode) parentNode.getParent();
                  parentNodeData = (NodeData) parentNode.getUserObject();
               }
               String key = parentNodeData.getElement().getName();

               if (NodeType.TWO_D_CONNECTION.equals(parentNodeData.getType()))
               {
                  ExplorerNode resultNode = parentNode;
                  String testName = ((NodeData) ((ExplorerNode) resultNode.getParent().getParent()).getUserObject()).getElement().getName();
                  String elementName = ((NodeData) ((ExplorerNode) resultNode.getParent().getParent().getParent()).getUserObject()).getElement().getName();
                  showConnectionRunResult(ComputeType.TRIAL, elementName, "", "", testName, key, seriesType);
               }
               else
               {
                  String elementName = ((NodeData) ((ExplorerNode) parentNode.getParent()).getUserObject()).getElement().getName();
                  showRunResult(ComputeType.TRIAL, elementName, "", "", key, seriesType);
               }
            }
            else if (nodeType.equals(NodeType.DEPTH_AREA_RESULT))
            {
               ExplorerNode node = (ExplorerNode) path.getLastPathComponent();
               SeriesType seriesType = (SeriesType) ((NodeData) node.getUserObject()).getElement().getData();
               ExplorerNode parentNode = (ExplorerNode) node.getParent();
               NodeData parentNodeData = (NodeData) parentNode.getUserObject();
               if (parentNodeData.getType().equals(NodeType.SEDIMENT_RESULT_FOLDER) ||
                   parentNodeData.getType().equals(NodeType.TWO_D_CONNECTION_RESULT_FOLDER))
               {
                  parentNode = (ExplorerNode) parentNode.getParent();
                  parentNodeData = (NodeData) parentNode.getUserObject();
               }
               String key = parentNodeData.getElement().getName();
               if (NodeType.TWO_D_CONNECTION.equals(parentNodeData.getType()))
               {
                  ExplorerNode resultNode = parentNode;
                  String elementName = ((NodeData) ((ExplorerNode) resultNode.getParent().getParent()).getUserObject()).getElement().getName();
                  // resultNode now points three levels above the connection, and its name fills
                  // the depth-area slot. Its parent's name, four levels above the connection,
                  // becomes the first key, and the name two levels up fills the test-name slot.
                  resultNode = (ExplorerNode) resultNode.getParent().getParent().getParent();
                  String testName = ((NodeData) resultNode.getUserObject()).getElement().getName();
                  String forecast = ((NodeData) ((ExplorerNode) resultNode.getParent()).getUserObject()).getElement().getName();
                  showConnectionRunResult(ComputeType.DEPTH_AREA, forecast, "", testName, elementName, key, seriesType);
               }
               else
               {
                  // This steps up to the node above the element. Its name fills the depth-area
                  // slot and its parent's name becomes the first key, matching the depth-area
                  // point case of the multi-selection path.
                  parentNode = (ExplorerNode) parentNode.getParent();
                  String elementName = ((NodeData) parentNode.getUserObject()).getElement().getName();
                  String forecast = ((NodeData) ((ExplorerNode) parentNode.getParent()).getUserObject()).getElement().getName();
                  showRunResult(ComputeType.DEPTH_AREA, forecast, "", elementName, key, seriesType);
               }
            }
         }
      }
      catch (Exception e)
      {
         // Any mismatch between the tree shape and the casts above, a missing ancestor or a
         // failing handler ends here. The message supplier is only evaluated if the record is
         // logged.
         logger.log(Level.SEVERE, e, e::getMessage);

         showComponentEditorError();
      }
      finally
      {
         // This runs on every exit from the try, balancing the raise made before it.
         adjustLoadDepth(false);
      }
   }
}
