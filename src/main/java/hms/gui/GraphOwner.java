package hms.gui;

/**
 * A window that the panels it shows can close.
 */
public interface GraphOwner
{
    void close();
}
