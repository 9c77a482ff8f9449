package hms.model.met;

import hms.model.data.gage.GageType;

/**
 * A met component whose values come from a time-series gage of one type: the MetDataSource the
 * gage editors read, under the name its implementers give the type.
 */
public interface GageComponent extends MetDataSource {

	/**
	 * @return the type of gage the component reads
	 */
	GageType getDataType();

	@Override
	default GageType getData() {
		return getDataType();
	}
}
