package hms.model.basin.loss;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.basin.Subbasin;
import hms.model.met.MetModel;
import hms.model.met.evap.EtType;

/**
 * Gives access to the subbasin and to the evapotranspiration setting
 * of its meteorologic model.
 */
public interface Computable 
{
  
  public Subbasin getBasin();


  /**
   * Returns the meteorologic model, or null when it cannot be reached.
   */
  public default  MetModel getMetRecord()
  {
    try
    {
      // Any null along this chain, or one thrown inside these getters, is caught and turned into a
      // null result.
      return getBasin().getBasinModel().getSimulation().getMetModel();
    }

    catch (NullPointerException ex)
    {
      return null;
    }

  }


  /**
   * Returns the evapotranspiration type.
   */
  public default EtType getEvapotransType()
  {

    try
    {
      return getMetRecord().getEvapType();
    }
    catch (NullPointerException ex)
    {
      return EtType.NONE_EVAPOTRANS;
    }
  }


  /**
   * Warns when the meteorologic model has no evapotranspiration method.
   */
  public default void warnIfNoEvapotrans()
  {
    MetModel met = getMetRecord();
    // Without a meteorologic model no warning is raised, even though the type below would read as
    // none.
    if (met == null)
  	return;

    if (getEvapotransType().equals(EtType.NONE_EVAPOTRANS))
    {
      ErrorProcessor.notifyError(40909,
        new Object[] { met, getBasin() }, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
    }
  }
}
