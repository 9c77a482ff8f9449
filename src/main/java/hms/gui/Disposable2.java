package hms.gui;

/**
 * Single-method contract for objects that can be told to refresh.
 */
public interface Disposable2
{
	void refresh();
}
