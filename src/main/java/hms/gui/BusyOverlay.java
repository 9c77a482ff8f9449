package hms.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.FocusManager;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * A frame that can be set busy: the glass pane shows a wait cursor
 * and user input is blocked until it becomes idle again.
 */
public class BusyOverlay extends JFrame
{
   /**
    * Nesting depth of setBusy(true) calls. The glass pane switches only when the count moves
    * between 0 and 1.
    */
   private int busyCount = 0;
   MouseEventBlocker mouseBlocker = new MouseEventBlocker(this);
   KeyEventBlocker keyBlocker = new KeyEventBlocker(this);
   Cursor savedCursor = null;

   /**
    * Guards the busy count.
    *
    * @see #setBusy
    */
   private final ReentrantLock busyLock = new ReentrantLock();

   /**
    * Make the frame busy or not (i.e. 'idle').
    * Frame has an internal reference count that allows nested
    * calls to this method.
    * The frame is not idle until the reference count is
    * reduced to zero by setBusy(false) calls.
    *
    * @param busy true to set to busy, false to unset busy
    * @see #mouseBlocker
    * @see #keyBlocker
    */
   public void setBusy(final boolean busy)
   {
      // The lock makes the count safe to change from any thread, while Swing work stays on the
      // event dispatch thread.
      busyLock.lock();
      try
      {
         if (busy)
         {
            if (busyCount == 0)
            {
               if (SwingUtilities.isEventDispatchThread())
               {
                  final Component glassPane = getGlassPane();
                  savedCursor = glassPane.getCursor();
                  glassPane.setCursor(
                     Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  glassPane.setVisible(true);
                  // The same blocker instances are removed on idle, so they must not be replaced
                  // while the frame is busy.
                  glassPane.addMouseListener(mouseBlocker);
                  FocusManager.getCurrentManager().addKeyEventDispatcher(
                     keyBlocker);
               }
               else
               {
                  // From another thread, the glass pane setup is queued while the count rises at
                  // once.
                  SwingUtilities.invokeLater(new GlassPaneActivator(this));
               }
            }
            ++busyCount;
         }
         else
         {
            // Calls must pair with setBusy(true). For example, true, true, false leaves the frame
            // busy.
            --busyCount;
            if (busyCount == 0)
            {
               if (SwingUtilities.isEventDispatchThread())
               {
                  final Component glassPane = getGlassPane();
                  glassPane.removeMouseListener(mouseBlocker);
                  FocusManager.getCurrentManager().removeKeyEventDispatcher(
                     keyBlocker);
                  // Restores the cursor saved on the busy transition, or the default cursor if
                  // none was saved.
                  glassPane.setCursor(cursorToRestore());
                  glassPane.setVisible(false);
               }
               else
               {
                  SwingUtilities.invokeLater(new FrameBusyDisabler(this));
               }
            }
         }
      }
      finally
      {
         busyLock.unlock();
      }
   }

   /**
    * Cursor to restore when the frame becomes idle.
    */
   private Cursor cursorToRestore()
   {
      if (savedCursor != null)
      {
         return savedCursor;
      }
      return Cursor.getDefaultCursor();
   }

   /**
    * Beep if the user tries to interact with the busy frame.
    */
   protected void beep3()
   {
      getToolkit().beep();
   }
}
