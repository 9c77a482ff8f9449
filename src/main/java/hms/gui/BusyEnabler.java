package hms.gui;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.FocusManager;

/**
 * Enables the busy state of a BusyDialog on the event dispatch thread.
 */
class BusyEnabler implements Runnable
{
   final BusyDialog owner;

   /**
    * Construct an instance of this class
    *
    * @param theOwner BusyDialog
    */
   BusyEnabler(final BusyDialog theOwner)
   {
      owner = theOwner;
   }

   /**
    * Show the wait cursor and install the blockers.
    */
   @Override
   public void run()
   {
      final Component glassPane = owner.getGlassPane();
      // Repeats the busy branch of setBusy for calls made off the event dispatch thread, so both
      // must stay in step.
      owner.savedCursor = glassPane.getCursor();
      glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      glassPane.setVisible(true);
      glassPane.addMouseListener(owner.mouseBlocker);
      FocusManager.getCurrentManager().addKeyEventDispatcher(owner.keyBlocker);
   }
}
