/*
 * Precipitation method that creates one SpecifiedAveragePrecip storm per subbasin and, at compute
 * time, has each storm fill its series from its gage. It keeps one flag, allowDepthOverride.
 * Turning the flag off resets every storm's total depth, and any change refreshes the met
 * components and tells SpecifiedAverageListener listeners. Storms receive this class's DataContext
 * for loading gage values and the parent's dataStore as their gage data. fillTimeSeries applies
 * the project start and end to the DataContext before any storm loads from it, and refreshes it
 * once every subbasin has been filled.
 */
package hms.model.met.gridded;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.Parameter;
import hms.model.ModelParameter;
import hms.model.data.DataContext;
import hms.model.data.DataSource2;
import hms.model.met.MetComponent2;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Precipitation method that takes each subbasin's hyetograph from a gage,
 * optionally scaled to a total storm depth.
 */
public class SpecifiedAverageMethod
extends PrecipMethod
{	
	private static final Logger LOGGER = Logger.getLogger(SpecifiedAverageMethod.class.getName());
	/**
	 * findParameter searches this list first, then falls through to the storm's own parameter
	 * list.
	 */
	private static final List<Parameter<?>> PARAMETERS = new ArrayList<>();
	
	DataContext	dataStore;
	
	/**
	 * A new method starts with depth override off. The MetModel goes to the parent, and the
	 * DataContext is kept for creating and computing storms.
	 */
	SpecifiedAverageMethod(MetModel dataStore, DataContext model)
	{
		super(dataStore);
		this.dataStore = model;
		this.allowDepthOverride = false;
	}
	
	/**
	 * The copy keeps the old override setting but takes the new parent model and DataContext.
	 */
	SpecifiedAverageMethod(SpecifiedAverageMethod old, MetModel dataStore, DataContext model)
	{
		super(old, dataStore);
		this.dataStore = model;
		this.allowDepthOverride = old.allowDepthOverride;
	}
	
	@Override
	public void clear()
	{
		// Releases the DataContext before the parent clears its own state.
		dataStore = null;
		super.clear();
	}
	
	@Override
	public PrecipMethodType getMethodType()
	{
		return PrecipMethodType.SPECIFIED_AVERAGE;
	}

	@Override
	public boolean isStormBased()
	{
		return true;
	}

	/**
	 * @return Returns the allowDepthOverride.
	 */
	public synchronized boolean isAllowDepthOverride()
	{
		return allowDepthOverride;
	}

	/**
	 * @return true when the storms give their own depths, so editors show a depth column
	 */
	public boolean isDepthSpecified()
	{
		return isAllowDepthOverride();
	}

	/**
	 * @param useTotalDepth use the total depths given with the storms
	 */
	public void setUseTotalDepth(boolean useTotalDepth)
	{
		setAllowDepthOverride(useTotalDepth);
	}

	/**
	 * @param allowDepthOverride allow individual storms to override averaged depth 
	 */
	public synchronized void setAllowDepthOverride(boolean allowDepthOverride)
	{
		// Returning on an unchanged value means repeated reads or editor sets do not reset every
		// storm's depth or re-notify listeners.
		if (this.allowDepthOverride == allowDepthOverride) {
			return;
		}
		
		this.allowDepthOverride = allowDepthOverride;

		//
		// Clear the depth of each storm
		//
		if (!this.allowDepthOverride) {
			// One fresh HecDouble is passed to every storm, overwriting each storm's total depth
			// with that value. The cast requires every station to be a SpecifiedAveragePrecip.
			HecDouble depth = new HecDouble();
            for (MetComponent2 component : getStations()) {
				SpecifiedAveragePrecip storm = (SpecifiedAveragePrecip)component;
				storm.accumulateDepths(depth);
			}
		}
		
		notifyListeners();
	}

	@Override
	public synchronized PrecipEvent createSeries(SubbasinMet delegate)
	{
		try {
			// The storm gets the method's unit system and DataContext. On any exception the
			// subbasin name is reported and null is returned, so callers must handle null.
			PrecipEvent storm = new SpecifiedAveragePrecip(this.getUnitSystem(), delegate, getDataStore());
			((SpecifiedAveragePrecip) storm).setGageData(super.dataStore);
			return storm;
		} catch (Exception ex) {
			Object[] args = new Object[1];
			args[0] = delegate.getName();
			ErrorProcessor.notifyError(20601, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		return null;
	}
	
	public void readProperties(List<ParsedLine> lines)
	{
		// Notification is switched off while the lines are read and back on afterward. Lines
		// another reader already used are skipped, and each recognised key is marked used.
		setNotifying(false);
		int size = lines.size();
		for (int i = 0; i < size; ++i) {
			ParsedLine line = lines.get(i);
			if (line.used) continue;
			
			if (line.key.compareToIgnoreCase("AllowDepthOverride") == 0) {
				// Any value containing "yes" in any case, such as "Yes" or "YES", turns override
				// on; anything else, such as "No", turns it off.
				setAllowDepthOverride(line.value.toLowerCase().contains("yes"));
				line.used = true;
				continue;
			}
			else if (line.key.compareToIgnoreCase("SetMissingDataToZero") == 0) {
				// The key alone switches missing-to-default on for the met model. Its value is not
				// read, and nothing here switches it off.
				getModel().setMissingDataToDefault(true);
				line.used = true;
				continue;
			}
			else if (line.key.compareToIgnoreCase("End") == 0) {
				// End is consumed, but the loop keeps going, so keys after it are still read.
				line.used = true;
				continue;
			} 
				
		}
		setNotifying(true);
	}

	@Override
	public PrecipEvent createComputedSeries(PrecipEvent oldStorm, SubbasinMet delegate, DataContext model) 
	{
		try {
			// The old storm must be a SpecifiedAveragePrecip. Its copy is bound to the compute
			// DataContext passed in.
			PrecipEvent storm = new SpecifiedAveragePrecip((SpecifiedAveragePrecip)oldStorm, delegate, model);
			((SpecifiedAveragePrecip) storm).setGageData(super.dataStore);
			return storm;
		} catch (Exception ex) {
			Object[] args = new Object[1];
			args[0] = delegate.getName();
			ErrorProcessor.notifyError(20601, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		return null;
	}


	@Override
	public void onDataChanged(DataSource2 source)
	{
		// Do nothing.
	}

	@Override
	public int fillTimeSeries(List<SubbasinMet> delegates, String message)
	{
		Project2 project = getProject();
		HecTime time = project.getExecutionTime();
		// Nothing is done when the execution time is already past the latest time of every
		// delegate.
		if (time.isDefined() && time.greaterThan(getLatestTime(delegates)) ) {
			// Re-running precip but not past objective
			return 0;
		}

		HecTime startTime = project.getStartTime();
		// The window is set before any storm loads gage values, since loadGageData reads through
		// this same DataContext.
		dataStore.applyStartTime(startTime);
		HecTime endTime = project.getEndTime();
		dataStore.applyEndTime(endTime);
		
		List<SubbasinMet> list = new ArrayList<>();
        for (SubbasinMet delegate : delegates) {
			list.clear();
			// A one-item list limits getLatestTime to this subbasin, so subbasins already computed
			// past the execution time are skipped one by one.
			list.add(delegate);
			if (time.isDefined() && time.greaterThan(getLatestTime(list)) ) {
				// Subbasin clear past objective
				continue;
			}
			
			SpecifiedAveragePrecip storm = (SpecifiedAveragePrecip)delegate.getPrecipitation();
			
			// The first nonzero code stops the loop and is returned, leaving later subbasins
			// unfilled and the DataContext unrefreshed.
			int errorCode = storm.distributeDepth(getModel().isMissingDataToDefault());
			if (errorCode != 0) {
				return errorCode;
			}
            Thread.yield();
		}
		
		dataStore.refresh();
		return 0;	
	}
	
	@Override
	public synchronized int writeParameters(PrintWriter out)
	{
		out.println();
		out.println("Precip Method Parameters: Specified Average");
		
		writeHeader(out);
				
		// Writes "Allow Depth Override: Yes" or "No", the form readProperties turns back into the
		// flag, then "End:".
		if (allowDepthOverride) {
			out.println("     Allow Depth Override: Yes");
		} else {
			out.println("     Allow Depth Override: No");
		}
		
		out.println("End:");
		
		return super.writeParameters(out);
	}
	
	/**
	 * Returns a copy of a matching ModelParameter bound to the subbasin index, comparing names
	 * without regard to case. When nothing matches, the storm's findParameter is asked, and it
	 * throws IllegalArgumentException for an unknown name.
	 */
	public static Parameter<?> findParameter(String index, int subbasinIndex) {
        
        for (Parameter<?> param : PARAMETERS) {
        
            if ( param.getTypeName().equalsIgnoreCase(index) &&
                 param instanceof ModelParameter ) {
                
                return new ModelParameter((ModelParameter) param, subbasinIndex);
                
            }
            
        }
        
		// Fall through to subcomponent, should throw exception...
        return SpecifiedAveragePrecip.findParameter(index, subbasinIndex);
		
	}

	private DataContext getDataStore() {
		return dataStore;
	}

	/**
	 * Refresh and tell listeners about the new override setting
	 */
	private void notifyListeners() {
		
		refreshMets();
		
        // A listener that is not a SpecifiedAverageListener fails the cast; the ClassCastException
        // is logged as a warning and the loop goes on to the next listener.
        for (Object l : getListeners()) {
			try {
				((SpecifiedAverageListener)l).onAllowDepthOverrideChanged(allowDepthOverride);
			} catch (ClassCastException e) {
                LOGGER.log(Level.WARNING, e, e::getMessage);
			}
		}
		
	}

	/**
	 * Read and written in the synchronized accessors, and carried over by the copy constructor.
	 */
	protected boolean allowDepthOverride;

}
