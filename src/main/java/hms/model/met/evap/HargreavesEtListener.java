package hms.model.met.evap;

import hms.model.met.SubbasinMet;
import hms.model.met.SubbasinMetListener;

class HargreavesEtListener extends SubbasinMetListener
{
   private HargreavesEt owner;
   
   /**
    * Class constructor.
    */
   public HargreavesEtListener(SubbasinMet parent, HargreavesEt method)
   {
      super(parent);
      owner = method;
   }

   @Override
   public void release()
   {
      // After release, owner is null, so onChange must not run on a released listener.
      owner = null;
      super.release();
   }

   @Override
   public void onChange(String fieldName)
   {
      owner.resetListeners();
   }
}
