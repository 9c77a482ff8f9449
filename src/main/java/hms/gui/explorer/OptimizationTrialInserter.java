package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.data.DataUtil;
import hms.model.project.ComputeType;
import hms.model.project.ProjectEntry;
import hms.gui.results.DataDisplayInfo;

/**
 * <code>OptimizationTrialInserter</code> inserts the specified optimization
 * trial node.
 * 
 */
public class OptimizationTrialInserter extends ExplorerTask {

  private String name = "";
  
  /**
   * Creates an <code>OptimizationTrialInserter</code> instance.
   *
   * @param name the name of the optimization trial to insert.
   */
  public OptimizationTrialInserter(String name) {
    this.name = name;
  }

  @Override
  public void run() {
    ExplorerTreeModel model = (ExplorerTreeModel) getResultsTree().getModel();
    ExplorerNode root = (ExplorerNode) model.getRoot();
    
    // Read before the folder insert. An empty root means this is the first node, so the root row
    // is expanded at the end.
    boolean expand = (root.getChildCount() == 0);
    
    //----- add the trials folder node, if needed

    if (getResultsTree().findFolderNode(Messages.getText("PE3_Trial")) == null) {
      // The folder is created with the first trial node, however many trials the manager holds
      // by the time this task runs.
      ProjectEntry project = new ProjectEntry();
      project.setName(Messages.getText("PE3_Trial"));
      
      ExplorerNode node = new ExplorerNode(new NodeData(NodeType.UNDEFINED, project));
      
      int rootIndex = getResultsTree().indexOfFolder(project.getName());
      model.insertNodeInto(node, root, rootIndex);
    }

    //----- get the trials folder
    
    ExplorerNode trialsFolderNode = getResultsTree().findFolderNode(Messages.getText("PE3_Trial"));
    
    //----- find the insert index for the trial node
    
    int count = trialsFolderNode.getChildCount();
    // Defaults to the end, so a name that collates after every existing trial is appended.
    int nodeIndex = count;
    
    for (int i = 0; i < count; i++) {
      ExplorerNode child = (ExplorerNode) trialsFolderNode.getChildAt(i);    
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
    // The value carries display info for this trial name with compute type TRIAL.
    project.setValue(new DataDisplayInfo(ComputeType.TRIAL, name, "", "", "", null));
    
    NodeData nodeData = new NodeData(NodeType.OPTIMIZATION_TRIAL, project);
    ExplorerNode node = new ExplorerNode(nodeData);

    model.insertNodeInto(node, trialsFolderNode, nodeIndex);
    
    if (expand) {
      getResultsTree().expandRow(0);
    }
  }
}
