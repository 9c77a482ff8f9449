/*
 * Adapts a cropped grid into a basin data source. Name, data type and column keys come straight
 * from the grid. getValues samples the grid's snapshot at the given elements and time, then
 * converts each sample from the grid's unit to the requested unit. Missing data stays NaN
 * throughout: an unavailable grid gives an all-NaN array, NaN samples skip conversion, and
 * incommensurable units turn every entry into NaN.
 */
package hms.model.basin.grid;

import hms.geo.lookup.LookupConverter;
import hms.model.Descriptor;
import hms.model.Element2;
import hms.model.basin.GridType;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.data.grid.TimeStamp;

import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Collection;

import javax.measure.IncommensurableException;
import javax.measure.Unit;
import javax.measure.UnitConverter;

class GridDataSource implements BasinDataSource {

	private final CropGrid source;
	private final LookupConverter resolver;
	
	GridDataSource(CropGrid cropGrid) {
		source = cropGrid;
		resolver = new LookupConverter();
	}

	@Override
	public String getSourceName() {
		return source.getName();
	}

	@Override
	public DataType getDataType() {
		return source.getDataType();
	}

	@Override
	public Collection<String> getColumnNames() {
		return source.getKeys();
	}

	@Override
	public boolean isPersisted() {
		return false;
	}

	@Override
	public double[] getValues(Descriptor descriptor, Element2[] elements, ZonedDateTime time, Unit<?> toUnit) {
		double[] returnValues = fetchValues(elements, time);

		try {
			// getConverterToAny throws IncommensurableException when the two units measure
			// different quantities, such as a length grid requested in seconds. The catch below
			// then fills the whole result with NaN.
			UnitConverter sourceConverter = getSourceUnit().getConverterToAny(toUnit);
			double fetchedValue;
			for (int f = 0; f < returnValues.length; f++) {
				fetchedValue = returnValues[f];
				// NaN marks a missing sample and is kept as is instead of being handed to the
				// converter.
				returnValues[f] = Double.isNaN(fetchedValue) ? fetchedValue : sourceConverter.convert(fetchedValue);
			}
		}
		catch (IncommensurableException ex) {
			Arrays.fill(returnValues, Double.NaN);
		}
		return returnValues;
	}

	private double[] fetchValues(Element2[] elements, ZonedDateTime time) {
		// With no data, return one NaN per element so the result still matches elements in length.
		if (!source.isAvailable()) {
			double[] nanArray = new double[elements.length];
			Arrays.fill(nanArray, Double.NaN);
			return nanArray;
		}

		TimeStamp store = source.getSnapshot();

		// Unresolved elements are replaced in the array by their resolved form: the grid's indexer
		// places sample points (hms.model.BasinElement) and grid cells, so any other location is
		// rebuilt as a sample point at its own geometry, in its own coordinate system.
		Element2 element;
		for (int e = 0; e < elements.length; e++) {
			element = elements[e];
			if (!(element instanceof hms.model.BasinElement) && !(element instanceof hms.model.GridCell)) {
				element = hms.model.BasinElement.builder()
						.withIdentifier(element.getIdentifier())
						.withGeometry(element.getGeometry())
						.withDssFileName(element.getWkt())
						.withGridCell(element.isGridCell())
						.build();
				elements[e] = element;
			}
		}

		// valuesAt receives the same array, which now holds only BasinElement or GridCell
		// instances.
		double[] returnValues = store.valuesAt(elements, time);
		return returnValues;
	}

	private Unit<?> getSourceUnit() {
		return source.getUnit();
	}

	@Override
	public GridType getMode() {
		return GridType.STATE_GRID;
	}

	@Override
	public void close() {
		// Only the LookupConverter created in the constructor is closed here; the grid source is
		// left open.
		resolver.close();
	}

}
