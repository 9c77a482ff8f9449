/*
 * Forwards per-grain routing changes from a GrainSedimentRouter into the matching travel-time or
 * attenuation field of one ErosionModel. The router is passed to the GrainRouterListener
 * superclass and the model is kept in parent. Each callback stores the toString text of the new
 * value through the setter for its grain.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.sediment.GrainRouterListener;
import hms.model.basin.sediment.GrainSedimentRouter;
import hms.model.basin.sediment.GrainType;

/**
 * Listener placed on an erosion model to handle parameter grid population.
 */
class SedimentFractionListener extends GrainRouterListener {

  /**
   * Erosion model that receives every forwarded value; it is assigned once, in the constructor.
   */
  final ErosionModel parent;

  /**
   * Constructor.
   *
   * @param erosionModel      erosion model
   * @param grainSedimentRouter grain router
   */
  SedimentFractionListener(final ErosionModel erosionModel, final GrainSedimentRouter grainSedimentRouter) {
    super(grainSedimentRouter);
    parent = erosionModel;
  }

  @Override
  public void onTravelTimeChanged(final GrainType grain, final ParameterValue parameterValue) {
    // The six checks are independent ifs, so a grain outside this set changes nothing. A null
    // grain throws NullPointerException at equals, and so does a null value once a grain matches.
    if (grain.equals(GrainType.CLAY)) {
      parent.setClayTravel(parameterValue.toString());
    }
    if (grain.equals(GrainType.SILT)) {
      parent.setSiltTravel(parameterValue.toString());
    }
    if (grain.equals(GrainType.SAND)) {
      parent.setSandTravel(parameterValue.toString());
    }
    if (grain.equals(GrainType.GRAVEL)) {
      parent.setGravelTravel(parameterValue.toString());
    }
    if (grain.equals(GrainType.COBBLE)) {
      parent.setCobbleTravel(parameterValue.toString());
    }
    if (grain.equals(GrainType.BOULDER)) {
      parent.setBoulderTravel(parameterValue.toString());
    }
  }

  @Override
  public void onAttenuationChanged(final GrainType grain, final ParameterValue parameterValue) {
    // Uses the same grain mapping as the travel-time callback, but writes to the attenuation
    // setters.
    if (grain.equals(GrainType.CLAY)) {
      parent.setClayAttenuation(parameterValue.toString());
    }
    if (grain.equals(GrainType.SILT)) {
      parent.setSiltAttenuation(parameterValue.toString());
    }
    if (grain.equals(GrainType.SAND)) {
      parent.setSandAttenuation(parameterValue.toString());
    }
    if (grain.equals(GrainType.GRAVEL)) {
      parent.setGravelAttenuation(parameterValue.toString());
    }
    if (grain.equals(GrainType.COBBLE)) {
      parent.setCobbleAttenuation(parameterValue.toString());
    }
    if (grain.equals(GrainType.BOULDER)) {
      parent.setBoulderAttenuation(parameterValue.toString());
    }
  }
}
