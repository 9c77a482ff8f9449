/*
 * Forwards rate changes from a MonthlyBaseflow record into a MonthlyConstant row. Month indexes 0
 * to 11 map to January through December, and the value's toString goes to the matching setter, so
 * the row's listeners get the property change for that month.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.recession.MonthlyBaseflow;
import hms.model.basin.recession.MonthlyBaseflowObserver;

class MonthlyValueSetter extends MonthlyBaseflowObserver {
   final MonthlyConstant monthOwner;

   MonthlyValueSetter(MonthlyConstant monthOwner, MonthlyBaseflow basinRecord) {
      super(basinRecord);
      this.monthOwner = monthOwner;
   }

   @Override
   public void onRateChanged(int pos, ParameterValue pv){
      switch (pos){
         case 0:  monthOwner.setJanuary(pv.toString()); break;
         case 1:  monthOwner.setFebruary(pv.toString()); break;
         case 2:  monthOwner.setMarch(pv.toString()); break;
         case 3:  monthOwner.setApril(pv.toString()); break;
         case 4:  monthOwner.setMay(pv.toString()); break;
         case 5:  monthOwner.setJune(pv.toString()); break;
         case 6:  monthOwner.setJuly(pv.toString()); break;
         case 7:  monthOwner.setAugust(pv.toString()); break;
         case 8:  monthOwner.setSeptember(pv.toString()); break;
         case 9:  monthOwner.setOctober(pv.toString()); break;
         case 10: monthOwner.setNovember(pv.toString()); break;
         case 11: monthOwner.setDecember(pv.toString()); break;
         // Indexes outside 0 to 11 throw instead of being ignored, so 12 raises
         // IllegalArgumentException.
         default: throw new IllegalArgumentException("Month index must be value between 0 and 11");
      }
   }
}
