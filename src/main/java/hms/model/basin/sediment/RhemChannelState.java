package hms.model.basin.sediment;

import hms.model.basin.ComputedBasin;

/**
 * This contains the internal channel state
 *
 */
class RhemChannelState {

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
    * The basin that owns this internal state
    */
   final ComputedBasin owner;

   /**
    * The constructor
    *
    * @param owner The basin that owns the state
    */
   RhemChannelState(ComputedBasin owner) {
      // Unlike the surface states, this has no infiltration or rainfall field. The five doubles
      // start at 0.0 and only owner is fixed.
      this.owner = owner;
   }
}
