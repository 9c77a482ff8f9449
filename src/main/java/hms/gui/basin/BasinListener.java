/*
 * Forwards a Subbasin's property-change events to a panel's onNameChanged with the new text, until
 * detach clears the reference.
 */
package hms.gui.basin;

import hms.model.basin.BasinListenerAdapter2;
import hms.model.basin.Subbasin;

public class BasinListener extends BasinListenerAdapter2 {

   private BasinElementPanel ownerRef;
   final BasinElementPanel owner;

   public BasinListener(BasinElementPanel owner, BasinElementPanel ownerRef, Subbasin tmodel) {
      super(tmodel);
      this.owner = owner;
      this.ownerRef = ownerRef;
   }

   @Override
   public void detach() {
      super.detach();
      ownerRef = null;
   }

   @Override
   public void onPropertyChanged(String oldName, String selectedText) {
      try {
         // After detach ownerRef is null, so late events end in a caught NullPointerException and
         // are dropped.
         ownerRef.onNameChanged(selectedText);
      }
      catch (NullPointerException npe) {}
   }
}
