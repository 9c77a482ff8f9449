/*
 * Relays every change to a cropped grid (its name, description, time parts, path, data source
 * container or location) to the owning gridded shortwave method as a single invalidation, whatever
 * the change was.
 */
package hms.model.met.radiation.shortwave;

import hms.model.data.grid.CropGrid;
import hms.model.data.grid.GridModelListener;
import hms.model.data.entry.DataSourceFactory;

import org.locationtech.jts.geom.Coordinate;

class GridDataListener
extends GridModelListener {
   private GridShortwaveRadiation owner;

   public GridDataListener(GridShortwaveRadiation owner , CropGrid base) {
      super(base);
      this.owner = owner;
   }

   @Override
   public void release() {
      // After release the listener no longer holds the method it served.
      super.release();
      this.owner = null;
   }

   @Override
   public void onNameChanged(String string) {
      this.owner.invalidate();
   }

   @Override
   public void onDescriptionChanged(String string) {
      this.owner.invalidate();
   }

   @Override
   public void onTimeChanged(String aPart , String fPart) {
      this.owner.invalidate();
   }

   @Override
   public void onPathChanged(String string) {
      this.owner.invalidate();
   }

   @Override
   public void onChange(DataSourceFactory container) {
      this.owner.invalidate();
   }

   @Override
   public void onLocationChanged(Coordinate coordinate) {
      this.owner.invalidate();
   }
}
