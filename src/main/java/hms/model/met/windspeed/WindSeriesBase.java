/*
 * MetListener with a setSource hook that does nothing here.
 */
package hms.model.met.windspeed;

import hms.model.met.MetListener;

public class WindSeriesBase extends MetListener {
	public void setSource(String fullName) {}
}
