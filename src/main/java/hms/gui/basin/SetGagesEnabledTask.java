package hms.gui.basin;

/**
 * Runnable that enables the panel's gage boxes and buttons on the event thread.
 */
class SetGagesEnabledTask implements Runnable {

   final MetGagePanel owner;

   SetGagesEnabledTask(MetGagePanel owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      // Skips all work once the panel is disposed, since this may run later on the event thread.
      if (this.owner.disposed) return;
      // true does the work at once, here on the event thread.
      this.owner.setGagesEnabled(true);
   }
}
