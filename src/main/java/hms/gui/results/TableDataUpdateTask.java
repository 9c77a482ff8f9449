package hms.gui.results;

/**
 * A Runnable that adds a DataDisplayInfo to the table panel of a ResultsFrame.
 */
class TableDataUpdateTask
  implements Runnable
{

/**
 * The DataDisplayInfo being appended/displayed.
 */
  final DataDisplayInfo displayInfo;

/**
 * The frame managing this addition.
 */
  final ResultsFrame resultsFrame;

/**
 * INTERNAL -- Defines the runnable object used to add a data column to the table.
 *
 * @param p_frame The ResultsFrame reference used to point to the table.
 * @param info The DataDisplayInfo object describing what to display.
 */
  TableDataUpdateTask (ResultsFrame p_frame, DataDisplayInfo info)
  {super();

    resultsFrame = p_frame;
    displayInfo = info;

    return;
  }

/**
 * Adds the DataDisplayInfo to the table.
 */
  @Override
  public void run ()
  {
    // Needs the init task to have run first; a null tablePanel throws here, so queue this after it
    // on the event thread.
    resultsFrame.content.addDisplayInfo (displayInfo);

    return;
  }

}
