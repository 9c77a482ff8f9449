package hms.model.met.gridded;

import hec.heclib.util.HecTime;

import hms.model.data.DataObserver;
import hms.model.data.TimestampListener;

/**
 * Watches the percent table a storm pattern distributes its depth with: when the table's data
 * change, the storm the pattern belongs to is updated so its precipitation is computed again.
 */
class PatternProcessor extends TimestampListener {
   private PatternMethod method;

   PatternProcessor(PatternMethod method, DataObserver table) {
      super(table);
      this.method = method;
   }

   @Override
   public void onModified(HecTime time) {
      if (this.method != null) {
         this.method.getSettings().updateAll();
      }
   }

   /** Stops watching the table. */
   @Override
   public void dispose() {
      detach();
      this.method = null;
   }

   @Override
   public void release() {
      dispose();
   }
}
