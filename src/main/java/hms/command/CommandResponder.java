package hms.command;

/**
 * Answers for a command handler: kept by the handler for the commands it serves.
 */
public class CommandResponder {

  private final BaseCommand owner;

  public CommandResponder(BaseCommand owner) {
    this.owner = owner;
  }

  public BaseCommand getOwner() {
    return owner;
  }
}
