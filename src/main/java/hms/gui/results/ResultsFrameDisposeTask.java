package hms.gui.results;

/**
 * A runnable that asks the table panel of a ResultsFrame to rebuild itself.
 */
class ResultsFrameDisposeTask
  implements Runnable
{
/**
 * The ResultsFrame object associated with this task.
 */
  final ResultsFrame resultsFrame;

/**
 * INTERNAL -- Defines the runnable object used to delay the table rebuild until later, within the
 * event loop.
 *
 * @param frame The ResultsFrame reference (where to rebuild).
 */
  ResultsFrameDisposeTask (ResultsFrame frame)
  {super();

    resultsFrame = frame;

    return;
  }

/**
 * When executed, the table panel is asked to rebuild.
 */
  @Override
  public void run()
    {resultsFrame.content.rebuildLater();
  }

}
