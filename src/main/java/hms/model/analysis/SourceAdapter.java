/*
 * Relays events from a source element to its AnalysisPoint. Link-list and link events call
 * refreshChildren to rebuild every copy and adapter. Parameter value, flag, state and toggle
 * changes call computeFor, so the source's data reaches the copy with the same name.
 */
package hms.model.analysis;

import hms.ParameterValue;
import hms.model.basin.BasinElementType;
import hms.model.basin.BasinElement2;
import hms.model.basin.MethodChangeListener;
import hms.model.basin.SourceBasin;

import java.util.List;

// Forwards source changes to the owning analysis point; events after detaching are ignored.
class SourceAdapter extends MethodChangeListener {
   protected AnalysisPoint owner;

   public SourceAdapter(SourceBasin source, AnalysisPoint owner) {
      super(source);
      this.owner = owner;
   }

   @Override
   public void onUpdate() {
      super.onUpdate();
      // A null owner turns every later event into a caught NullPointerException, so the adapter
      // falls silent.
      this.owner = null;
   }

   @Override
   public void onElementsChanged(List<BasinElementType> links) {
      try {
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
   public void onParameterValue(ParameterValue value) {
      try {
         // The copy updated here is one of those that getTotalCount validates.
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
