package hms.model.basin.hydraulics;

/**
 * Use to implement the observer design pattern for a structures.
 *
 */
public class StructureObserver {
   protected BasinElement structure;

   /**
    *
    * @param aThis the structure to observe
    */
   public StructureObserver(BasinElement aThis) {
      this.structure = aThis;
      // Registers with the structure inside the constructor, so the observer is live before any
      // subclass has finished building.
      this.structure.addListener(this);

   }

   /**
    * Detach from the structure
    */
   public void detach() {
      // Calling detach twice is harmless, since the second call sees null.
      if (this.structure != null) {
         this.structure.removeListener(this);
         this.structure = null;
      }
   }


   /**
    * Event handler function.
    */
   public void onChanged() {

   }


   /**
    * Event handler for a change of the diversion flag.
    */
   public void onStateChange(boolean diversion) {

   }
}
