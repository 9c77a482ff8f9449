package hms.model.basin.snow;

import hms.model.data.PairedData;
import hms.model.data.PairedDataView;
import hms.model.data.TimestampTracker;

/**
 * Binds one paired data set (a table or an annual pattern) to the temperature index parameters
 * that use it. The view registers with the data on construction; close detaches it.
 */
public class ParameterFunction extends PairedDataView
{
	public ParameterFunction(TemperatureIndexParameters parameters, TimestampTracker data) {
		super(data);
	}

	/**
	 * @return The bound data; null once closed.
	 */
	public PairedData getData() {
		if (getOwner() == null) {
			return null;
		}
		return getPairedData();
	}

	public void close() {
		detach();
	}
}
