/*
 * Callback a UserReductionMethod invokes after its reduction table name changes; empty here.
 */
package hms.model.met.gridded;

public class ReductionTableListener extends UnitType {
   public ReductionTableListener(UserReductionMethod method) {
      super(method);
   }

   public void onTableNameChanged(String name) {
   }
}
