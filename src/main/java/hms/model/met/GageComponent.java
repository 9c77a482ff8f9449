package hms.model.met;

import hms.model.data.gage.GageType;

/**
 * A met component whose values come from a time-series gage of one type.
 */
public interface GageComponent {

	/**
	 * @return the type of gage the component reads
	 */
	GageType getDataType();
}
