package hms.gui.results;

/**
 * Used to close the frame, dropping its table reference and disposing of it.
 */
class TimeSeriesFrameDisposeTask
  implements Runnable
{
/**
 * The TimeSeriesTableFrame to close.
 */
  final TimeSeriesTableFrame frame;

/**
 * INTERNAL -- Creates an instance of TimeSeriesFrameDisposeTask.
 *
 * @param tframe The TimeSeriesTableFrame to close.
 */
  TimeSeriesFrameDisposeTask (TimeSeriesTableFrame tframe)
  {super();

    frame = tframe;

    return;
  }

/**
 * Executes the close operation on the frame.
 */
  @Override
  public void run ()
  {
    // The check makes repeat runs harmless; the panel is dropped without its dispose being called.
    if (frame.isVisible()) {
      frame.setVisible(false);
      frame.table = null;

      frame.dispose();
    }

    return;
  }
}
