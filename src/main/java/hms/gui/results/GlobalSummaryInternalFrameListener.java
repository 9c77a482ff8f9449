package hms.gui.results;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * A listener responsible for disposing of resources when the parent internal frame is closed.
 */
class GlobalSummaryInternalFrameListener
extends InternalFrameAdapter
{
/**
 * The frame being listened to.
 */
  final GlobalSummaryInternalFrame frame;

/**
 * INTERNAL -- Creates an instance of the InternalFrameAdapter used to catch close requests.
 *
 * @param iframe The GlobalSummaryInternalFrame whose dismiss() method is used to start the shutdown
 * process.
 */
  GlobalSummaryInternalFrameListener (GlobalSummaryInternalFrame iframe)
  {super();
    frame = iframe;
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
