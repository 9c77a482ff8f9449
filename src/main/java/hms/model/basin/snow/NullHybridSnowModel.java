package hms.model.basin.snow;

import hec.heclib.util.HecDouble;

import hms.model.basin.Subbasin;
import hms.model.data.HmsTimeSeries;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * This stands in when snow is turned off. It computes nothing, is never enabled or initialized,
 * and holds no series.
 */
public class NullHybridSnowModel extends ElementState {
	
	public NullHybridSnowModel(Subbasin basin) {
		super(basin);
	}
	
	public NullHybridSnowModel(NullHybridSnowModel model, Subbasin basin) {
		super(model, basin);
	}
	
	@Override
	public SnowMethod getMethod() {
		return SnowMethod.NONE;
	}
	
	@Override
	public boolean isEnabled() { return false; }
	
	@Override
	public boolean isInitialized() { return false; }
	
	@Override
	public int validate() { return 0; }
	
	@Override
	public void reset() {}
	
	@Override
	public void compute(hms.model.TimeStep timeStep, boolean isResetComputation) {}
	
	@Override
	public void saveState(hms.model.TimeStep timeStep) {}
	
	@Override
	public void createComponent() {
		// Installs a component that does nothing, so callers that drive the component need not
		// check for null.
		component = new NullSnowComponent();
	}
	
	@Override
	public void read(List<hms.util.ParsedLine> records) {}
	
	@Override
	public void write(PrintWriter out) {}
	
	@Override
	public List<HmsTimeSeries> getTimeSeries() {
		
		List<HmsTimeSeries> list = new ArrayList<HmsTimeSeries>();
		
		return list;
	}
	
	/* Return the list of types handled */
	@Override
	public List<hms.model.data.SeriesType> getSeriesTypes() {
		
		List<hms.model.data.SeriesType> rv = new ArrayList<hms.model.data.SeriesType>();
		
		return rv;
	}
	
	/**
	 * Callers must handle null here and from getStateSeries.
	 */
	@Override
	public hms.model.data.SimulationTimeSeries getResultSeries() {
		
		return null;
	}
	
	@Override
	public void setOutputLocation(String grid, String table, String baseName) {}
	
	@Override
	public void setTimeWindow(LocalDateTime start, LocalDateTime end, int interval) {}
	
	@Override
	public void allocate(int numberOfPeriods) {}
	
	@Override
	public int getPeriodCount() { return 0; }
	
	@Override
	public hms.model.data.SimulationTimeSeries getStateSeries() {
		return null;
	}
	
	@Override
	public void updateSpatial(hms.model.TimeStep timeStep, hms.model.data.SpatialVariable variable, int minExceed) {
		
	}
	
	/**
	 * Always returns 0, which the hybrid parameter set also returns for a parameter that is not
	 * its own, so nothing is applied.
	 */
	@Override
	public int setParameterValue(hms.model.Parameter<?> parameter, HecDouble value) {
		return 0;
	}
	
	@Override
	public hms.ParameterValue getParameterValue(hms.model.Parameter<?> parameter) {
		return new hms.ParameterValue();
	}
	
}
