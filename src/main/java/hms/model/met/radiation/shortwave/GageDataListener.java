/*
 * Forwards changes to one gage-data entry (a rename, a new file path or a reset) to the owning
 * gage shortwave method as an update notice.
 */
package hms.model.met.radiation.shortwave;

import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataEntryListener;

class GageDataListener extends DataEntryListener {
   private GageShortwaveRadiation owner;

   public GageDataListener(GageShortwaveRadiation owner , DataEntry base) {
      super(base);
      this.owner = owner;
   }

   @Override
   public void dispose() {
      super.dispose();
      // After dispose the listener no longer holds the method it served.
      this.owner = null;
   }

   @Override
   public void onNameChanged(String string) {
      this.owner.notifyUpdated();
   }

   @Override
   public void onFilePathChanged(String string) {
      this.owner.notifyUpdated();
   }

   @Override
   public void onReset() {
      this.owner.notifyUpdated();
   }
}
