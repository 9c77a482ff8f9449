package hms.model.met;

/**
 * Listener registered on a {@link MetComponent}; told when one of its parts changes and
 * released when the component is released.
 */
public interface MetListener3
{
	void release();

	void valueChanged(String part);

	void titleChanged(String part);

	void sourceChanged(String part);

	void seriesChanged(String part);

	void noteChanged(String part);
}
