package hms.model.met.evap;

import hms.model.met.MetListener3;
import hms.model.met.SubbasinMet;

class HargreavesEtListener implements MetListener3
{
   private HargreavesEt owner;
   /** The subbasin listened to; null once released. */
   private SubbasinMet parent;
   
   /**
    * Class constructor.
    */
   public HargreavesEtListener(SubbasinMet parent, HargreavesEt method)
   {
      this.parent = parent;
      parent.addListener(this);
      owner = method;
   }

   @Override
   public void release()
   {
      // After release, owner is null, so onChange must not run on a released listener.
      owner = null;
      if (parent != null)
      {
         parent.removeListener(this);
         parent = null;
      }
   }

   public void onChange(String fieldName)
   {
      owner.resetListeners();
   }

   // Any change to a part of the subbasin's met data is a change of that field.

   @Override
   public void valueChanged(String part)
   {
      onChange(part);
   }

   @Override
   public void titleChanged(String part)
   {
      onChange(part);
   }

   @Override
   public void sourceChanged(String part)
   {
      onChange(part);
   }

   @Override
   public void seriesChanged(String part)
   {
      onChange(part);
   }

   @Override
   public void noteChanged(String part)
   {
      onChange(part);
   }
}
