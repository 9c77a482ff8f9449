package hms.command;

/**
 * Status of a command request; its constant name is written into the response's status attribute.
 */
public enum CommandStatus {
  OK,
  Error_CommandFailed,
  Error_CommandNotImplemented,
  Error_UnknownCommand,
  Error_IncompatibleProject,
  Error_ProjectConversionCanceledByUser
}
