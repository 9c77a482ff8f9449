package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.data.DataUtil;
import hms.model.project.ProjectEntry;

/**
 * <code>RunNodeInserter</code> inserts the specified run node.
 * 
 */
public class RunNodeInserter extends ExplorerTask {
  
  private String name = "";
  
  /**
   * Creates a <code>RunNodeInserter</code> instance.
   *
   * @param name the name of the run node.
   */
  public RunNodeInserter(String name) {
    this.name = name;
  }

  @Override
  public void run() {
    DepthTreeModel model = (DepthTreeModel) getComputeTree().getModel();    
    AnalysisTreeNode root = (AnalysisTreeNode) model.getRoot();
    
    // Read before the folder insert. An empty root means this is the first node, so the root row
    // is expanded at the end.
    boolean expand = root.getChildCount() == 0;
    
    //----- add the run folder node, if needed
    
    String folderName = Messages.getText("PE2_Run");
    AnalysisTreeNode runFolderNode = getComputeTree().findRootChild(folderName);
    
    // The run folder is created only when it is missing, under its localized name.
    if (runFolderNode == null) {
      //----- create the project entry
      
      ProjectEntry project = new ProjectEntry();
      project.setName(Messages.getText("PE2_Run"));
      
      //----- create the node
      
      AnalysisTreeNode node = new AnalysisTreeNode(new NodeData(NodeType.UNDEFINED, project));
      
      // indexOfRootFolder picks where the folder goes among the root folders.
      int rootIndex = getComputeTree().countNodesBefore(project.getName());
      model.insertNodeInto(node, root, rootIndex);
    }

    //----- get the run folder
    
    runFolderNode =  getComputeTree().findRootChild(folderName);
    
    //----- find the insert index for the run node
    
    int count = runFolderNode.getChildCount();
    // Defaults to the end, so a name that collates after every existing run is appended.
    int nodeIndex = count;
    
    for (int i = 0; i < count; i++) {
      AnalysisTreeNode child = (AnalysisTreeNode) runFolderNode.getChildAt(i);    
      NodeData nodeData = (NodeData) child.getUserObject();

      // Inserts before the first child whose name collates after this one. With runs "A" and "C",
      // "B" gets index 1.
      if (DataUtil.getCollator().compare(name, nodeData.getElement().getName()) < 0) {
        nodeIndex = i;
        break;
      }
    }
    
    //----- create the project entry
    
    ProjectEntry project = new ProjectEntry();
    project.setName(name);    
    
    //----- create the run node
    
    NodeData nodeData = new NodeData(NodeType.RUN, project);
    // Run nodes carry no value, only the name.
    AnalysisTreeNode node = new AnalysisTreeNode(nodeData);
        
    //----- add the run node to the tree
        
    model.insertNodeInto(node, runFolderNode, nodeIndex);
    
    //----- expand the root folder, if needed
    
    if (expand) {
      getComputeTree().expandRow(0);
    }
  }
}
