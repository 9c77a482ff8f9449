package hms.model.basin.sediment;

import hms.model.basin.ComputedBasin;

/**
 * This contains the internal interrill state
 *
 */
class RhemInterRillState {

   /**
    * the total flow depth storage.
    */
   double flowDepth;

   /**
    * the total flow velocity storage.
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
    * the interrill part of the infiltration rate storage.
    */
   double infiltrationRate;

   /**
    * The basin that owns this internal state
    */
   final ComputedBasin owner;

   /**
    * The constructor
    *
    * @param owner The basin that owns the state
    */
   RhemInterRillState(ComputedBasin owner) {
      // Unlike the rill state, this has no rainfall, slope or roughness field. Its package-visible
      // doubles start at 0.0 and only owner is fixed.
      this.owner = owner;
   }
}
