/*
 * Keeps a BasinLossModel's name matched to its element: on a rename it stores the new name in the
 * owner and fires a "name" change through the owner's shared support.
 */
package hms.gui.basin.table;

import hms.model.BasinEditorBase;
import hms.model.Identifiable;

class NameListener2 extends BasinEditorBase
{
   final BasinLossModel owner;

   NameListener2(BasinLossModel owner, Identifiable identifiable)
   {
      super(identifiable);
      this.owner = owner;
   }

   @Override
   public void onPropertyChanged(String oldName, String newName)
   {
      owner.name = newName;
      owner.support.firePropertyChange("name", oldName, newName);
   }
}
