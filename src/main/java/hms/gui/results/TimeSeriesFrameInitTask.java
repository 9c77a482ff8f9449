package hms.gui.results;

import hms.Messages;
import hms.gui.GraphOwner;
import hms.model.data.ProjectDataRegistry;

import java.awt.Container;

/**
 * A Runnable used to initialize the contents of the table.
 */
class TimeSeriesFrameInitTask
  implements Runnable
{
/**
 * The managed frame to initialize.
 */
  final TimeSeriesTableFrame frame;

/**
 * The owner reference handed to the table panel.
 */
  final GraphOwner owner;

/**
 * INTERNAL -- Defines the runnable object used to initialize the contents of the table.
 *
 * @param tableFrame The managed frame used to display the actual table.
 * @param gowner The GraphOwner reference, used to identify who this table is associated with.
 */
  TimeSeriesFrameInitTask (TimeSeriesTableFrame tableFrame, GraphOwner gowner)
  {super();

    frame = tableFrame;
    owner = gowner;

    return;
  }

/**
 * When executed, the frame's content is rebuilt with a new table panel, sized relative to the
 * parent (600 x 600 when there is no parent) and shown.
 */
  @Override
  public void run()
  {
    frame.setTitle (Messages.getString ("Table_Title"));

    Container contentPane = frame.getContentPane();
      contentPane.removeAll();

      frame.table = new TimeSeriesTablePanel(owner, ProjectDataRegistry.getProject());
      contentPane.add (frame.table);

    // The refresh is only queued, so it runs after this task has finished sizing and showing the
    // frame.
    frame.refreshTable();

    int height, width;

    try {
      // A frame with no parent throws NullPointerException here and gets the 600 fallback; with a
      // 1000 wide parent the width is 650.
      width = (int) (.65 * frame.getParent().getWidth());
    } catch (NullPointerException np) {
      width = 600;
    }

    try {
      // Same fallback for height; with an 800 high parent the height is 680.
      height = (int) (.85 * frame.getParent().getHeight());
    } catch (NullPointerException np) {
      height = 600;
    }

    frame.setSize(width, height);

     frame.setLocation(5, 5);

    frame.setVisible(true);
    frame.getContentPane().setVisible(true);

    return;
  }
}
