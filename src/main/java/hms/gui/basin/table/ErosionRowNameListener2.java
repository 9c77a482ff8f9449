/*
 * Copies the identifiable's new name into its ErosionRow2 and fires the row's "name" event with
 * the old and new names.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class ErosionRowNameListener2 extends BasinEditorBase {
   final ErosionRow2 owner;

   ErosionRowNameListener2(final ErosionRow2 owner, final Identifiable identifiable) {
      super(identifiable);
      this.owner = owner;
   }

   @Override
   public void onPropertyChanged(String current, String property) {
      owner.name = property;
      owner.changes.firePropertyChange("name", current, property);
   }

}
