package hms.model.met.gridded;

import hec.heclib.util.HecTime;

import hms.model.data.DataObserver;
import hms.model.data.TimestampListener;

/**
 * Watches the area reduction table of a user-specified depth-area reduction: when the table's data
 * change, the precipitation method the reduction belongs to is updated so the storm is computed
 * again.
 */
class ReductionProcessor extends TimestampListener {
   private DepthAreaMethod method;

   ReductionProcessor(DepthAreaMethod method, DataObserver table) {
      super(table);
      this.method = method;
   }

   @Override
   public void onModified(HecTime time) {
      if (this.method != null) {
         this.method.getContext().updateAll();
      }
   }

   /** Stops watching the table. */
   @Override
   public void dispose() {
      detach();
      this.method = null;
   }
}
