package hms.gui.results;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The event adaptor used to catch the action events from the local panel's button.
 */
class ButtonActionListener
  implements ActionListener
{
/**
 * The reference to the underlying panel to pass the event to.
 */
  final ReachGraphBase panel;

/**
 * INTERNAL -- Creates an instance of the adaptor used to catch the button events and pass them along
 * to the panel.
 *
 * @param rgb The ReachGraphBase instance to pass the action events to.
 */
  ButtonActionListener (ReachGraphBase rgb)
  {
    panel = rgb;
  }

/**
 * Catches the button click event and tells the panel to refresh its view.
 */
  @Override
  public void actionPerformed (ActionEvent event)
    {
    // Every click does a full view refresh; the event itself is ignored.
    panel.refreshView();

    return;
  }
}
