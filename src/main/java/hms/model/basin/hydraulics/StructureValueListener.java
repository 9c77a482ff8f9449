/*
 * Forwards a data entry's second-name change, file path change and reset to one structure, each
 * marking its parent element stale through refreshBasin; detach ends the superclass registration
 * and then drops the element reference.
 */
package hms.model.basin.hydraulics;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;

public class StructureValueListener extends DataEntryListener {
   private BasinElement element;

   public StructureValueListener(BasinElement element, DataEntry w) {
      super(w);
      this.element = element;
   }

   /**
    * Called when listener is detached
    *
    */
   @Override
   public void detach() {
      super.detach();
      element = null;
   }

   @Override
   public void onNameChanged2(String name2) {
      element.refreshBasin();
   }

   @Override
   public void onFilePathChanged(String path) {
      element.refreshBasin();

   }

   @Override
   public void onReset() {
      element.refreshBasin();
   }
}
