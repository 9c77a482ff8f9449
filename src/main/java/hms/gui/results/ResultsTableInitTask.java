package hms.gui.results;

import hms.Hms;
import hms.Messages;
import hms.gui.GraphOwner;
import hms.model.data.ProjectDataRegistry;

import java.awt.Container;
import java.awt.Point;

/**
 * A Runnable used to initialize the contents of the table.
 */
class ResultsTableInitTask
  implements Runnable
{
/**
 * The managed frame to initialize.
 */
  final ResultsFrame resultsFrame;

/**
 * The owner reference handed to the table panel.
 */
  final GraphOwner owner;

/**
 * INTERNAL -- Defines the Runnable object used to initialize the contents of the table.
 *
 * @param p_frame The managed frame used to display the actual table.
 * @param gowner The GraphOwner reference, used to identify who this table is associated with.
 */
  ResultsTableInitTask (ResultsFrame p_frame, GraphOwner gowner)
  {super();

    resultsFrame = p_frame;
    owner = gowner;

    return;
  }

/**
 * When executed, the frame's content is rebuilt with a new table panel, sized, placed at the
 * main frame's location and shown.
 */
  @Override
  public void run()
  {
    resultsFrame.setTitle (Messages.getString ("Table_Title"));

    Container contentPane = resultsFrame.getContentPane();

    // Clearing first keeps a re-run from stacking a second panel beside the first.
    contentPane.removeAll();

    // The panel is stored on the frame before it is added, so later tasks that use tablePanel find
    // this instance.
    resultsFrame.content = new TimeSeriesTablePanel(owner, ProjectDataRegistry.getProject());
    contentPane.add (resultsFrame.content);
    resultsFrame.refresh();
    // The size is fixed at 600 by 800 whatever the screen; only the location follows the main
    // frame.
    resultsFrame.setSize(600, 800);

    int x, y;

    // With no main frame the frame opens at a fixed 250, 250 instead of aligning with it.
    if (Hms.hmsFrame() != null) {
      Point xy = Hms.hmsFrame().getLocation();

      x = xy.x;
      y = xy.y;
    }
    else {
      x = 250;
      y = 250;
    }

    resultsFrame.setLocation(x, y);
    resultsFrame.setVisible(true);
    resultsFrame.getContentPane().setVisible(true);

    return;
  }
}
