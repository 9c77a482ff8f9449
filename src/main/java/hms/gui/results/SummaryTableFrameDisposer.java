package hms.gui.results;

import hms.gui.HelpAware;

/**
*   Worker class used to hide and dispose a SummaryTableFrame2 on the event dispatch thread.
*/

class SummaryTableFrameDisposer
      implements Runnable
{
  final SummaryTableFrame2 owner;
  final SummaryTableFrame2 frame;
  
  
  SummaryTableFrameDisposer(SummaryTableFrame2 frame, SummaryTableFrame2 owner)
  {
    super();
    this.frame = frame;
    this.owner = owner;
  }
  
  
  @Override
  public void run()
  {
    // As in hideAndDispose, the summary panel is released before being cleared. The model is also
    // cleared, unlike in hideAndDispose.
    if (frame.isVisible())
    {
      frame.setVisible(false);
      frame.summaryPanel.refresh();
      frame.summaryPanel = null;
      frame.model = null;
      hms.Hms.hmsDialogManager().remove((HelpAware) owner);
      frame.dispose();
      
    }
    
  }  
  
}
