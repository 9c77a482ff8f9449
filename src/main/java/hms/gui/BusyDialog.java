package hms.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.FocusManager;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * A dialog that can be set busy.
 * <p/>
 * While busy, the glass pane shows a wait cursor and the dialog
 * beeps at mouse clicks on the glass pane and at keys typed in
 * components of its parent.
 */
public class BusyDialog extends JDialog
{
   // Font returned by getFont()
   static final Font defaultFont = new JLabel().getFont();
   /**
    * Nesting depth of setBusy(true) calls. The glass pane changes only on the 0-to-1 and 1-to-0
    * transitions.
    */
   private int busyCount;
   MouseBlocker mouseBlocker;
   KeyBlocker keyBlocker;
   Cursor savedCursor;

   /**
    * Guards the busy count.
    *
    * @see #setBusy
    */
   private ReentrantLock busyLock;

   /**
    * Construct an instance of this class
    */
   public BusyDialog()
   {
      initFields();
   }

   /**
    * Construct an instance of this class
    *
    * @param theParent        Dialog
    */
   public BusyDialog(final Dialog theParent)
   {
      super(theParent);
      initFields();
   }

   /**
    * Construct an instance of this class
    *
    * @param theParent        Frame
    */
   public BusyDialog(final Frame theParent)
   {
      super(theParent);
      initFields();
   }

   private void initFields()
   {
      busyCount = 0;
      // The same blocker instances are added and later removed, so removal finds exactly what was
      // installed.
      mouseBlocker = new MouseBlocker(this);
      keyBlocker = new KeyBlocker(this);
      savedCursor = null;
      busyLock = new ReentrantLock();
   }

   /**
    * Make the dialog busy or not (i.e. 'idle').
    * Dialog has an internal reference count that allows nested
    * calls to this method.
    * The dialog is not idle until the reference count is
    * reduced to zero by setBusy(false) calls.
    *
    * @param busy true to set to busy, false to unset busy
    * @see #mouseBlocker
    * @see #keyBlocker
    */
   public void setBusy(final boolean busy)
   {
      // The lock lets setBusy be called from any thread. The count changes under the lock, while
      // Swing work happens on the event dispatch thread.
      busyLock.lock();
      try
      {
         if (busy)
         {
            if (busyCount == 0)
            {
               // Off the event dispatch thread, the glass pane work is queued while the count
               // rises at once, so a later call already sees the dialog as busy.
               if (SwingUtilities.isEventDispatchThread())
               {
                  final Component glassPane = getGlassPane();
                  // Saved so the idle transition can put it back.
                  savedCursor = glassPane.getCursor();
                  glassPane.setCursor(
                     Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                  glassPane.setVisible(true);
                  // Clicks on the visible glass pane beep, and the key dispatcher stops keys typed
                  // in the parent's components.
                  glassPane.addMouseListener(mouseBlocker);
                  FocusManager.getCurrentManager().addKeyEventDispatcher(
                     keyBlocker);
               }
               else
               {
                  SwingUtilities.invokeLater(new BusyEnabler(this));
               }
            }
            ++busyCount;
         }
         else
         {
            // Each setBusy(false) must pair with an earlier setBusy(true). For example, true,
            // true, false leaves the dialog busy; only the count reaching 0 makes it idle.
            --busyCount;
            if (busyCount == 0)
            {
               if (SwingUtilities.isEventDispatchThread())
               {
                  final Component glassPane = getGlassPane();
                  glassPane.removeMouseListener(mouseBlocker);
                  FocusManager.getCurrentManager().removeKeyEventDispatcher(
                     keyBlocker);
                  // Falls back to the default cursor when none was saved.
                  glassPane.setCursor(cursorToRestore());
                  glassPane.setVisible(false);
               }
               else
               {
                  SwingUtilities.invokeLater(new BusyDisabler(this));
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
    * Cursor to restore when the dialog becomes idle.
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
    * Beep if the user tries to interact with the busy dialog.
    */
   protected void beep2()
   {
      getToolkit().beep();
   }

   /**
    * Always returns the label font created once when the class loads, whatever font was set on the
    * dialog.
    */
   @Override
   public Font getFont()
   {
      return defaultFont;
   }
}
