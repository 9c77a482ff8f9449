/*
 * Event-thread task that builds the frame's ResultsGraph, queues its initialization, and then
 * sizes and shows the frame.
 */
package hms.gui.results;

import hms.Messages;
import hms.gui.GraphOwner;

import java.awt.Container;

class InitFrameTask implements Runnable {
  final GraphOwner owner;
  final GraphInternalFrame2 frame;
  InitFrameTask(GraphInternalFrame2 frame, GraphOwner owner) {
    this.frame = frame;
    this.owner = owner;
  }

  @Override
  public void run()
  {
    frame.setTitle( Messages.getString( "Graph_Title" ) );

    Container contentPane = frame.getContentPane();
    contentPane.removeAll();

    frame.graphPanel = new ResultsGraph( owner );
    contentPane.add( frame.graphPanel );

    // Queued, so panel initialization runs after this task has finished and the frame is shown.
    frame.refreshGraphPanel();

    // Set initial size in pixels, then show the frame.
    int width = 600;
    try
    {
      // Width is 65% of the parent's width, and height is 0.8333 of the width: a 1000-pixel parent
      // gives 650 by 541. With no parent, the lookup throws and the frame is 600 by 499.
      width = (int) (0.65 * frame.getParent().getWidth());
    }
    catch (NullPointerException exc)
    {/* no parent yet; keep the default width */}
    frame.setSize( width, ( int )( 0.8333 * width )  );
    frame.setLocation( 5, 5 );
    frame.setVisible( true );
    frame.getContentPane().setVisible( true );
  }
}
