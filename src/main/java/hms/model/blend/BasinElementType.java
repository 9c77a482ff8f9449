/*
 * Lists the basin element kinds for this package. Each kind has an internal name that toString
 * returns, and a flag that marks the five zone kinds.
 */
package hms.model.blend;

enum BasinElementType
{
  LOSS_RATE_ZONE("Loss Rate Zone", true), 
  TRANSFORM_ZONE("Transform Zone", true), 
  BASEFLOW_ZONE("Baseflow Zone", true), 
  REACH_ROUTING_ZONE("Reach Routing Zone", true), 
  SNOW_ZONE("Snow Zone", true), 
  LOSS_RATE_ELEMENT("Loss Rate Element"), 
  TRANSFORM_ELEMENT("Transform Element"), 
  BASEFLOW_ELEMENT("Baseflow Element"), 
  REACH_ROUTING_ELEMENT("Reach Routing Element"), 
  SNOW_ELEMENT("Snow Element"), 
  ROUTING("Reach Routing"), 
  GAIN_LOSS("Reach Gain/Loss"), 
  RESERVOIR("Reservoir");

  private String _internalName;
  private boolean _isZone;

  private BasinElementType(String internalName, boolean isZone)
  {
    this._internalName = internalName;
    this._isZone = isZone;
  }

  /**
   * This single-argument form sets the zone flag to false. Every constant that is not a zone uses
   * it.
   */
  private BasinElementType(String internalName) {
    this._internalName = internalName;
    this._isZone = false;
  }

  @Override
  public String toString() {
    return this._internalName;
  }

  /**
   * True only for the five constants declared with true, the ones whose names end in Zone.
   */
  public boolean isZone()
  {
    return this._isZone;
  }
}
