/*
 * Base for the ways a canopy gets its crop coefficient. It holds the owning canopy and a
 * lock-guarded list of children that add and remove themselves; dispose detaches each child from a
 * snapshot, clears the list, then drops the canopy. Subclasses supply the type, rates, parsing and
 * copying; the series and table readers return 0 by default.
 */
package hms.model.basin.canopy;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.TimeStep;
import hms.model.data.DataSource2;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public abstract class CropCoefficientMethod {
	private static final Logger logger = Logger.getLogger(CropCoefficientMethod.class.getName());
	private Canopy basin;
	private List<CropCoeffChild> children;
	
	public CropCoefficientMethod(Canopy basin){
		this.basin = basin;
		this.children = new ArrayList<CropCoeffChild>();
	}
	
	public void dispose() {
		if (this.children != null && this.children.size() > 0) {
        	// Detaching calls removeChild, which edits the list, so looping over a copy avoids a
        	// ConcurrentModificationException.
        	List<CropCoeffChild> list = copyChildren();
			for (CropCoeffChild child : list) {
				child.detach();
			}
			this.children.clear();
		}
		this.basin = null;
	}
	
	public void addChild(CropCoeffChild child){
		synchronized(children){
			this.children.add(child);
		}
	}
	
	public void removeChild(CropCoeffChild child) {
		synchronized (this.children) {
			this.children.remove(child);
		}
	}
	
	/**
	 * Copied under the list lock so callers can iterate while children add or remove themselves.
	 */
	protected List<CropCoeffChild> copyChildren() {
		List<CropCoeffChild> list;
		synchronized (this.children) {
			list = new ArrayList<CropCoeffChild>(this.children);
		}
		return list;
	}
	
	protected Canopy getBasin(){
		return this.basin;
	}
	
	/**
	 * Needs the canopy, so only valid before dispose sets it to null.
	 */
	protected Project2 getProject(){
		return this.getBasin().getProject();
	}
	
	protected String getBasinName(){
		return this.getBasin().getSubbasin().getName();
	}
	
	public abstract CropCoefficientType getType();

	/** The same kind under the names the evapotranspiration support calls. */
	public CropCoefficientType getMethodType() {
		return getType();
	}

	/**
	 * A second alias for getType.
	 */
	public CropCoefficientType getCoefficientType() {
		return getType();
	}
	
	public abstract double computeRate(TimeStep timeStep);
	
	public abstract void setOption(int seriesKey);
	
	public abstract int getStatus();
	
	public abstract void copyFrom(CropCoefficientMethod methodManager);
	
	protected abstract void onUpdate();
	
	public abstract void applyRecords(List<ParsedLine> records);
	
	public synchronized void writeSummary(PrintWriter out) {
        out.println("     Crop Coefficient Method: "+ getType().toString());
    }
	
	public void handleData(DataSource2 dataObject) {}
	
	/**
	 * Every listener event ends here, resetting the canopy's basin.
	 */
	protected void updateBasin(){
		this.getBasin().resetBasin();
	}
	
	public int readSeriesPair(String key, String pathname, GageType seriesType) {
		return 0;
	}
	
	public int readSeries(String nameValue, GageType seriesType) {
		return 0;
	}
	
	public int readTablePair(String key, String pathname, DataType tableType) {
		return 0;
	}
	
	public int readTable(String nameValue, DataType tableType) {
		return 0;
	}
	
	public abstract void applyRate(TimeStep timeStep);
	
    /**
     * Messages go out through the canopy, so this too needs dispose not yet called.
     */
    protected void reportMessage(int messageId, Object[] subs, ErrorLevel level, ErrorDestination destination) {
        this.getBasin().reportMessage(messageId, subs, level, destination);
    }
}
