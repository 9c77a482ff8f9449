package hms.model.met.energybudget;

public class Releasable  {
	/** The snowmelt band this object listens to. */
	private SnowmeltBand param;

	/**
	 * Releases this object by removing it as a listener from the band.
	 */
	public void release() {
		// A repeated call finds param null, and the exception is ignored.
		try {
			param. removeListener(this);
			param = null;
		} catch (NullPointerException e) {
			// ignore it.
		}
	}
}
