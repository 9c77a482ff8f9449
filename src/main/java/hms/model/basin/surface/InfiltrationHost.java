/*
 * Supplies an infiltration method and the subbasin that holds it.
 */
package hms.model.basin.surface;

import hms.model.basin.Subbasin;

public interface InfiltrationHost {
	
	InfiltrationBase getInfiltrationMethod();
	
	Subbasin getBasin();
}
