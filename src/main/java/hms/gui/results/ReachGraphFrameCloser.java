package hms.gui.results;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
*   InternalFrameAdapter subclass that closes a reach graph frame when its
*   title bar close button is used.
*/

class ReachGraphFrameCloser extends InternalFrameAdapter
{
  final BaseResultFrame frame;
  
  
  ReachGraphFrameCloser(BaseResultFrame frame)
  {
    super();
    this.frame = frame;
  }  
  
  
  @Override
  public void internalFrameClosing(InternalFrameEvent event)
  {
    // The title-bar close goes through the frame's own closeFrame.
    frame.closeFrame();
  }  
  
  
}
