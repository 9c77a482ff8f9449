package hms.geo;

import hec.heclib.dss.HecDataConversion;

import javax.measure.Unit;
import javax.measure.quantity.Length;

import systems.uom.common.USCustomary;

import tech.units.indriya.unit.Units;

/**
 Supported units for the elevation (z) values.
 @see MathUtil
 */

public enum ElevationModel {

  /** Units in meters.
   */

  METERS (1.0),

  /** Units in feet.
   */

  FEET (HecDataConversion.conversionFactor(200, 100));

  /**
   The conversion factor from meters.
   */

  private double _conversion;

  /**
   Creates a unit with the given conversion factor from meters.
   @param units The conversion factor from meters.
   */

  ElevationModel (double units)
  {
    _conversion = units;
  } // ElevationModel

  /**
   Returns the conversion factor from meters.
   @return The factor with which to multiply meters to get these units.
   */

  public double getConversion()
  {
    // Multiply meters by this factor. For METERS it is 1.0, so 10 m stays 10.
    return _conversion;
  } // getConversion

  /**
   Returns the length unit matching this value.
   @return The length unit to use for this value.
   @throws IllegalStateException if no corresponding unit can be found.
   @see Unit
   */

  public Unit<Length> getUnit() throws IllegalStateException {
    // A new constant must be added here too, or this method throws IllegalStateException for it.
    if (this == METERS) return Units.METRE;
    if (this == FEET) return USCustomary.FOOT;
    throw new IllegalStateException("Units not recognized: " + this);
  } // getUnit
  
} // enum ElevationModel
