/*
 * Relays events from a junction in the basin model to its AnalysisPoint. The link-list and link
 * events call refreshChildren to rebuild the copies and adapters, while flag, state and toggle
 * changes call computeFor to copy the junction's data into the matching copy.
 */
package hms.model.analysis;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinElementType;
import hms.model.basin.ComponentEventAdapter;

import java.util.List;

// Forwards junction changes to the owning analysis point; events after detaching are ignored.
class JunctionAdapter extends ComponentEventAdapter {
   protected AnalysisPoint owner;

   public JunctionAdapter(BasinElement2 junction, AnalysisPoint owner) {
      super(junction);
      this.owner = owner;
   }

   @Override
   public void onUpdate() {
      super.onUpdate();
      // Detaches the adapter. Later handler calls hit the null owner, and their catch blocks drop
      // the resulting NullPointerException.
      this.owner = null;
   }

   @Override
   public void onElementsChanged(List<BasinElementType> links) {
      try {
         // This adapter is among those that refreshChildren detaches.
         this.owner.refreshChildren();
      } catch (NullPointerException e) {
      }

   }

   @Override
   public void onElement(BasinElementType link) {
      try {
         this.owner.refreshChildren();
      } catch (NullPointerException e) {
      }

   }

   @Override
   public void onFlagChanged(boolean value) {
      try {
         this.owner.computeFor(this.getElement());
      } catch (NullPointerException e) {
      }

   }

   @Override
   public void onStateChanged(boolean value) {
      try {
         this.owner.computeFor(this.getElement());
      } catch (NullPointerException e) {
      }

   }

   @Override
   public void onToggleChanged(boolean value) {
      try {
         this.owner.computeFor(this.getElement());
      } catch (NullPointerException e) {
      }

   }
}
