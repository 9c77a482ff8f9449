package hms.cache;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.model.basin.TimeValueSeries;
import hms.model.data.ProjectDataRegistry;

import java.util.List;
import java.util.Map;

/**
 * Provides cached access to result data.
 */
public class ElementData extends SeriesData {

	/**
	 * These are the builder's own list and map, not copies. Values put into the builder after
	 * build show up here.
	 */
	private final List<TimeValueSeries> elements;
	private final Map<Long, Double> values;

	// use the builder instead!
	ElementData(TimeSeriesBuilder builder) {
		super(builder);
		this.elements = builder.elements;
		this.values = builder.values;
	}

	/**
	 * Returns an element from the loaded set.
	 * @param i The index of the element to return.
	 * @return The matching TimeValueSeries.
	 */
	public TimeValueSeries getElement(int i) {
		return elements.get(i);
	}

	/**
	 * Returns the value for the specified date/time.
	 * @param ct The date and time of the value to return.
	 * @return The value at the specified date/time.
	 */
   public HecDouble getValueAt(HecTime ct) {
        HecDouble ret = new HecDouble();
        // Lookup needs an exact millisecond match. A missing time and a stored NaN both give an
        // unset value, which still receives the flow precision.
        double value = values.getOrDefault(ct.getTimeInMillis(), Double.NaN);
        if (Double.isNaN(value) == false) ret.set(value);
		ret.setPrecision(ProjectDataRegistry.getSettings().getFlowPrecision());
		return ret;
	}

	/** The combined inflow at the time (the values the result loads with putValues). */
	public HecDouble getInflow(HecTime ct) {
		return getValueAt(ct);
	}

	public TimeValueSeries getSeries(int i) {
		return getElement(i);
	}
}
