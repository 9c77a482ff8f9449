/*
 * Builds the contents of a SinkGraphFrameAlt on the Swing event thread, where
 * SinkGraphFrameAlt.initContents queues it. It sets a localized title from the frame's description
 * and puts a new PlotResultsPanel in the center of a BorderLayout. It then sizes the frame to its
 * parent, initializes the plot and shows the frame.
 */
package hms.gui.results;

import hms.Messages;
import hms.gui.GraphOwner;

import java.awt.BorderLayout;
import java.awt.Container;
import java.text.MessageFormat;

class SinkGraphFrameAltInit implements Runnable {
  //---------------------------------------------------------------------
  final GraphOwner parent;
  final SinkGraphFrameAlt frame;

  //---------------------------------------------------------------------
  SinkGraphFrameAltInit(SinkGraphFrameAlt frame, GraphOwner parent) {
    this.frame = frame;
    this.parent = parent;
  }

  //---------------------------------------------------------------------
  @Override
  public void run() {

    String biz = Messages.getText("SnkGraph_Title");
    Object args[] = {frame.description};
    biz = MessageFormat.format(biz, args);
    frame.setTitle(biz);

    final Container contentPane = frame.getContentPane();
    // Clearing the pane first means running this again replaces the earlier plot panel instead of
    // adding a second one.
    contentPane.removeAll();

    frame.panel = new PlotResultsPanel(parent, frame.project, frame.name, frame.shortName, frame.description);


    contentPane.setLayout(new BorderLayout());
    contentPane.add(frame.panel, BorderLayout.CENTER);


    frame.sizeToParent();

    frame.panel.initialize();

    frame.setVisible(true);
    frame.getContentPane().setVisible(true);
  }
}
