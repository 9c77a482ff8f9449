/*
 * Keeps a MonthlyConstant's name in step with its basin: each change stores the new name in the
 * owner and fires a "name" property change through the owner's change support.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class MonthlyNameSync extends BasinEditorBase {
   final MonthlyConstant owner;

   MonthlyNameSync(MonthlyConstant owner, Identifiable identifiable) {
      super(identifiable);
      this.owner = owner;
   }

   @Override
   public void onPropertyChanged(String oldName, String newName){
      owner.name = newName;
      owner.changeSupport.firePropertyChange("name", oldName, newName);
   }
}
