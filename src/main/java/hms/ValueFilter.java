package hms;

import hms.geo.CoordinateValue;
import hms.model.ModelParameter;

/**
 * equals reports whether the argument counts as empty, not whether it equals this filter. For
 * example, equals(null) and equals("") are both true.
 */
public class ValueFilter {
	
	/**
	 * Determine if the value needs to be filtered
	 * @param compare null or empty object
	 * @return true if the object is null or empty false otherwise
	 */
	@Override
	public boolean equals(Object compare) {
		// Compare for a null condition
		if (compare == null)
			return true;
		// Compare for objects that report whether they hold values
		if (compare instanceof ConfigurableTable) {
			ConfigurableTable probe = (ConfigurableTable)compare;
			return !probe.hasValues();
		}
		if (compare instanceof CoordinateValue) {
			CoordinateValue coordinateValue = (CoordinateValue)compare;
			return !coordinateValue.isSet();
		}
		if (compare instanceof ModelParameter) {
			ModelParameter element = (ModelParameter)compare;
			return !element.getParams().hasValues();
		}
		// Compare for other inexpensive objects at the end
		return compare.toString().isEmpty();
	}
}
