/*
 * Element data that answers diverted-flow lookups by exact time from the map a
 * DiversionFlowBuilder filled. getFlow sets its result only when the time's milliseconds are a key
 * with a non-NaN value; otherwise it stays unset, with the flow precision applied either way.
 */
package hms.cache;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.model.data.ProjectDataRegistry;

import java.util.Map;

public class SummaryData extends ElementData {
	private final Map<Long, Double> values5;
	
	public SummaryData(DiversionFlowBuilder builder) {
		super(builder);
		// The builder's map is kept by reference, so a later setValues on the same builder changes
		// this table.
		values5 = builder.values6;
	}

	public HecDouble getFlow(HecTime time) {
		HecDouble value = new HecDouble();
		double val = values5.getOrDefault(time.getTimeInMillis(), Double.NaN);
		if(!Double.isNaN(val)){
			value.set(val);
		}
		value.setPrecision(ProjectDataRegistry.getSettings().getFlowPrecision());
		return value;
	}

	/** The diverted flow at the time. */
	public HecDouble getDiversion(HecTime time) {
		return getFlow(time);
	}
}
