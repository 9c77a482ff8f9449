/*
 * A snow element state that does nothing. It reports method NONE, is inactive and invalid, and has
 * size and length zero. It ignores every update hook, returns empty lists, null input and output
 * series and a blank ParameterValue, and installs a NullSnowComponent on refresh.
 */
package hms.model.basin.snow;

import hec.heclib.util.HecDouble;

import hms.model.basin.Subbasin;
import hms.model.data.HmsTimeSeries;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class NullHybridSnowModel extends ElementState {
	
	public NullHybridSnowModel(Subbasin basin) {
		super(basin);
	}
	
	public NullHybridSnowModel(NullHybridSnowModel model, Subbasin basin) {
		super(model, basin);
	}
	
	@Override
	public SnowMethod getElementType() {
		return SnowMethod.NONE;
	}
	
	@Override
	public boolean isActive() { return false; }
	
	@Override
	public boolean isValid() { return false; }
	
	@Override
	public int size() { return 0; }
	
	@Override
	public void reset() {}
	
	@Override
	public void applyWithFlag(hms.model.TimeStep timeStep, boolean isResetComputation) {}
	
	@Override
	public void applyChange(hms.model.TimeStep timeStep) {}
	
	@Override
	public void refresh() {
		// Gives the inherited handler an object whose methods all do nothing, so calls through it
		// after refresh have no effect.
		handler = new NullSnowComponent();
	}
	
	@Override
	public void loadData(List<hms.util.ParsedLine> records) {}
	
	@Override
	public void writeReport(PrintWriter out) {}
	
	@Override
	public List<HmsTimeSeries> getTimeSeries() {
		
		// A new empty list on each call, so a caller that adds to it does not change later
		// results.
		List<HmsTimeSeries> list = new ArrayList<HmsTimeSeries>();
		
		return list;
	}
	
	/* Return the list of types handled */
	@Override
	public List<hms.model.data.SeriesType> getDataSets() {
		
		List<hms.model.data.SeriesType> rv = new ArrayList<hms.model.data.SeriesType>();
		
		return rv;
	}
	
	@Override
	public hms.model.data.SimulationTimeSeries getOutputSeries() {
		
		// Both series getters return null, so callers must check for null before using them.
		return null;
	}
	
	@Override
	public void assignText(String grid, String table, String baseName) {}
	
	@Override
	public void setPeriod(LocalDateTime start, LocalDateTime end, int interval) {}
	
	@Override
	public void setIndex(int numberOfPeriods) {}
	
	@Override
	public int getLength() { return 0; }
	
	@Override
	public hms.model.data.SimulationTimeSeries getInputSeries() {
		return null;
	}
	
	@Override
	public void assignValue(hms.model.TimeStep timeStep, hms.model.data.SpatialVariable variable, int minExceed) {
		
	}
	
	@Override
	public int setNumericValue(hms.model.Parameter<?> parameter, HecDouble value) {
		// Stores nothing and returns 0 for any parameter, the same count
		// HybridSnowParameters.setParameterValue gives for a parameter it does not own.
		return 0;
	}
	
	@Override
	public hms.ParameterValue getValueOf(hms.model.Parameter<?> parameter) {
		return new hms.ParameterValue();
	}
	
}
