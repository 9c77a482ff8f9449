package hms.model.basin.snow;

import hms.model.basin.Subbasin;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

/**
 * Stores only the last two values passed to setValues. Every lifecycle call does nothing, and
 * isReady always returns true.
 */
public class SnowStateRecord extends SnowModelBase {
	
	private final Subbasin basin;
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
	public void setOutputLocation(String grid, String table, String baseName) {
		
	}
	
	@Override
	public void setTimeWindow(LocalDateTime startTime, LocalDateTime endTime, int interval) {
		
	}
	
	@Override
	public void startCompute() {
		
	}
	
	@Override
	public void endCompute() {
		
	}
	
	@Override
	public void computeStep(hms.model.TimeStep timeStep) {
		
	}
	
	/**
	 * stored1 and the date are ignored; stored2 becomes the first stored value and stored3 the
	 * second.
	 */
	@Override
	public int setValues(LocalDateTime dateTime, double stored1, double stored2, double stored3) {
		
		storedFirst = stored2;
		storedSecond = stored3;
		return 0;
	}
	
	@Override
	public void clearValues() {
		
	}
	
	@Override
	public double getStoredFirst() {
		return storedFirst;
	}
	
	@Override
	public double getStoredSecond() {
		return storedSecond;
	}
	
	@Override
	public void reset() {
		
	}
	
	@Override
	protected Subbasin getSubbasin() {
		return basin;
	}
	
	@Override
	public void setBuilt(boolean isBuilt) {
		
	}
	
	@Override
	public void saveState(hms.model.TimeStep timeStep) {
		
	}
	
	@Override
	public void write(PrintWriter out) {
		
	}
	
	@Override
	public int read(String projectPath, List<hms.util.ParsedLine> records) {
		
		return 0;
	}
	
	@Override
	public void prepare() {
		
	}
	
	@Override
	public void start() {
		
	}
	
	@Override
	public void finish() {
		
	}
	
	@Override
	public boolean isReady() {
		
		return true;
	}
	
	@Override
	public void setSource(hms.model.basin.surface.ComponentSource source) {
		
	}
	
	@Override
	public void updateSpatial(hms.model.data.SpatialVariable variable, int minExceed) {
		
	}

}
