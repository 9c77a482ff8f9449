/*
 * Toolbar action that switches the dialog's graph panel to its zoom mouse mode when the zoom
 * button is pressed.
 */
package hms.gui.results;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ZoomToolListener implements ActionListener
{
  final GraphDialog dialog;

  ZoomToolListener(GraphDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void actionPerformed( ActionEvent e )
  {
    dialog.graphPanel.useZoomAdapter();
  }
}
