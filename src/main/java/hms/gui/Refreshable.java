package hms.gui;

/**
 * For result windows that can send their shown content to the printer.
 */
public interface Refreshable {
    void printContent();
}
