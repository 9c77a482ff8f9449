/*
 * Toolbar action that switches the graph panel of a GraphDialog to its pointer mouse mode when the
 * arrow button is pressed.
 */
package hms.gui.results;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ArrowToolListener implements ActionListener
{
  final GraphDialog dialog;

  ArrowToolListener(GraphDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void actionPerformed( ActionEvent e )
  {
    dialog.graphPanel.usePointerAdapter();
  }
}
