/*
 * Names the commands a forecast owner's CommandResponder tries first. It compares each
 * commandString to the request's command attribute ignoring case, and keeps UNKNOWN when none
 * match. Only then are the MfpCommand names tried, so a name in both lists goes to the forecast
 * handler.
 */
package hms.command;

/**
 * The commands a forecast host (the forecast command handler) answers; each carries the command name written in requests and responses.
 */
public enum RtsCommand {
  ADD_MAP("AddMap"),
  CANCEL_COMPUTE("CancelCompute"),
  CLOSE_FORECAST("CloseForecast"),
  CLOSE_PROJECT("CloseProject"),
  COMPUTE("Compute"),
  COPY_MODEL_FILES("CopyModelFiles"),
  CREATE_PROJECT("CreateProject"),
  DISPLAY_ELEMENT_EDITOR("DisplayElementEditor"),
  DISPLAY_OUTPUT("DisplayOutput"),
  DISPLAY_USER_INTERFACE("DisplayUserInterface"),
  EDIT_ACTION("EditAction"),
  EDIT_ALTERNATIVE("EditAlternative"),
  EXIT("Exit"),
  GET_DATA_LOCATIONS("GetDataLocations"),
  GET_EDIT_ACTIONS("GetEditActions"),
  GET_FORECAST_ALTERNATIVES("GetForecastAlternatives"),
  GET_GLOBAL_EDIT_ACTIONS("GetGlobalEditActions"),
  GET_GRAPHIC_ELEMENTS("GetGraphicElements"),
  GET_LOG_FILE("GetLogFile"),
  GET_OUTPUT_REPORTS("GetOutputReports"),
  GET_PROJECT_DIRECTORY("GetProjectDirectory"),
  GET_PROJECT_NAME("GetProjectName"),
  GET_VERSION("GetVersion"),
  IMPORT_DATA("ImportData"),
  NEED_TO_COMPUTE("NeedToCompute"),
  OPEN_PROJECT("OpenProject"),
  REMOVE_MAP("RemoveMap"),
  SAVE_PROJECT("SaveProject"),
  SET_DATA_LOCATIONS("SetDataLocations"),
  /**
   * The default when no name matches, including a missing command attribute; the forecast handler
   * then gives its unknown-command reply.
   */
  UNKNOWN("Unknown");

  private final String commandString;

  RtsCommand(String commandString) {
    this.commandString = commandString;
  }

  public String commandString() {
    return commandString;
  }
}
