/*
 * Event-thread task that hides a visible internal frame, drops its graphPanel reference and
 * disposes it; hidden frames are left alone.
 */
package hms.gui.results;

class CloseFrameTask implements Runnable {

  final GraphInternalFrame2 frame;
  CloseFrameTask(GraphInternalFrame2 frame) {
    this.frame = frame;
  }

  @Override
  public void run()
  {
    if (frame.isVisible())
    {
      frame.setVisible(false);
      frame.graphPanel = null;
      frame.dispose();
    }
  }
}
