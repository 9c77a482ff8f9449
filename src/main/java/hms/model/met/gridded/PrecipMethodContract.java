/*
 * Lets callers store a depth for a duration without knowing the concrete method.
 */
package hms.model.met.gridded;

import hec.heclib.util.HecDouble;

public interface PrecipMethodContract {
	void setDepth(int duration, HecDouble value);
}
