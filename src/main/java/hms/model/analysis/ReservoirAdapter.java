/*
 * Relays events from a reservoir to its AnalysisPoint. Link-list and link events call
 * refreshChildren, which rebuilds the copies and adapters. Reservoir events and changes,
 * hydraulics changes, refresh, flag, state and toggle events call computeFor, so the reservoir's
 * current data is copied into the copy with the same name.
 */
package hms.model.analysis;

import hms.model.basin.BasinElementType;
import hms.model.basin.BasinElement2;
import hms.model.basin.Reservoir;
import hms.model.basin.StructureListenerAdapter;
import hms.model.basin.hydraulics.BasinElement;
import hms.model.basin.reservoir.ReservoirEvent;

import java.util.List;

// Forwards reservoir changes to the owning analysis point; events after detaching are ignored.
class ReservoirAdapter extends StructureListenerAdapter {
   protected AnalysisPoint owner;

   public ReservoirAdapter(Reservoir reservoir, AnalysisPoint owner) {
      super(reservoir);
      this.owner = owner;
   }

   @Override
   public void onUpdate() {
      super.onUpdate();
      // Nulling the owner is the detach. Each later handler throws NullPointerException on it and
      // drops that exception in its catch.
      this.owner = null;
   }

   @Override
   public void onElementsChanged(List<BasinElementType> links) {
      try {
         // The rebuild detaches every adapter of the point, this one included, so only the newly
         // created adapters still reach the point.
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
   public void onReservoirEvent(ReservoirEvent event) {
      try {
         this.owner.computeFor(this.getElement());
      } catch (NullPointerException e) {
      }

   }

   @Override
   public void onReservoirChanged(ReservoirEvent event) {
      try {
         this.owner.computeFor(this.getElement());
      } catch (NullPointerException e) {
      }

   }

   @Override
   public void onBasinElement(BasinElement hydraulics) {
      try {
         this.owner.computeFor(this.getElement());
      } catch (NullPointerException e) {
      }

   }

   @Override
   public void onRefresh() {
      try {
         // onRefresh re-copies the data rather than rebuilding, so the set of copies stays the
         // same.
         this.owner.computeFor(this.getElement());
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
