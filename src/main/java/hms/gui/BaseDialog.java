package hms.gui;

import hms.Hms;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowEvent;

/**
 * Busy dialog that closes itself on window closing and brings its
 * owned windows to the front when activated.
 */
public abstract class BaseDialog extends BusyDialog
{
   /**
    * Construct an instance of this class
    *
    * @param theParent        Frame
    */
   public BaseDialog(final Frame theParent)
   {
      super(theParent);
      // Window events are enabled so processWindowEvent sees both WINDOW_ACTIVATED and
      // WINDOW_CLOSING.
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);
   }

   /**
    * Construct an instance of this class
    *
    * @param theParent        Dialog
    */
   public BaseDialog(final Dialog theParent)
   {
      super(theParent);
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);
   }

   /**
    * Construct an instance of this class
    */
   public BaseDialog()
   {
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);
   }

   /**
    * Position this window in relation to its parent
    */
   protected void positionDialog()
   {
      // Fixed at 500x350 and modal, placed 200 right of and 100 below the parent's top-left
      // corner; for example, a parent at (50, 40) puts it at (250, 140).
      setSize(500, 350);
      setResizable(true);
      setModal(true);
      final Container parent = getParent();
      if (parent != null)
      {
         final Point parentLocation = parent.getLocation();
         setLocation(new Point(parentLocation.x + 200, parentLocation.y + 100));
      }
      else if (Hms.hmsFrame() != null)
      {
         // Without a parent, the main frame is used the same way; with neither, the dialog is
         // centred on screen.
         final Point parentLocation = Hms.hmsFrame().getLocation();
         setLocation(new Point(parentLocation. x + 200, parentLocation.y + 100));
      }
      else
      {
         setLocationRelativeTo(null);
      }
   }

   /**
    * Close window and free up any resources held
    */
   protected void closeWindow()
   {
      setVisible(false);
      // Subclasses free their resources between hiding and dispose.
      releaseResources();
      dispose();
   }

   /**
    * Release any resources held by the dialog
    */
   public abstract void releaseResources();

   /**
    * Deal with Window event
    *
    * @param e      WindowEvent
    */
   @Override
   public void processWindowEvent(final WindowEvent e)
   {
      if (e.getID() == WindowEvent.WINDOW_ACTIVATED)
      {
         // On activation the dialog and then every visible owned window come to the front, so
         // child dialogs do not end up behind it.
         this.toFront();
         final Window[] ownedList = this.getOwnedWindows();
         if (ownedList.length > 0)
         {
            for (int i = 0; i < ownedList.length; ++i)
            {
               if (ownedList[i].isVisible())
               {
                  ownedList[i].toFront();
               }
            }
         }
         // Activation is still passed on so that registered window listeners see it.
         super.processWindowEvent(e);
      }
      else if (e.getID() == WindowEvent.WINDOW_CLOSING)
      {
         // Closing goes through closeWindow instead of the default close, so releaseResources
         // runs; the event is not passed on.
         closeWindow();
      }
      else
      {
         super.processWindowEvent(e);
      }
   }
}
