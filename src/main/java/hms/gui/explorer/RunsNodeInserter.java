package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.data.DataUtil;
import hms.model.project.ComputeType;
import hms.model.project.ProjectEntry;
import hms.gui.results.DataDisplayInfo;

/**
 * <code>RunsNodeInserter</code> inserts the specified run node.
 * 
 */
public class RunsNodeInserter extends ExplorerTask {

  private String name = "";
  
  /**
   * Creates a <code>RunsNodeInserter</code> instance.
   *
   * @param name the name of the run to insert.
   */
  public RunsNodeInserter(String name) {
    this.name = name;
  }

  @Override
  public void run() {
    ExplorerTreeModel model = (ExplorerTreeModel) getResultsTree().getModel();
    ExplorerNode root = (ExplorerNode) model.getRoot();
    
    // Read before the folder insert. An empty root means this is the first node, so the root row
    // is expanded at the end.
    boolean expand = (root.getChildCount() == 0);
    
    //----- add the runs folder, if needed

    if (getResultsTree().findFolderNode(Messages.getText("PE3_Runs")) == null) {
      // The runs folder is created with the first run node, however many runs the manager holds
      // by the time this task runs.
      ProjectEntry project = new ProjectEntry();
      project.setName(Messages.getText("PE3_Runs"));
      
      ExplorerNode node = new ExplorerNode(new NodeData(NodeType.UNDEFINED, project));
      
      int rootIndex = getResultsTree().indexOfFolder(project.getName());
      model.insertNodeInto(node, root, rootIndex);
    }

    //----- get the runs folder
    
    ExplorerNode runsFolderNode = getResultsTree().findFolderNode(Messages.getText("PE3_Runs"));
    
    //----- find the insert index for the run node
    
    int count = runsFolderNode.getChildCount();
    // Defaults to the end, so a name that collates after every existing run is appended.
    int nodeIndex = count;
    
    for (int i = 0; i < count; i++) {
      ExplorerNode child = (ExplorerNode) runsFolderNode.getChildAt(i);    
      NodeData nodeData = (NodeData) child.getUserObject();

      // Inserts before the first child whose name collates after this one. Equal names go after
      // existing ones.
      if (DataUtil.getCollator().compare(name, nodeData.getElement().getName()) < 0) {
        nodeIndex = i;
        break;
      }
    }
    
    ProjectEntry project = new ProjectEntry();
    project.setName(name);    
    // The value carries display info for this run name with compute type RUN.
    project.setValue(new DataDisplayInfo(ComputeType.RUN, name, "", "", "", null));
    
    NodeData nodeData = new NodeData(NodeType.RUN, project);
    ExplorerNode node = new ExplorerNode(nodeData);

    model.insertNodeInto(node, runsFolderNode, nodeIndex);
    
    if (expand) {
      getResultsTree().expandRow(0);
    }
  }
}
