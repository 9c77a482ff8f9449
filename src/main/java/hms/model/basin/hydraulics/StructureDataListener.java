/*
 * Routes the change notices of a paired data view to one structure: clearing, description, units,
 * name and unit-system changes each call refreshBasin, which marks the structure's parent element
 * stale. detach ends the superclass registration first, then drops the element reference.
 */
package hms.model.basin.hydraulics;

import hms.model.data.DataObserver;
import hms.model.data.PairedDataView;

public class StructureDataListener extends PairedDataView {
   private BasinElement element;

   public StructureDataListener(BasinElement element, DataObserver frontEnd) {
      super(frontEnd);
      this.element = element;
   }


   /**
    * Called when listener is detached.
    *
    */
   @Override
   public void detach() {
      super.detach();
      element = null;
   }

   @Override
   public void clearAll() {
      element.refreshBasin();
   }

   @Override
   public void setDescription(String desc) {
      element.refreshBasin();
   }

   @Override
   public void setUnits(String u) {
      element.refreshBasin();
   }

   @Override
   public void setNameAndDescription(String n, String desc) {
      element.refreshBasin();
   }

   @Override
   public void setUnitSystem(int unit)
   {
      element.refreshBasin();
   }
}
