package hms.gui.results;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
*   InternalFrameAdapter subclass that hides and disposes an objective function frame
*   when it is closing.
*/

class ObjectiveFunctionFrameCloser extends InternalFrameAdapter
{
  final ObjectiveFunctionFrame frame;
  
  
  ObjectiveFunctionFrameCloser(ObjectiveFunctionFrame frame)
  {
    super();
    this.frame = frame;
  }  
  
  
  @Override
  public void internalFrameClosing(InternalFrameEvent event)
  {
    // Closing through the title bar goes through hideAndDispose, which also closes the graph.
    frame.hideAndDispose();
  }  
  
  
}
