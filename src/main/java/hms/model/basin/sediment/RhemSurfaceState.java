package hms.model.basin.sediment;

import hms.model.basin.ComputedBasin;

/**
 * This contains the internal surface state
 *
 */
class RhemSurfaceState {

   /**
    * the total flow depth storage.
    */
   double flowDepth;

   /**
    * the total flow velocity storage
    */
   double flowVelocity;

   /**
    * the total sediment storage.
    */
   double sedimentLoad;

   /**
    * the total shear stress.
    */
   double shearStress;

   /**
    * the total sediment transport capacity storage.
    */
   double transportCapacity;

   /**
    * the total infiltration rate storage
    */
   double infiltrationRate;

   /**
    * the total rainfall rate storage from surface
    */
   double rainfallIntensity;

   /**
    * The basin that owns this internal state
    */
   final ComputedBasin owner;

   /**
    * Only owner is fixed. The other fields have package access, no setters, and hold 0.0 until
    * code in this package assigns them.
    */
   RhemSurfaceState(ComputedBasin owner) {
      this.owner = owner;
   }
}
