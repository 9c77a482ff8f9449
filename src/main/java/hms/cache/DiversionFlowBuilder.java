/*
 * Collects a diverted-flow series into a map keyed by epoch milliseconds and builds SummaryData
 * from it; build, build2 and build5 all return that same kind of object. setValues clears earlier
 * values first, and a repeated time keeps the later value.
 */
package hms.cache;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTimeArray;

import java.util.HashMap;
import java.util.Map;

public class DiversionFlowBuilder extends TimeSeriesBuilder{

	final Map<Long, Double> values6;
	
	public DiversionFlowBuilder() {
		super();
		values6 = new HashMap<>();
		
	}

	public DiversionFlowBuilder setValues(HecTimeArray times, 
			HecDoubleArray values){
		values6.clear();
		
		int length = times.numberElements();
		for(int i = 0; i < length; ++i){
			values6.put(times.element(i).getTimeInMillis(), values.element(i).value());
		}
		
		return this;
	}
	
	public SummaryData build5(){
		SummaryData sd = new SummaryData(this);
		return sd;
	}


	@Override
	public ElementData build2() {
		return build5();
	}

	@Override
	public SeriesData build() {
		return build5();
	}

}
