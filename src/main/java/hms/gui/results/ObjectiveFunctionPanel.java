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
   * Graph frame for a trial project. The graph panel comes from createGraphPanel.
   */
  public ObjectiveFunctionPanel(TrialProject project)
  {
    super(project);
  }
  
  
  /**
   * Supplies the graph panel placed in the frame.
   */
  @Override
  protected BaseObjFunGraphPanel createGraphPanel()
  {
    return new ObjectiveFunctionGraph(this, model);
  }  
  
  
}
