package hms.gui;

import java.awt.Component;
import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

/**
 * Discards typed keys in components of the busy dialog's parent
 * and beeps instead.
 */
class KeyBlocker implements KeyEventDispatcher
{
   final BusyDialog owner;

   /**
    * Construct an instance of this class
    *
    * @param theOwner BusyDialog
    */
   KeyBlocker(final BusyDialog theOwner)
   {
      owner = theOwner;
   }

   /**
    * Returning true from this dispatcher means the event has been
    * handled and should not be dispatched further.
    *
    * @return true if the event was discarded
    */
   @Override
   public boolean dispatchKeyEvent(final KeyEvent e)
   {
      final Component eventComponent = e.getComponent();
      // Only KEY_TYPED events from components under the dialog's parent are blocked; presses,
      // releases and events without a component pass through.
      if (eventComponent != null && e.getID() == KeyEvent.KEY_TYPED &&
             SwingUtilities.isDescendingFrom(eventComponent, owner.getParent()))
      {
         owner.beep2();
         e.consume();
         return true;
      }
      return false;
   }
}
