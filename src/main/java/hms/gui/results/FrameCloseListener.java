/*
 * Tears the graph frame down when the user closes it. The frame's default close operation does
 * nothing, so this listener is what disposes it.
 */
package hms.gui.results;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class FrameCloseListener extends InternalFrameAdapter
{
  final GraphInternalFrame2 frame;

  FrameCloseListener(GraphInternalFrame2 frame)
  {
    super();
    this.frame = frame;
  }

  @Override
  public void internalFrameClosing( InternalFrameEvent event )
  {
    frame.disposeGraph();
  }
}
