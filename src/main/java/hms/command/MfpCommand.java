/*
 * Names the commands that CommandResponder hands to the MFP command handler for a forecast owner
 * once a request's name matched no RtsCommand. The match compares commandString ignoring case, so
 * "createrun" selects CREATE_RUN.
 */
package hms.command;

/**
 * The commands a model-forecast host (the MFP command handler) answers; each carries the command name written in requests and responses.
 */
public enum MfpCommand {
  ADD_BASIN_MODEL_TO_MET_MODEL("AddBasinModelToMetModel"),
  CREATE_CONTROL_SPEC("CreateControlSpec"),
  CREATE_RUN("CreateRun"),
  EDIT_ZONE_CONFIGURATION("EditZoneConfiguration"),
  GET_BASIN_MODEL_NAMES("GetBasinModelNames"),
  GET_GRIDCELL_FILENAME("GetGridcellFilename"),
  GET_GRID_DEFINITION("GetGridDefinition"),
  GET_HYETOGRAPHS("GetHyetographs"),
  GET_INPUT_DATA_LOCATIONS("GetInputDataLocations"),
  GET_MET_MODEL_NAME_FROM_FILE("GetMetModelNameFromFile"),
  GET_MET_MODEL_NAMES("GetMetModelNames"),
  GET_MET_SUBBASIN_NAMES("GetMetSubbasinNames"),
  GET_PRECIP_GAGE_INFO("GetPrecipGageInfo"),
  GET_PRECIP_GRID_SPECS("GetPrecipGridSpecs"),
  GET_PRECIP_METHOD("GetPrecipMethod"),
  GET_SNOW_GRID_NAME("GetSnowGridName"),
  GET_SNOW_METHOD("GetSnowMethod"),
  GET_SNOW_PARAMETER("GetSnowParameter"),
  GET_SUBBASIN_AREA("GetSubbasinArea"),
  GET_SUBBASIN_CELL_DATA("GetSubbasinCellData"),
  GET_ZONE_CONFIGURATION("GetZoneConfiguration"),
  GET_ZONE_CONFIGURATION_NAMES("GetZoneConfigurationNames"),
  OPEN_HMS_PROJECT("OpenHmsProject"),
  /**
   * SaveProject and SetDataLocations are also RtsCommand names, which are checked first, so
   * requests with these names reach the forecast handler instead.
   */
  SAVE_PROJECT("SaveProject"),
  SET_DATA_LOCATIONS("SetDataLocations"),
  /**
   * Skipped when matching, so a request named "Unknown" falls back to the forecast handler's
   * unknown command.
   */
  UNKNOWN("Unknown");

  private final String commandString;

  MfpCommand(String commandString) {
    this.commandString = commandString;
  }

  public String commandString() {
    return commandString;
  }
}
