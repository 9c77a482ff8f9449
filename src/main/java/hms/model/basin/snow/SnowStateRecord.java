/*
 * A snow model of method NONE that computes nothing. computeStep only stores its third and fourth
 * arguments, which getMeltDepth and getSurfaceTemperature return until the next step. Every other
 * hook is empty or returns a fixed result.
 */
package hms.model.basin.snow;

import hms.model.basin.Subbasin;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

public class SnowStateRecord extends SnowModelBase {
	
	private final Subbasin basin;
	/**
	 * Both fields read 0.0 until computeStep first runs.
	 */
	private double storedFirst;
	private double storedSecond;
	
	
	public SnowStateRecord(Subbasin basin) {
		this.basin = basin;
	}
	
	@Override
	public SnowMethod getMethod() {
		return SnowMethod.NONE;
	}
	
	@Override
	public void setNames(String grid, String table, String baseName) {
		
	}
	
	@Override
	public void setTimeWindow(LocalDateTime startTime, LocalDateTime endTime, int interval) {
		
	}
	
	@Override
	public void saveState() {
		
	}
	
	@Override
	public void restoreState() {
		
	}
	
	@Override
	public void setAirTemperature(hms.model.TimeStep timeStep) {
		
	}
	
	@Override
	public int computeStep(LocalDateTime dateTime, double stored1, double stored2, double stored3) {
		
		// dateTime and stored1 are ignored, and the step always reports 0.
		storedFirst = stored2;
		storedSecond = stored3;
		return 0;
	}
	
	@Override
	public void clearResults() {
		
	}
	
	@Override
	public double getMeltDepth() {
		return storedFirst;
	}
	
	@Override
	public double getSurfaceTemperature() {
		return storedSecond;
	}
	
	@Override
	public void resetState() {
		
	}
	
	@Override
	protected Subbasin getBasin() {
		return basin;
	}
	
	@Override
	public void setAutoUpdate(boolean isBuilt) {
		
	}
	
	@Override
	public void setInputSeries(hms.model.TimeStep timeStep) {
		
	}
	
	@Override
	public void writeTo(PrintWriter out) {
		
	}
	
	@Override
	public int findIndex(String projectPath, List<hms.util.ParsedLine> records) {
		
		// Returns 0 for any project path and any records.
		return 0;
	}
	
	@Override
	public void prepareRun() {
		
	}
	
	@Override
	public void start() {
		
	}
	
	@Override
	public void resetAccumulators() {
		
	}
	
	@Override
	public boolean isRunComplete() {
		
		// Always true, since this model runs no computation that could be left unfinished.
		return true;
	}
	
	@Override
	public void setBasinParameters(hms.model.basin.surface.ComponentSource source) {
		
	}
	
	@Override
	public void setValue(hms.model.data.SpatialVariable variable, int minExceed) {
		
	}

}
