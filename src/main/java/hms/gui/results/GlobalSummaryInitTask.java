package hms.gui.results;

import hms.Messages;
import hms.gui.GraphOwner;

import java.awt.Container;
import java.text.MessageFormat;

/**
 * A Runnable used to initialize the contents of the global summary frame.
 */
class GlobalSummaryInitTask
implements Runnable
{
/**
 * The managed frame to initialize.
 */
  final GlobalSummaryInternalFrame frame;

/**
 * The owner reference handed to the summary panel.
 */
  final GraphOwner owner;

/**
 * INTERNAL -- Defines the runnable object used to initialize the contents of the frame.
 *
 * @param tableFrame The managed frame used to display the summary.
 * @param gowner The GraphOwner reference, used to identify who this summary is associated with.
 */
  GlobalSummaryInitTask (GlobalSummaryInternalFrame tableFrame, GraphOwner gowner)
    {super();
    frame = tableFrame;
    owner = gowner;
    return;
  }

/**
 * When executed, the frame's title is set and its content is rebuilt with a new summary panel.
 */
  @Override
    public void run()
    {
      // Set the frame's title.
        String t_title = Messages.getString("GlobalSum_Title");

      // Reads project from the frame, which throws NullPointerException if close has already run.
      frame.setTitle(MessageFormat.format(t_title, frame.project.getName()));

      Container contentPane = frame.getContentPane();

      contentPane.removeAll();

        // The panel is stored on the frame before it is added, so dismiss and refresh find it.
        frame.contentPanel = new ElementSummaryPanel(owner, frame.project, frame.names, frame.title, frame.filterText);
      contentPane.add(frame.contentPanel);

      // Always 650 by 400, whatever the parent size; the location is not set.
      frame.setSize(650, 400);
      frame.setVisible(true);
    }
}
