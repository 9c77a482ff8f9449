package hms.gui.results;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * A listener responsible for disposing of resources when the parent internal frame is closed.
 *
 * Uses the parent's dismiss() method to clean up the frame.
 */
class GlobalSummaryFrameCloseHandler
extends InternalFrameAdapter
{
/**
 * The frame being listened to.
 */
  final GlobalSummaryInternalFrame frame;

/**
 * INTERNAL -- Creates an instance of the InternalFrameAdapter used to catch close requests.
 *
 * @param p_frame The GlobalSummaryInternalFrame whose dismiss() method is used to start the shutdown
 * process.
 */
  GlobalSummaryFrameCloseHandler (GlobalSummaryInternalFrame p_frame)
  {super();
    frame = p_frame;
    return;
  }

/**
 * Catches all requests to close the frame and dismisses it.
 */
  @Override
    public void internalFrameClosing(InternalFrameEvent ife)
      {frame.dismiss();
    return;
  }
}
