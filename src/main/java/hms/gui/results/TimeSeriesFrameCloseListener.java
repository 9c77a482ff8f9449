package hms.gui.results;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * A listener responsible for disposing of resources when the parent internal frame is closed.
 *
 * Uses the parent's disposeFrame() method to further cleanup the display frame a table is displayed
 * in.
 */
class TimeSeriesFrameCloseListener
  extends InternalFrameAdapter
{
/**
 * The frame being listened to.
 */
  final TimeSeriesTableFrame frame;

/**
 * INTERNAL -- Creates an instance of the InternalFrameAdapter used to catch close requests.
 *
 * @param tframe The TimeSeriesTableFrame whose disposeFrame() method is used to start the shutdown
 * process.
 */
  TimeSeriesFrameCloseListener (TimeSeriesTableFrame tframe)
  {super();

    frame = tframe;

    return;
  }

/**
 * Catches all requests to close the frame. Releases resources, clears tables and references, and
 * closes the frame.
 */
  @Override
    public void internalFrameClosing (InternalFrameEvent ife)
    {
      // Runs on the event thread, so the frame is released at once, not through a queued task.
      frame.disposeFrame();

      return;
    }
}
