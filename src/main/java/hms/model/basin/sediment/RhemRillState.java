package hms.model.basin.sediment;

import hms.model.basin.ComputedBasin;

/**
 * This contains the internal rill state
 *
 */
class RhemRillState {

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
    * the rill infiltration rate storage.
    */
   double infiltrationRate;

   /**
    * the total rainfall intensity storage.
    */
   double rainfallIntensity;

   /**
    * the slope angle
    */
   double slopeAngle;

   /**
    * the surface roughness
    */
   double surfaceRoughness;

   /**
    * The basin that owns this internal state
    */
   final ComputedBasin owner;

   /**
    * The constructor
    *
    * @param owner The basin that owns the state
    */
   RhemRillState(ComputedBasin owner) {
      // Only owner is final. The nine doubles, including slope angle and roughness, are
      // package-visible, start at 0.0, and can be changed by any class in this package.
      this.owner = owner;
   }
}
