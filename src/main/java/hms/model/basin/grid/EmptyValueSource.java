/*
 * Supplies the value source used for a basin parameter that has no data bound. It reports no name,
 * no columns, no persistence and mode NONE, and it answers every read with NaN.
 */
package hms.model.basin.grid;

import hms.model.Descriptor;
import hms.model.Element2;
import hms.model.basin.GridType;
import hms.model.data.grid.DataType;

import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.measure.Unit;

class EmptyValueSource implements BasinDataSource {

	@Override
	public String getSourceName() {
		return "";
	}

	@Override
	public DataType getDataType() {
		return DataType.UNKNOWN;
	}

	@Override
	public Collection<String> getColumnNames() {
		return Collections.emptyList();
	}

	@Override
	public boolean isPersisted() {
		return false;
	}

	@Override
	public double[] getValues(Descriptor descriptor, Element2[] identifiers, ZonedDateTime time, Unit<?> targetUnit) {
		// The result has one NaN per identifier, so callers can index it in step with their
		// identifiers array.
		double[] values = new double[identifiers.length];
		Arrays.fill(values, Double.NaN);
		return values;
	}

	@Override
	public GridType getMode() {
		return GridType.NONE;
	}

	@Override
	public void close() {}
}
