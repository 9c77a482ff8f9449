package hms.command;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Answers for a command handler: kept by the handler for the commands it serves. The host hands
 * each request here; the request's root names the command and its id, and the handler's reply
 * comes back as the response document.
 */
public class CommandResponder {

  private final BaseCommand owner;
  private MfpCommandHandler mfp;

  public CommandResponder(BaseCommand owner) {
    this.owner = owner;
  }

  public BaseCommand getOwner() {
    return owner;
  }

  /**
   * Answers one request of the host: the root's "command" attribute picks the command (an unknown
   * name gives the handler's unknown-command reply; the forecast handler's MFP commands go to its
   * MFP dispatcher), the "id" attribute is echoed in the reply.
   */
  public Document processCommand(Document request) {
    Element root = request.getRootElement();
    String name = root.getAttributeValue("command");
    String id = root.getAttributeValue("id");
    if (id == null) {
      id = "-1";
    }
    if (owner instanceof ForecastCommandHandler) {
      RtsCommand command = RtsCommand.UNKNOWN;
      for (RtsCommand c : RtsCommand.values()) {
        if (c.commandString().equalsIgnoreCase(name)) {
          command = c;
        }
      }
      // A name the forecast host does not know may be one of the MFP commands it hands on.
      if (command == RtsCommand.UNKNOWN) {
        for (MfpCommand c : MfpCommand.values()) {
          if (c != MfpCommand.UNKNOWN && c.commandString().equalsIgnoreCase(name)) {
            if (mfp == null) {
              mfp = new MfpCommandHandler((ForecastCommandHandler) owner);
            }
            return mfp.dispatchCommand(request, c, id);
          }
        }
      }
      return ((ForecastCommandHandler) owner).dispatchCommand(request, command, id);
    }
    WatCommand command = WatCommand.UNKNOWN;
    for (WatCommand c : WatCommand.values()) {
      if (c.commandString().equalsIgnoreCase(name)) {
        command = c;
      }
    }
    return ((HmsCommandHandler) owner).dispatchCommand(request, command, id);
  }
}
