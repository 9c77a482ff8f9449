package hms.model.basin.canopy;

import java.util.logging.Logger;

/**
 * Listener tied to one canopy; registers itself on construction.
 */
public class BasinChild {
	private static final Logger logger = Logger.getLogger(BasinChild.class
			.getName());
	protected Canopy basin;

	/**
	 * Creates a child registered as a listener of the given canopy
	 * 
	 * @param basin
	 *            the canopy to attach to
	 */
	public BasinChild(Canopy basin) {
		this.basin = basin;
		this.basin.addListener(this);
	}

	/**
	 * Unregisters this child from its canopy
	 */
	public void detach() {
		if (basin != null) {
			basin.removeListener(this);
			basin = null;
		}
	}

	public void onReset() {
	}

	public void onUptakeMethodChanged(PlantUptake item) {
	}

	public void onSimultaneousPrecipEtChanged(boolean enabled) {
	}
}
