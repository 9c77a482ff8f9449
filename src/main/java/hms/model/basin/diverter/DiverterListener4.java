/*
 * Extends DiverterListener3 with empty callbacks for a changed pump, diverter table name or
 * tailwater table name.
 */
package hms.model.basin.diverter;

import hms.model.basin.hydraulics.AbstractPump;

public class DiverterListener4 extends DiverterListener3 {
   public DiverterListener4(PumpDiverter m) {
      super(m);
   }

   public void onPumpChanged(AbstractPump p) {

   }

   public void onDiverterTableChanged(String t) {

   }

   public void onTailwaterTableChanged(String t) {

   }
}
