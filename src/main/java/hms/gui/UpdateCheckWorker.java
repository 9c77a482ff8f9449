package hms.gui;

import javax.swing.SwingWorker;

/**
 * Looks up the available version in the background and shows the
 * update dialog when one is found.
 */
class UpdateCheckWorker extends SwingWorker
{
   final UpdateAvailableDialog dialog;

   UpdateCheckWorker(final UpdateAvailableDialog theDialog)
   {
      dialog = theDialog;
   }

   /**
    * @return null
    */
   protected Void fetchUpdateInfo()
   {
      // run in background
      dialog.latestVersion = UpdateAvailableDialog.findAvailableVersion();
      return null; // not used
   }

   /**
    * Show the dialog on completion unless no version was found or it is ignored.
    */
   @Override
   public void done()
   {
      // done runs on the event dispatch thread after doInBackground has stored latestVersion; null
      // means no version was found, so nothing is shown.
      if (dialog.latestVersion == null)
      {
         return;
      }
      else if (dialog.isIgnored())
      {
         return;
      }
      dialog.showDialog();
   }

   /**
    * @return null
    */
   @Override
   protected Object doInBackground() throws Exception
   {
      return fetchUpdateInfo();
   }
}
