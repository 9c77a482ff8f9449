package hms.gui.results;

import hms.model.optimization.TrialProject;

/**
*   
*   Frame for displaying the objective function graph
*
*   @see ObjectiveFunctionGraph
*/
public class ObjectiveFunctionPanel extends BaseGraphFrame
{
  
  /**
   * Graph frame for a trial project. The graph panel comes from removeFileMenuItems.
   */
  public ObjectiveFunctionPanel(TrialProject project)
  {
    super(project);
  }
  
  
  /**
   * Despite its name, this method supplies the graph panel placed in the frame.
   */
  @Override
  protected BaseObjFunGraphPanel removeFileMenuItems()
  {
    return new ObjectiveFunctionGraph(this, model);
  }  
  
  
}
