package hms.gui;

/**
 * For components that can reload their shown content when asked.
 */
public interface Refreshable {
    void printContent();
}
