package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.optimization.TrialProject;
import hms.model.project.ProjectEntry;

import java.util.List;

/**
 * <code>TrialNodeUpdater</code> inserts the specified trial node.
 * 
 */
public class TrialNodeUpdater extends ExplorerTask {

  private String name = "";
  
  /**
   * Creates a <code>TrialNodeUpdater</code> instance.
   *
   * @param name the name of the trial node.
   */
  public TrialNodeUpdater(String name) {
    this.name = name;
  }

  @Override
  public void run() {    
    DepthTreeModel model = (DepthTreeModel) getComputeTree().getModel();    
    AnalysisTreeNode root = (AnalysisTreeNode) model.getRoot();
    
    // Read before any folder is added: an empty root means this is the first node in the tree, so
    // the root row is expanded at the end.
    boolean expand = root.getChildCount() == 0;
    
    //----- add the trial folder node, if needed
    
    String folderName = Messages.getText("PE2_Trial");
    AnalysisTreeNode trialFolderNode = getComputeTree().findRootChild(folderName);
    
    // The trial folder is created only once, under its localized name, and is looked up again
    // below so both paths end with the same node.
    if (trialFolderNode == null) {
      //----- create the project entry
      
      ProjectEntry project = new ProjectEntry();
      project.setName(Messages.getText("PE2_Trial"));
      
      //----- create the node
      
      AnalysisTreeNode node = new AnalysisTreeNode(new NodeData(NodeType.UNDEFINED, project));
      
      int rootIndex = getComputeTree().countNodesBefore(project.getName());
      model.insertNodeInto(node, root, rootIndex);
    }

    //----- get the trial folder
    
    trialFolderNode =  getComputeTree().findRootChild(folderName);
    
    //----- find the insert index for the trial node
    
    int count = trialFolderNode.getChildCount();
    // Defaults to the end, so a name that collates after every existing trial is appended.
    int nodeIndex = count;
    
    for (int i = 0; i < count; i++) {
      AnalysisTreeNode child = (AnalysisTreeNode) trialFolderNode.getChildAt(i);    
      NodeData nodeData = (NodeData) child.getUserObject();

      // Inserts before the first child whose name collates after this one, so equal names go after
      // existing ones. With children "A" and "C", "B" gets index 1.
      if (DataUtil.getCollator().compare(name, nodeData.getElement().getName()) < 0) {
        nodeIndex = i;
        break;
      }
    }
    
    //----- create the project entry
    
    ProjectEntry project = new ProjectEntry();
    project.setName(name);    
    
    //----- create the trial node
    
    AnalysisTreeNode trialNode = new AnalysisTreeNode(new NodeData(NodeType.OPTIMIZATION_TRIAL, project));
    
    //----- get the trial parameter info from the trial
    
    TrialProject trial = ProjectDataRegistry.getProject().getOptimizationManager().findByName(name);
    // Stays null when no trial has this name, and the trial node is then added with no parameter
    // children.
    List parameters = null;
    
    if (trial != null) {
      parameters = trial.getOptimizationVariables();
    }
      
    //----- add trial parameter nodes

    if ((parameters != null) && (parameters.size() > 0)) {
      // Parameters are numbered from 1: the third is named with the PE2_TrialParam text plus " 3"
      // and holds the value 3.
      for (int i = 1; i <= parameters.size(); i++) {
        //----- create the project entry
       
        project = new ProjectEntry();
                  
        StringBuilder sb = new StringBuilder(Messages.getText("PE2_TrialParam"));
        
        sb.append(" ");
        sb.append(Integer.toString(i));
        
        project.setName(sb.toString());
        project.setValue(Integer.valueOf(i));
            
        //----- create the node
            
        AnalysisTreeNode leaf = new AnalysisTreeNode(new NodeData(NodeType.TRIAL_PARAMETER, project));
        
        //----- add the node to the tree 
        
        if (leaf != null) {
          // Leaves are attached to the trial node before it is in the tree, so the single insert
          // below adds them all.
          model.insertNodeInto(leaf, trialNode, trialNode.getChildCount());
        }
      }
    }
    
    //----- add the trial node to the tree
        
    model.insertNodeInto(trialNode, trialFolderNode, nodeIndex);
        
    //----- expand the root folder, if needed
    
    if (expand) {
      getComputeTree().expandRow(0);
    }
  }
}
