package hms.gui.results;

/**
*   Worker class used to hide and dispose an ObjectiveFunctionFrame on the event dispatch thread.
*/

class ObjectiveFunctionFrameDisposer
      implements Runnable
{
  final ObjectiveFunctionFrame owner;
  final ObjectiveFunctionFrame frame;
  
  
  ObjectiveFunctionFrameDisposer(ObjectiveFunctionFrame frame, ObjectiveFunctionFrame owner)
  {
    super();
    this.frame = frame;
    this.owner = owner;
  }
  
  
  @Override
  public void run()
  {
    // As in hideAndDispose, this path releases the graph before clearing it, and it also
    // clears model.
    if (frame.isVisible())
    {
      frame.setVisible(false);
      frame.graph.release();
      frame.graph = null;
      frame.model = null;
      hms.Hms.hmsDialogManager().remove(owner);
      frame.dispose();
      
    }
    
  }  
  
}
