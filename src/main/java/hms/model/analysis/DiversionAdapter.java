/*
 * Relays events from a diversion in the basin model to the AnalysisPoint that created this
 * adapter. Link events (the link list, a single link, a diversion entry) call refreshChildren,
 * which rebuilds all copies and adapters. Flow, cap, flag, state and toggle events call computeFor
 * with the adapter's element, so its data reaches the matching copy.
 */
package hms.model.analysis;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinElementType;
import hms.model.basin.BasinVisitor;
import hms.model.basin.Diversion;
import hms.model.basin.DiversionLink;
import hms.model.basin.diverter.DiversionCapEvent;
import hms.model.basin.diverter.DiversionFlowEvent;

import java.util.List;

// Forwards diversion changes to the owning analysis point; events after detaching are ignored.
class DiversionAdapter extends BasinVisitor {
   protected AnalysisPoint owner;

   public DiversionAdapter(Diversion diversion, AnalysisPoint owner) {
      super(diversion);
      this.owner = owner;
   }

   @Override
   public void onUpdate() {
      super.onUpdate();
      // With owner null, every handler's call throws NullPointerException, which its catch
      // discards. That is how a detached adapter stays silent.
      this.owner = null;
   }

   @Override
   public void onElementsChanged(List<BasinElementType> links) {
      try {
         // refreshChildren detaches all of the point's adapters, this one included, and creates
         // fresh ones, so this adapter is detached after the call.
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
   public void onEntry(DiversionLink link) {
      try {
         this.owner.refreshChildren();
      } catch (NullPointerException e) {
      }

   }

   @Override
   public void visit(DiversionFlowEvent event) {
      try {
         this.owner.computeFor(this.getElement());
      } catch (NullPointerException e) {
      }

   }

   @Override
   public void onDiversionCapEvent(DiversionCapEvent event) {
      try {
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
