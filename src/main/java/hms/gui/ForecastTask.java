package hms.gui;

import javax.swing.SwingWorker;

/**
 * Runs the forecast in the background and moves to the next step when done.
 */
class ForecastTask extends SwingWorker
{
   final AutoForecastWizard loader;

   ForecastTask(final AutoForecastWizard theLoader)
   {
      loader = theLoader;
   }

   /**
    * @return null
    */
   protected Void loadInBackground()
   {
      // run in background
      loader.runForecast();
      return null;
   }

   /**
    * Move on to the next step on completion.
    */
   @Override
   protected void done()
   {
      // done runs on the event dispatch thread after runForecast returns or throws, so nextStep is
      // called in either case.
      loader.nextStep();
   }

   /**
    * @return null
    */
   @Override
   protected Object doInBackground() throws Exception
   {
      return loadInBackground();
   }
}
