package hms.model.basin.snow;

/**
 * Listener on a banded snow method that the method brings up to date after its general listeners
 * have heard of a change. The update handler does nothing here, so a subclass overrides it when
 * it holds values taken from the method.
 */
public class SnowBandComponent extends EnergyBudgetHelper {

	public SnowBandComponent(BandedSnowBase owner) {
		super(owner);
	}

	public void update() {
		// Default implementation does nothing.
	}
}
