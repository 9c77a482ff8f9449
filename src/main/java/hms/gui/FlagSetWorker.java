package hms.gui;

import javax.swing.SwingWorker;

/**
 * Sets the cancelled flag in the background.
 */
class FlagSetWorker extends SwingWorker
{
   /**
    * owner.owner is the object whose cancelled flag is set. The flag is set on a worker thread,
    * not on the event dispatch thread.
    */
   final WizardWindowListener owner;

   /**
    * Construct an instance of this class
    *
    * @param theOwner WizardWindowListener
    */
   FlagSetWorker(final WizardWindowListener theOwner)
   {
      owner = theOwner;
   }

   /**
    * @return null
    */
   protected Void setFlag()
   {
      // run in background
      owner.owner.cancelled.set(true);
      return null; // not used
   }

   /**
    * @return null
    */
   @Override
   protected Object doInBackground() throws Exception
   {
      // Off EDT
      return setFlag(); // not used
   }
}
