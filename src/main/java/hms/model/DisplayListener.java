package hms.model;

import java.awt.Color;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A specialized listener class for listening for display attributes that change with the program settings
 * @see ProgramSettings
 */
public class DisplayListener {

	private static final Logger logger =
		Logger.getLogger(DisplayListener.class.getName());
		
	private ProgramSettings source;

	/**
	 * Constructor.
	 * @param source the program settings that we wish to monitor the state of
	 */
	public DisplayListener(ProgramSettings source) {
		// A null source is allowed and leaves this listener unregistered.
		this.source = source;
		if (this.source != null)
			this.source.addListener(this);
	}
	
	/**
	 * Calling this twice, or on a listener built with a null source, hits the NullPointerException
	 * path and only logs a warning.
	 */
	public void detach() {
		try {
			source.removeListener(this);
			source = null;
		} catch (NullPointerException npe) {
			logger.log(Level.WARNING, npe, npe::getMessage);
		}
	}

	/**
	 * Every callback is a no-op, so subclasses override only the events they care about.
	 */
	public void onLocaleChanged(Locale value) {}
	
	public void onIndexChanged(int value) {}

	public void onSizeChanged(int value) {}

	public void onLimitChanged(int value) {}

	public void onEnabledChanged(boolean value) {}

	public void onForegroundChanged(Color value) {}

	public void onBackgroundChanged(Color value) {}

	public void onRefresh() {}

	public void onFileToolbarDisplayChanged(boolean value) {}

	public void onElementsToolbarDisplayChanged(boolean value) {}

	public void onResultsToolbarDisplayChanged(boolean value) {}

	public void onMapToolbarDisplayChanged(boolean value) {}

	public void onCountChanged(int value) {}
	
	public void onActiveChanged(boolean value) {}

	public void onSpatialResultsToolbarDisplayChanged(boolean value) {}

	public void precisionChanged(int precision) {}
}
