/*
 * Relays events from a reach to its AnalysisPoint. The link-list and link events call
 * refreshChildren to rebuild every copy and adapter. Route, reach flow, flag, state, toggle,
 * routing method and basin flag events call computeFor, so the reach's data is copied into the
 * copy with the same name.
 */
package hms.model.analysis;

import hms.model.basin.BasinElementType;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinListenerAdapter;
import hms.model.basin.BasinModel;
import hms.model.basin.RouteMethod;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.basin.channelloss.ReachFlowEvent;
import hms.model.basin.routing.Route;

import java.util.List;

// Forwards reach changes to the owning analysis point; events after detaching are ignored.
class ReachAdapter extends BasinListenerAdapter {
   protected AnalysisPoint owner;

   public ReachAdapter(BasinModel reach, AnalysisPoint owner) {
      super(reach);
      this.owner = owner;
   }

   @Override
   public void onUpdate() {
      super.onUpdate();
      // After this, every handler dereferences a null owner and swallows the NullPointerException,
      // so a detached adapter does nothing.
      this.owner = null;
   }

   @Override
   public void onElementsChanged(List<BasinElementType> links) {
      try {
         // The rebuild detaches this adapter too, and a new adapter is made for each element still
         // upstream.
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
   public void onRoute(Route route) {
      try {
         // If the copies were dropped and not yet rebuilt, computeFor throws NullPointerException,
         // which is discarded here. The change then arrives only when getElements rebuilds the
         // copies from the model.
         this.owner.computeFor(this.getElement());
      } catch (NullPointerException e) {
      }

   }

   @Override
   public void onReachFlow(ReachFlowEvent event) {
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

   @Override
   public void onRouteMethod(RouteMethod method) {
      try {
         this.owner.computeFor(this.getElement());
      } catch (NullPointerException e) {
      }

   }

   @Override
   public void onBasinFlag(BasinFlag flag) {
      try {
         this.owner.computeFor(this.getElement());
      } catch (NullPointerException e) {
      }

   }
}
