/*
 * Shows an optimization trial's objective function graph in an internal window whose contents are
 * built and torn down on the Swing event thread. The constructor only sets up the window and keeps
 * the trial project; buildContent then queues a builder that creates the graph, titles the frame
 * and sizes it. A title-bar close reaches hideAndDispose through the closer listener, while
 * close() queues a disposer that does the same teardown and also clears the model. Both teardown
 * paths read the graph field, so buildContent has to have run first.
 */
package hms.gui.results;

import hms.IconStore;
import hms.gui.GraphOwner;
import hms.gui.HelpAware;
import hms.gui.Refreshable;
import hms.model.optimization.TrialProject;
import hms.model.project.ComputeType;
import hms.util.PrintManager;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

/**
*   
*   Frame for displaying the objective function graph
*
*   @see ObjectiveFunctionGraph
*/
public class ObjectiveFunctionFrame extends JInternalFrame implements GraphOwner, Refreshable, HelpAware
{
  //  to access the run model internals
  protected TrialProject model;
  
  /**
   * Null until the builder runs and set back to null on teardown; printContent and hideAndDispose
   * use it directly.
   */
  protected ObjectiveFunctionGraph graph;
  
  
  public ObjectiveFunctionFrame(TrialProject project)
  {
    super();
    setFrameIcon(IconStore.getIcon("EX_Graph"));
    setClosable(true);
    setMaximizable(true);
    setIconifiable(true);
    setResizable(true);
    
    addInternalFrameListener(hms.Hms.hmsFrame());
    addInternalFrameListener(new ObjectiveFunctionFrameCloser(this));
    // The default close action is turned off so that closing goes only through the closer listener
    // added above, which releases the graph before disposing.
    setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
    
    model = project;
  }  
  
  
  @Override
  public void close()
  {
    ObjectiveFunctionFrameDisposer runnable = new ObjectiveFunctionFrameDisposer(this, this);
    SwingUtilities.invokeLater(runnable);
  }  
  
  
  public void hideAndDispose()
  {
    // The visibility check makes repeated calls harmless: after the first call the frame is
    // hidden, so later calls skip the release and the removal from the dialog manager.
    if (isVisible())
    {
      setVisible(false);
      graph.release();
      graph = null;
      hms.Hms.hmsDialogManager().remove(this);
      dispose();
    }  
  }  
  
  /**
  *   Sends the panel's graph to the print manager.
  */
  @Override
  public void printContent()
  {
    // sends the graph to print
    PrintManager.print(graph, true);
  }  
  
  
  /**
   * The graph-owner identifiers are empty here; only the model name, compute type and project key
   * carry values.
   */
  @Override
  public String getTableId()
  {
    return "";
  }  
  
  
  @Override
  public String getKeyName()
  {
    return "";
  }
  
  
  @Override
  public String getLabel()
  {
    return "";
  }  
  
  
  @Override
  public String getModelName()
  {
    return model.getModelName();
  }
  
  
  @Override
  public ComputeType getProject()
  {
    return model.getComputeType();
  }  
  
  
  public void buildContent()
  {
    ObjectiveFunctionFrameBuilder runnable = new ObjectiveFunctionFrameBuilder(this, this);
    SwingUtilities.invokeLater(runnable);
  }  
  
  
  

  /**
   * The project key is the trial's model name, the same value getModelName returns.
   */
  @Override
  public String getProjectKey() {
    return getModelName();
  }
}
