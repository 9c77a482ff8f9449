/*
 * Names the soil moisture state variables an adjustment can target. Each state variable is looked
 * up by its internal name.
 */
package hms.model.blend;

public enum SimulationStatus {
  DC_MOISTURE_DEFICIT("Deficit-Constant Moisture Deficit", ""), 
  SMA_SOIL_STORAGE("SMA Soil Storage", ""), 
  SMA_GW1_STORAGE("SMA Gw1 Storage", ""), 
  SMA_GW2_STORAGE("SMA Gw2 Storage", ""), 
  UNDEFINED("Undefined", "");

  private String _internalName;

  private String _displayStringKey;

  private SimulationStatus(String internalName, String displayStringKey) {
    this._internalName = internalName;
    this._displayStringKey = displayStringKey;
  }

  final String getInternalName() {
    return this._internalName;
  }

  /**
   * Matches names without regard to case. Unknown or null names map to UNDEFINED instead of null.
   */
  public static SimulationStatus fromInternalName(String name)
  {
    for (SimulationStatus status : values()) {
      if (status.getInternalName().equalsIgnoreCase(name)) {
        return status;
      }
    }
    return UNDEFINED;
  }
}
