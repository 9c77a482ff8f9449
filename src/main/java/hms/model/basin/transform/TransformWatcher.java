/*
 * Paired-data view tied to one Transform: clear, description, units, name and unit-system edits
 * each make the transform refresh its subbasin instead of reaching the delegate. detach drops the
 * transform, so these callbacks belong before detach.
 */
package hms.model.basin.transform;

import hms.model.data.DataObserver;
import hms.model.data.PairedDataView;

public class TransformWatcher extends PairedDataView {
   private Transform transform;

   public TransformWatcher(Transform transform, DataObserver delegate) {
      super(delegate);
      this.transform = transform;
   }

   @Override
   public void detach() {
      // The super call runs first, then the reference to the transform is released.
      super.detach();
      this.transform = null;
   }

   @Override
   public void clearAll() {
      this.transform.refreshBasin();
   }

   @Override
   public void setDescription(String description) {
      this.transform.refreshBasin();
   }

   @Override
   public void setUnits(String units) {
      this.transform.refreshBasin();
   }

   @Override
   public void setNameAndDescription(String name, String description) {
      this.transform.refreshBasin();
   }

   @Override
   public void setUnitSystem(int unitSystemId) {
      this.transform.refreshBasin();
   }
}
