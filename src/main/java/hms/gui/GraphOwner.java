package hms.gui;

/**
 * A result window that its panels close, and that the result window manager finds again by the
 * keys of its result (the accessors of DialogClient).
 */
public interface GraphOwner extends DialogClient
{
    void close();
}
