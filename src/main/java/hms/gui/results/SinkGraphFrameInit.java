/*
 * Fills a SinkGraphFrame on the Swing event thread after SinkGraphFrame.createContent queues it.
 * It titles the frame from its note and clears the content pane. It then lays out a new
 * PlotResultsPanel in the center with the frame's toolbar on the west edge, applies the default
 * size, initializes the plot and finally makes the frame visible.
 */
package hms.gui.results;

import hms.Messages;
import hms.gui.GraphOwner;

import java.awt.BorderLayout;
import java.awt.Container;
import java.text.MessageFormat;

class SinkGraphFrameInit implements Runnable {
  //---------------------------------------------------------------------
  final GraphOwner parent;
  final SinkGraphFrame frame;

  //---------------------------------------------------------------------
  SinkGraphFrameInit(SinkGraphFrame frame, GraphOwner parent) {
    this.frame = frame;
    this.parent = parent;
  }

  //---------------------------------------------------------------------
  @Override
  public void run() {

    String biz = Messages.getText("SnkGraph_Title");
    // The note is passed as argument 0 to the title pattern that Messages returns for
    // SnkGraph_Title.
    Object args[] = {frame.note};
    biz = MessageFormat.format(biz, args);
    frame.setTitle(biz);

    final Container contentPane = frame.getContentPane();
    contentPane.removeAll();

    frame.graphPanel =
            new PlotResultsPanel(parent, frame.project, frame.title, frame.subtitle, frame.note);


    contentPane.setLayout(new BorderLayout());
    contentPane.add(frame.graphPanel, BorderLayout.CENTER);
    // The component from createToolBar is docked on the west edge beside the plot.
    contentPane.add(frame.createToolBar(), BorderLayout.WEST);
    frame.applyDefaultSize();

    frame.graphPanel.initialize();

    frame.setVisible(true);
    frame.getContentPane().setVisible(true);
    
  }
}
