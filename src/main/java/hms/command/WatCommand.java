/*
 * Names the commands CommandResponder matches for any owner that is not a forecast handler,
 * passing the chosen constant and the request's id to the HMS command handler.
 */
package hms.command;

/**
 * The commands a host program (the HMS command handler) answers; each carries the command name written in requests and responses.
 */
public enum WatCommand {
  ADD_MAP("AddMap"),
  CANCEL_COMPUTE("CancelCompute"),
  CLOSE_PROJECT("CloseProject"),
  COMPUTE("Compute"),
  CREATE_PROJECT("CreateProject"),
  DISPLAY_OUTPUT("DisplayOutput"),
  DISPLAY_USER_INTERFACE("DisplayUserInterface"),
  DISPLAY_ELEMENT_EDITOR("DisplayElementEditor"),
  EDIT_ACTION("EditAction"),
  EXIT("Exit"),
  GET_DATA_LOCATIONS("GetDataLocations"),
  GET_ALTERNATIVE_LIST("GetAlternativeList"),
  GET_GRAPHIC_ELEMENTS("GetGraphicElements"),
  GET_LOG_FILE("GetLogFile"),
  GET_OUTPUT_VARIABLES("GetOutputVariables"),
  GET_OUTPUT_VARIABLE_VALUES("GetOutputVariableValues"),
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
   * Kept when no commandString equals the request's command attribute ignoring case, and also when
   * that attribute is missing.
   */
  UNKNOWN("Unknown");

  private final String commandString;

  WatCommand(String commandString) {
    this.commandString = commandString;
  }

  /**
   * Compared ignoring case, so a request's capitals need not follow this spelling.
   */
  public String commandString() {
    return commandString;
  }
}
