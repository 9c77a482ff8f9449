package hms.gui;

/**
 * Declares a single operation, close, for implementers to supply.
 */
public interface GraphOwner
{
    void close();
}
