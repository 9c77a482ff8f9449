package hms.gui;

/**
 * Declares a single operation, refresh, for implementers to supply.
 */
public interface Disposable
{
    void refresh();
}
