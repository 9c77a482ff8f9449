package hms.command;

import hms.Hms;

/**
 * Runs on the event thread after an exit request to stop the HMS engine.
 */
class ShutdownEngineTask implements Runnable
{
  final BaseCommand commandHandler;
  
  ShutdownEngineTask(BaseCommand commandHandler)
  {
    this.commandHandler = commandHandler;
  }

  public void run()
  {
    try {
      // Shut down the engine
      Hms.shutdownEngine();
    }
    catch (Exception e) {
      // Do nothing here.  If we are exiting, this is OK
    }
  }
}
