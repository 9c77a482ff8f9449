/*
 * Adds a snow elevation band node under a subbasin's temp index or energy budget folder in the
 * project tree, keeping that folder's children in collated name order. The run method walks from
 * the basin node to the subbasin node to the folder, and reads the basin model through a proxy
 * that a finally block releases.
 */
package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ProjectEntry;

/**
 * <code>BasinElevationBandInserter</code> inserts an elevation band into a basins
 * param folders temp index or energy budget folder.
 * 
 */
public class BasinElevationBandInserter extends ExplorerTask {

  private final String basinName;
  private final String subbasinName;
  private final String bandName;
  
  /**
   * Creates a <code>BasinElevationBandInserter</code> instane. 
   * @param basinName A basin full name.
   * @param subbasinName A subbasin full name. 
   * @param bandName A band full name. 
   */
  public BasinElevationBandInserter(String basinName, String subbasinName, String bandName) {
    this.basinName = basinName;
    this.subbasinName = subbasinName;
    this.bandName = bandName;
  }

  @Override
  public void run() {
    ProjectTree tree = getNodeManager();
    
    if (tree == null) {
      return;
    }
    
    // Stops early when the basin node is absent or has no children, since the subbasin is looked
    // up beneath it.
    ProjectListTreeNode basinNode = tree.findBasinChild(basinName);
    if (basinNode == null || basinNode.getChildCount() == 0) {
      return;
    }
    
    ProjectListTreeNode subbasinNode = getNodeManager().findNestedChild(basinName, subbasinName);
    
    ProjectTreeModel model = (ProjectTreeModel) getNodeManager().getModel();    
    if(subbasinNode != null) {
      int children = subbasinNode.getChildCount();
      ProjectListTreeNode energyBudget = null;
      // Takes the first child named either the temp index or the energy budget folder, whichever
      // comes first in child order. When neither exists, energyBudget stays null and nothing is
      // inserted.
      for (int index = 0; index < children; index++) {
        ProjectListTreeNode child = (ProjectListTreeNode) subbasinNode.getChildAt(index);
        NodeData nodeData = (NodeData) child.getUserObject();
                
        final String tempIndexName = Messages.getText("TempIndex_Name");
        final String energyBudgetName = Messages.getText("EnergyBudget_Name");
        
        if (nodeData.getElement().getName().compareTo(tempIndexName) == 0) {
          energyBudget = child;
          break;          
        } else if (nodeData.getElement().getName().compareTo(energyBudgetName) == 0) {
          energyBudget = child;
          break;         
        }
      }

      if (energyBudget != null) {
        // The proxy acquired here is released in the finally below, even if the element lookup
        // throws.
        BasinModel3 project = ProjectDataRegistry.getProject().getBasinProxy(basinName);
        BasinModel2 basin = project.getBasin();

        try {
          // The band is added only when the basin model still holds the subbasin, not just the
          // tree.
          if(basin.findElementByName(subbasinName) != null) {
            //----- add the elevation to energy budget
            
            int count = energyBudget.getChildCount();
            // Defaults to appending; the loop moves it to the first child whose name collates
            // after bandName. With children A and C and band B, the index becomes 1.
            int nodeIndex = count;
            
            for (int k = 0; k < count; k++) {
              ProjectListTreeNode child = (ProjectListTreeNode) energyBudget.getChildAt(k);    
              NodeData nodeData = (NodeData) child.getUserObject();

              if (DataUtil.getCollator().compare(bandName, nodeData.getElement().getName()) < 0) {
                nodeIndex = k;
                break;
              }
            }
            
            ProjectEntry project1 = new ProjectEntry(bandName, null, null);
            
            NodeData nodeData = new NodeData(NodeType.SNOW_ELEVATION_BAND, project1);
            ProjectListTreeNode node = new ProjectListTreeNode(nodeData, false);

            model.insertNodeInto(node, energyBudget, nodeIndex);
          }          
        } finally {
          project.release();
        }
      }
    }
  }
}
