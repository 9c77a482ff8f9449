/*
 * Relays events from a subbasin to its AnalysisPoint, which keeps a copy of it among its upstream
 * elements. Link-list and link events call refreshChildren, which rebuilds every copy and adapter.
 * Every other event calls computeFor, so the subbasin's data is copied into the copy with the same
 * name. These events cover parameter values, the attached canopy, surface, soil moisture,
 * transform, baseflow and erosion data, the flags, states and toggles, and changes of canopy,
 * surface, loss, transform, baseflow and erosion method.
 */
package hms.model.analysis;

import hms.ParameterValue;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinElementType;
import hms.model.basin.BasinListenerAdapter2;
import hms.model.basin.Subbasin;
import hms.model.basin.canopy.Canopy;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.loss.HydrologyEvent;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.recession.BaseflowState;
import hms.model.basin.sediment.AbstractErosion;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.basin.surface.ComponentSource;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.Transform;
import hms.model.basin.transform.TransformMethod;

import java.util.List;

// Forwards subbasin changes to the owning analysis point; events after detaching are ignored.
class SubbasinAdapter extends BasinListenerAdapter2 {
   protected AnalysisPoint owner;

   public SubbasinAdapter(Subbasin subbasin, AnalysisPoint owner) {
      super(subbasin);
      this.owner = owner;
   }

   @Override
   public void onUpdate() {
      super.onUpdate();
      // With owner null, each handler's call throws NullPointerException, which the catch
      // discards.
      this.owner = null;
   }

   @Override
   public void onElementsChanged(List<BasinElementType> links) {
      try {
         // refreshChildren detaches all of the point's adapters, this one included, and attaches
         // fresh ones to the elements that are then upstream.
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
         // The event argument is not passed on. computeFor reads the data from the adapter's
         // element instead.
         this.owner.computeFor(this.getElement());
      } catch (NullPointerException e) {
      }

   }

   @Override
   public void onAttach(Canopy canopy) {
      try {
         this.owner.computeFor(this.getElement());
      } catch (NullPointerException e) {
      }

   }

   @Override
   public void onSurface(ComponentSource surface) {
      try {
         this.owner.computeFor(this.getElement());
      } catch (NullPointerException e) {
      }

   }

   @Override
   public void onSoilMoisture(HydrologyEvent event) {
      try {
         // If the copies are null at this moment, the change is dropped here. getElements later
         // rebuilds the copies from the model's current elements.
         this.owner.computeFor(this.getElement());
      } catch (NullPointerException e) {
      }

   }

   @Override
   public void onRoute(Transform transform) {
      try {
         // Here onRoute receives a Transform, unlike ReachAdapter's onRoute, which receives a
         // Route. Both end in computeFor.
         this.owner.computeFor(this.getElement());
      } catch (NullPointerException e) {
      }

   }

   @Override
   public void onBaseflow(BaseflowState baseflow) {
      try {
         this.owner.computeFor(this.getElement());
      } catch (NullPointerException e) {
      }

   }

   @Override
   public void onLoss(AbstractErosion erosion) {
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
   public void onFlag(boolean value) {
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
   public void onCanopyMethod(CanopyMethod method) {
      try {
         this.owner.computeFor(this.getElement());
      } catch (NullPointerException e) {
      }

   }

   @Override
   public void onSurfaceMethod(SurfaceMethod method) {
      try {
         // A method switch goes through the same computeFor path as a data change, and the copies
         // are not rebuilt here.
         this.owner.computeFor(this.getElement());
      } catch (NullPointerException e) {
      }

   }

   @Override
   public void onLossMethod(LossMethod method) {
      try {
         this.owner.computeFor(this.getElement());
      } catch (NullPointerException e) {
      }

   }

   @Override
   public void onTransformMethod(TransformMethod method) {
      try {
         this.owner.computeFor(this.getElement());
      } catch (NullPointerException e) {
      }

   }

   @Override
   public void onBaseflowMethod(BaseflowMethod method) {
      try {
         this.owner.computeFor(this.getElement());
      } catch (NullPointerException e) {
      }

   }

   @Override
   public void onErosionMethod(ErosionMethodType method) {
      try {
         this.owner.computeFor(this.getElement());
      } catch (NullPointerException e) {
      }

   }
}
