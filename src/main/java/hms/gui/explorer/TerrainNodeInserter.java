package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.data.DataUtil;
import hms.model.project.ProjectEntry;

/**
 * <code>TerrainNodeInserter</code> inserts the specified terrain node.
 * 
 */
public class TerrainNodeInserter extends ExplorerTask {

  private String name = "";
  
  /**
   * Creates a <code>TerrainNodeInserter</code> instance.
   *
   * @param name the name of the terrain to insert.
   */
  public TerrainNodeInserter(String name) {
    this.name = name;
  }

  @Override
  public void run() {
    ProjectTreeModel model = (ProjectTreeModel) getNodeManager().getModel();
    ProjectListTreeNode root = (ProjectListTreeNode) model.getRoot();
    
    // Read before the folder insert. An empty root means this is the first node, so the root row
    // is expanded at the end.
    boolean expand = (root.getChildCount() == 0);
    
    //----- add the terrain folder node, if needed
    
    if (getNodeManager().findRootChild(Messages.getText("PE1_Terrain")) == null) {
      //----- create the project entry
      
      ProjectEntry project = new ProjectEntry();
      // The terrain folder is created only when it is missing, typed TERRAIN_MANAGER rather than
      // UNDEFINED.
      project.setName(Messages.getText("PE1_Terrain"));
      
      //----- create the node
      
      ProjectListTreeNode node = new ProjectListTreeNode(new NodeData(NodeType.TERRAIN_MANAGER, project));
      
      // indexOfRootFolder picks where the folder goes among the root folders.
      int rootIndex = getNodeManager().indexOfRootFolder(project.getName());
      model.insertNodeInto(node, root, rootIndex);
        }

    //----- get the terrain folder
        
      ProjectListTreeNode terrainFolderNode =  getNodeManager().findRootChild(Messages.getText("PE1_Terrain"));
        
    //----- find the insert index for the terrain node
        
      int count = terrainFolderNode.getChildCount();
      // Defaults to the end, so a name that collates after every existing terrain is appended.
      int nodeIndex = count;
        
    for (int i = 0; i < count; i++) {
      ProjectListTreeNode child = (ProjectListTreeNode) terrainFolderNode.getChildAt(i);    
      NodeData nodeData = (NodeData) child.getUserObject();

      // Inserts before the first child whose name collates after this one. Equal names go after
      // existing ones.
      if (DataUtil.getCollator().compare(name, nodeData.getElement().getName()) < 0) {
          nodeIndex = i;
          break;
         }
      }
        
      //----- create the project entry
        
      ProjectEntry project = new ProjectEntry();
      project.setName(name);    
      
    //----- create the terrain node
      
      NodeData nodeData = new NodeData(NodeType.TERRAIN, project);
      ProjectListTreeNode node = new ProjectListTreeNode(nodeData);
    
      //----- add the terrain node to the tree
      
      model.insertNodeInto(node, terrainFolderNode, nodeIndex);
      
      //----- expand the root folder, if needed
      
      if (expand) {
    	  // Expands the root row so the new folder shows when the tree was empty before.
    	  getNodeManager().expandRow(0);
    }
    
  }
}
