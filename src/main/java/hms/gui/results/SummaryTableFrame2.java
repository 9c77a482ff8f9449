/*
 * Shows an optimization trial's summary table in a standalone window rather than an internal
 * frame. buildContent queues an updater on the event thread that fills the window, and closing
 * goes either through processWindowEvent, which runs hideAndDispose at once, or through close(),
 * which queues a disposer that also clears the model. Both teardown paths use the summaryPanel
 * field, so content has to be built first.
 */
package hms.gui.results;

import hms.IconStore;
import hms.gui.GraphOwner;
import hms.gui.HelpAware;
import hms.model.optimization.TrialProject;
import hms.model.project.ComputeType;

import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
*   
*   Frame for displaying a SummaryTable inside a non-MDI window
*
*   @see SummaryTable
*/
public class SummaryTableFrame2 extends JFrame implements GraphOwner, HelpAware
{
  //  to access the run model internals
  protected TrialProject model;
  
  /**
   * Null until content is built, and set back to null by either teardown path.
   */
  protected SummaryTable summaryPanel;
  
  
  public SummaryTableFrame2(TrialProject project)
  {
    super();
    setIconImage(IconStore.getIcon("EX_SummaryTable").getImage());
    setResizable(true);
    // Enabling window events makes processWindowEvent receive the closing event even when no
    // window listener is registered.
    enableEvents(WindowEvent.WINDOW_EVENT_MASK);
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    
    model = project;
  }  
  
  
  @Override
  public void processWindowEvent(WindowEvent event)
  {
    // The closing event goes only to hideAndDispose; passing it on as well would start the frame's
    // own close handling a second time.
    if (event.getID() == WindowEvent.WINDOW_CLOSING)
      hideAndDispose();
    else
      super.processWindowEvent(event);
  }  
  
  
  @Override
  public void close()
  {
    SummaryTableFrameDisposer runnable = new SummaryTableFrameDisposer(this, this);
    SwingUtilities.invokeLater(runnable);
  }  
  
  
  public void hideAndDispose()
  {
    // As in the internal-frame version, a second call finds the window hidden and does nothing.
    if (isVisible())
    {
      setVisible(false);
      summaryPanel.refresh();
      summaryPanel = null;
      hms.Hms.hmsDialogManager().remove((HelpAware) this);
      dispose();
    }  
  }  
  
  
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
    // The updater receives this window both as the frame and as its graph owner.
    SummaryFrameUpdater updater = new SummaryFrameUpdater(this, this);
    SwingUtilities.invokeLater(updater);
  }  
  
  
 

  /**
   * The project key is the trial's model name.
   */
  @Override
  public String getProjectKey() {
    return getModelName();
  }
}
