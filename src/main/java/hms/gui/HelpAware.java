package hms.gui;

/**
 * A window the dialog manager keeps track of while it is open, so that it
 * can be removed from the manager's list when it closes.
 */
public interface HelpAware {
}
