package hms.gui.explorer;

import hms.Messages;
import hms.NodeData;
import hms.NodeType;
import hms.model.project.ProjectEntry;

import javax.swing.tree.TreePath;

/**
 * <code>TrialParamAppender</code> appends a trial parameter node to the
 * specified trial node.
 * 
 */
public class TrialParamAppender extends ExplorerTask {

  private String name = "";
  
  /**
   * Creates a <code>TrialParamAppender</code> instance.
   *
   * @param name the name of the trial node.
   */
  public TrialParamAppender(String name) {
    this.name = name;
  }

  @Override
  public void run() {
    //----- find the trial node
    
    AnalysisTreeNode trialNode = getComputeTree().findTrialNode(name);
    
    // Does nothing when no trial node has this name.
    if (trialNode != null) {   
      DepthTreeModel model = (DepthTreeModel) getComputeTree().getModel();
  
      //----- create the project entry
     
      ProjectEntry project = new ProjectEntry();
          
      //----- setup the name and value
      
      int count = trialNode.getChildCount();
      
      // The number continues from the current child count. With three parameter nodes, the new one
      // is named with " 4" and holds the value 4, matching the 1-based numbering TrialNodeUpdater
      // uses.
      project.setName(Messages.getText("PE2_TrialParam").concat(" " + Integer.toString(count+1)));
      project.setValue(Integer.valueOf(count+1));
          
      //----- create the node
          
      NodeData nodeData = new NodeData(NodeType.TRIAL_PARAMETER, project);
      AnalysisTreeNode node = new AnalysisTreeNode(nodeData);
      
      //----- add the node to the tree 
      
      model.insertNodeInto(node, trialNode, trialNode.getChildCount());
        
      //----- expand the trial node
        
      TreePath parentPath = new TreePath(model.getPathToRoot(trialNode)); 
      // Expands the trial node so the new parameter is visible.
      getComputeTree().expandPath(parentPath);
    }
  }
}
