package hms.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Discards mouse clicks on the glass pane of a busy dialog and beeps instead.
 */
class MouseBlocker extends MouseAdapter
{
   final BusyDialog owner;

   /**
    * Construct an instance of this class
    *
    * @param theOwner BusyDialog
    */
   MouseBlocker(final BusyDialog theOwner)
   {
      owner = theOwner;
   }

   /**
    * Beep and consume the click.
    */
   @Override
   public void mouseClicked(final MouseEvent e)
   {
      // Only clicks are handled; other mouse events on the glass pane produce no beep.
      owner.beep2();
      e.consume();
   }
}
