/*
 * Gathers the statistic measures that one simulated element's result holds, one per
 * PerformanceStatistic constant, in a LinkedHashMap that keeps the enum's declaration order.
 * Instances come only from the static factories. forElement looks the element up in the state
 * store of the registry's current compute specification and passes it to fromElementResult, which
 * returns null rather than an empty cache. getStatisticNames scans every element in that store to
 * list which statistics occur at all, and statisticByName maps a display name back to its
 * constant.
 */
package hms.cache;

import hms.model.data.ProjectDataRegistry;
import hms.model.data.summary.StatisticMeasure;
import hms.model.project.ComputeSpecification;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

/**
 * A cache of the calibration statistics for a specific element
 */
public class CalibrationStatistics {

	private final static Logger logger = Logger.getLogger(CalibrationStatistics.class.getName());
	
	private final String elementName;
	
	/**
	 * Holds only statistics whose measure was non-null when the cache was built, so a missing key
	 * means the result had no such measure.
	 */
	private final Map<PerformanceStatistic, StatisticMeasure> statistics = new LinkedHashMap<>();

	private CalibrationStatistics(String elementName){
		this.elementName = elementName;
	}
	
	public static CalibrationStatistics fromElementResult(SimulationResult result){
		if(result == null){
			logger.warning("Null BasinElementResult");
			return null;
		}
		String elementName = result.getElementName();
		CalibrationStatistics cs = new CalibrationStatistics(elementName);
		for(PerformanceStatistic s : PerformanceStatistic.values()){
			StatisticMeasure m = result.getMeasure(s.getStatisticType());
			if(m != null){
				cs.statistics.put(s, m);
			}
		}
		// An element with no matching measure yields null, so callers must check for null rather
		// than for an empty cache.
		if(cs.statistics.isEmpty()){
			logger.info(result.getElementName() + " has no calibration statistics.");
			return null;
		}
		return cs;
	}
	
	public static Set<String> getStatisticNames() {
		ComputeSpecification spec = ProjectDataRegistry.getComputeSpec();
		if(spec == null){
			// With no compute specification selected the answer is an empty set, not null.
			return new TreeSet<>();
		}
		ElementStateStore clog = spec.getStateStore();
		List<SimulationResult> results = clog.getElementsSnapshot();
		// The TreeSet drops duplicates and sorts the names, so two elements that both carry the
		// same statistic add one entry.
		Set<String> names = new TreeSet<>();
		for(SimulationResult result : results){
			for(PerformanceStatistic stat : PerformanceStatistic.values()){
				StatisticMeasure measure = result.getMeasure(stat.getStatisticType());
				if(measure != null){
					names.add(stat.getDisplayName());
				}
			}
		}
		return names;
	}

	
	public static CalibrationStatistics forElement(String elementName){
		if(elementName == null || elementName.isEmpty()){
			return null;
		}
		ComputeSpecification spec = ProjectDataRegistry.getComputeSpec();
		if(spec == null){
			logger.warning("Compute Specification not selected.");
			return null;
		}
		ElementStateStore clog = spec.getStateStore();
		SimulationResult bsr = clog.findElement(elementName);
		if(bsr == null){
			logger.warning("Element Result not found. Element Name: " + elementName);
			return null;
		}
		return fromElementResult(bsr);
		
	}
	
	/**
	 * Matching ignores case and takes the first constant in enum order. An unknown or null name
	 * gives null, since equalsIgnoreCase is false for null.
	 */
	public static PerformanceStatistic statisticByName(String name){
		return Arrays.stream(PerformanceStatistic.values())
			.filter(s -> s.getDisplayName().equalsIgnoreCase(name))
			.findFirst()
			.orElse(null);
	}
	
	public StatisticMeasure getStatistic(PerformanceStatistic statistic) {
		StatisticMeasure sm = this.statistics.getOrDefault(statistic, null);
		// A statistic absent from this element's result logs a warning and returns null.
		if(sm == null){
			logger.warning("Unable to get statistic for type: " + statistic.displayName);
			return null;
		}
		return sm;
	}

	
	
}
