package hms.model.basin.sediment;

import hms.model.basin.ComputedBasin;

/**
 * This contains the internal sediment system state
 *
 */
class RhemSedimentState {

   /**
    * Water depth in surface layer
    */
   double flowDepth;

   /**
    * Actual sediment load at the time.
    */
   double sedimentLoad;

   /**
    * The integral index used for recording time steps
    */
   int stepIndex;

   /**
    * The basin that owns this internal state
    */
   final ComputedBasin owner;

   /**
    * The constructor
    *
    * @param owner The basin that owns the state
    */
   RhemSedimentState(ComputedBasin owner) {
      // stepIndex starts at 0 and the doubles at 0.0. Any class in this package can change them.
      this.owner = owner;
   }
}
