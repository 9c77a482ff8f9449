package hms.model.basin.grid;

import hms.model.Descriptor;
import hms.model.Element2;
import hms.model.basin.GridType;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;

import java.time.ZonedDateTime;
import java.util.Collection;

import javax.measure.Unit;

/**
 * A source of values for one basin parameter. Callers switch between
 * different sources which have a common signature.
 */
interface BasinDataSource {
	
	/**
	 * A null grid gives an empty source, which returns NaN for every identifier.
	 */
	static BasinDataSource forDataSource(CropGrid source) {
		return (source == null) ? new EmptyValueSource() : new GridDataSource(source);
	}

	String getSourceName();
	DataType getDataType();
	Collection<String> getColumnNames();
	boolean isPersisted();
	/**
	 * Must return exactly one value per identifier, in the same order, because
	 * ResultsManager.collectRows indexes the result by identifier position.
	 */
	double[] getValues(Descriptor descriptor, Element2[] identifiers, ZonedDateTime time, Unit<?> targetUnit);
	GridType getMode();

	/**
	 * Implementers may use this call to free resources or close open connections.
	 */
	void close();
}
