package hms.gui;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.FocusManager;

/**
 * Disables the busy state of a BusyOverlay on the event dispatch thread.
 */
class FrameBusyDisabler implements Runnable
{
   final BusyOverlay owner;

   FrameBusyDisabler(final BusyOverlay theOwner)
   {
      owner = theOwner;
   }

   /**
    * Remove the blockers and restore the saved cursor.
    */
   @Override
   public void run()
   {
      final Component glassPane = owner.getGlassPane();
      // Repeats the idle branch of setBusy for calls made off the event dispatch thread.
      glassPane.removeMouseListener(owner.mouseBlocker);
      FocusManager.getCurrentManager().removeKeyEventDispatcher(owner.keyBlocker);
      glassPane.setCursor(owner.savedCursor != null ? owner.savedCursor : Cursor.getDefaultCursor());
      glassPane.setVisible(false);
   }
}
