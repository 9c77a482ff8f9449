/*
 * Evapotranspiration component owned by a HargreavesEt; coefficient changes reach it through
 * applyParameters, which makes no change to it.
 */
package hms.model.met.evap;

import hms.ParameterValue;

public class HargreavesEtElement extends EtComponent
{
   /**
    * Class constructor
    */
   public HargreavesEtElement(HargreavesEt owner)
   {
      super(owner);
   }
   
   public void applyParameters(ParameterValue input)
   {
      
   }
}
