package hms.model.met.gridded;

import hms.ParameterValue;

/**
 * Adapter whose handlers do nothing by default. ComputeOptions casts each of its listeners to this
 * type, and listeners of any other type are logged instead of called.
 */
public class PrecipListener 
   extends PrecipMethodHandler
{
   /**
    * create the adapter with the model to listen to
    * @param model the model to listen to
    */
   public PrecipListener(ComputeOptions model)
   {
      super(model);
   }

   /**
    * process a subbasin changed event
    * default implementation does nothing
    * 
    * @param subbasin the subbasin calling the event
    */
   public void onSubbasinChanged(InverseDistanceMethod subbasin)
   {
   }

   /**
    * process a useIndexing changed event
    * default implementation does nothing
    * 
    * @param value the new value of useIndexing
    */
   public void onUseIndexingChanged(boolean value)
   {
   }

   /**
    * process a search distance changed event
    * default implementation does nothing
    * 
    * @param value the new value of search distance
    */
   public void onSearchDistanceChanged(ParameterValue value)
   {
   }
}
