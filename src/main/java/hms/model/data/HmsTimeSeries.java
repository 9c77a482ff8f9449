package hms.model.data;

import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.heclib.util.doubleArrayContainer;
import hec.io.TimeSeriesContainer;
import hms.util.FileUtil;

import java.lang.ref.SoftReference;
import java.util.logging.Logger;

/**
 * Time series that keeps the data read from DSS in a soft-reference cache.
 *
 */
public final class HmsTimeSeries extends HecTimeSeries {
	private static final Logger LOGGER = Logger.getLogger(HmsTimeSeries.class.getName());
	
	private SeriesType dataState = SeriesType.create(SeriesKind.UNKNOWN);
	/**
	 * Stays null until a caching load or a successful write, so every access guards for null. A
	 * cacheWriteTime of 0 means no usable cache.
	 */
	private SoftReference <TimeSeriesContainer> cache = null;
	private long cacheWriteTime = 0;
	private boolean enabled = false;
	/**
	 * Set only while write re-reads the series. While it is set, dirty() reports false.
	 */
	private boolean writing = false;
	
	
	public HmsTimeSeries() {
		super();
		this.setMessageLevel(0);
		dataState = SeriesType.create(SeriesKind.UNKNOWN);
	}
	
	public HmsTimeSeries(SeriesType dataState) {
		super();
		this.setMessageLevel(0);
		this.dataState = dataState;
	}
	/**
	 * 
	 * @param copy
	 * @param copyData
	 */
	public HmsTimeSeries( HmsTimeSeries copy, boolean copyData) {
		super();
		this.setMessageLevel(0);
		// The window comes from the copy's loaded first and last times, so building the copy makes
		// the source load its data.
		this.dataState = copy.dataState;
		super.setDSSFileName( copy.DSSFileName(), true);
		super.setPathname( copy.pathname() );
		HecTime start = copy.getFirstTime();
		HecTime end = copy.getLastTime();
		super.setTimeWindow(start, end);
		super.setInterval( copy.interval() );
		
		// Data is copied only when requested and the source has a positive interval. Units, unit
		// system and type are set before writing so the written record carries them.
		if( copyData && copy.interval() > 0 ){
			doubleArrayContainer vals = new doubleArrayContainer();
			copy.read( vals );
			super.setLocalUnitSystem( copy.localUnitSystem() );
			super.setUnits( copy.units() );
			super.setType( copy.type() );
			super.write(vals.array, vals.length, false);
		}
		this.clear();
	}
	

	/**
	 * Set the units for this time series.
	 * 
	 * @param units
	 */
	@Override
	public void setUnits( String units ){
		super.setUnits(units);
	}
	
	@Override
	public String units(){
		return super.units();
	}

	/**
	 * 
	 * @param dataState
	 */
	public void setDataState( SeriesType dataState ){
		this.dataState = dataState;
	}
	
	public SeriesType getDataState( ){
		return dataState;
	}
	
	public void setSeriesType( SeriesType dataState ){
		setDataState(dataState);
	}

	public SeriesType getSeriesType( ){
		return getDataState();
	}

	/**
	 * The kind of values the series holds.
	 */
	public SeriesKind getType( ){
		return getDataState().getType();
	}

	public DssDataType getDataType(){
		return DssDataType.fromString(this.type());
	}
	
	public void setDataType( DssDataType type ) {
		this.setType(type.toString());
	}
	
	public synchronized int getInterval(){
		TimeSeriesContainer cont = loadContainer();
		return cont.interval;
	}
	
	public synchronized int getValueCount(){
		TimeSeriesContainer cont = loadContainer();
		return cont.numberValues;
	}

	public synchronized int getUnitSystem(){
		TimeSeriesContainer cont = loadContainer();
		return HecDataConversion.getUnitSystem( cont.units );
	}	
	
	@Override
	public synchronized void setTimeWindow(HecTime StartTime, HecTime EndTime) {
		TimeSeriesContainer cont = null;
        // A null cache field throws here and is treated the same as a reclaimed soft reference.
        try
        {
            cont = cache.get();
        }catch(NullPointerException ex){
            cont = null;
        }
		
		if( cont != null ){
			HecTime cst = new HecTime(1);
			cst.set( cont.startTime );

			HecTime ced = new HecTime(1);
			ced.set( cont.endTime );

			// The cache is reset and the window is passed on only when it differs from the cached
			// one. An identical window leaves the base series untouched.
			if( cst.notEqualTo( StartTime ) || ced.notEqualTo(EndTime)){
                try
                {
				//Time window changed so clear out cache.
				cache.clear();
				cacheWriteTime = 0;
                }catch(NullPointerException ex){
                    
                }
				super.setTimeWindow(StartTime, EndTime);
			}
		}	
		else{
			super.setTimeWindow(StartTime, EndTime);	
		}
	}	
	
	@Override
	public synchronized void setStartTime(HecTime time) {
		TimeSeriesContainer cont = null;
        try
        {
            cont = cache.get();
        }catch(NullPointerException ex){
            cont = null;
        }
		
		if( cont != null ){
			HecTime cst = new HecTime(1);
			cst.set( cont.startTime );
			if( cst.notEqualTo( time ) ){
                try
                {
    				//Time changed so clear out cache.
    				cache.clear();
    				cacheWriteTime = 0;
                }catch(NullPointerException ex){
                }
				super.setStartTime(time);
			}
			//If the start time is not defined or if different set it here
			if( !super.startTime().isDefined() )
			{
				super.setStartTime(time);
			}
			else if( !super.startTime().equalTo(time))
			{
				super.setStartTime(time);
			}			
		}		
		else{
			super.setStartTime(time);
		}
	}	
	
	@Override
	public synchronized void setEndTime(HecTime time) {
		TimeSeriesContainer cont = null;
        try
        {
            cont = cache.get();
        }catch(NullPointerException ex){
            cont = null;
        }
		
		if( cont != null ){
			HecTime ced = new HecTime(1);
			ced.set( cont.endTime );
			if( ced.notEqualTo( time ) ){
                try
                {
                    //Time window changed so clear out cache.
                    cache.clear();
                    cacheWriteTime = 0;
                }catch(NullPointerException ex){
                }
				super.setEndTime(time);
			}	
			//If the end time is not defined or if different set it here
			if( !super.endTime().isDefined()){
				super.setEndTime(time);
			}
			else if( !super.endTime().equalTo( time)){
				super.setEndTime(time);
			}			
		}
		else{
			super.setEndTime(time);
		}
	}
  
	
	/**
	 * First time of the loaded data, or the start time when there are no times.
	 * 
	 * @return
	 */
	public synchronized  HecTime getFirstTime(  ) {
		TimeSeriesContainer cont = loadContainer();
		HecTime time = new HecTime();
		// Falls back to the configured start time when the loaded data has no times.
		if( cont.times != null && cont.times.length > 0 ){
			time.set( cont.times[0] );
		}
		else{
			time.set( startTime() );
		}
		
		return time;
	}
	
	/**
	 * Last time of the loaded data, or the end time when there are no times.
	 * 
	 * @return
	 */
	public synchronized  HecTime getLastTime( ) {
		TimeSeriesContainer cont = loadContainer();
		HecTime time = new HecTime();
		
		if( cont.times != null && cont.times.length > 0 ){
			time.set( cont.times[cont.times.length-1] );
		}
		else{
			time.set( endTime() );
		}
		
		return time;
	}	
	
	/**
	 * Fills the array with the loaded values.
	 * @param array
	 * @return The number of elements in the array. If the array is undefined it returns zero.
	 */
	public int getData( HecDoubleArray array) {
	    
		TimeSeriesContainer cont = loadContainer();
		
		// With a null argument the filled array stays local, so only the count reaches the caller.
		if( array == null ){
			array = new HecDoubleArray();
		}
		
		if( cont.values != null && cont.values.length > 0 ){
			array.resize( cont.values.length );
			array.set(cont.values);
			array.setPrecision(cont.precision);
		}
		else{
			array.setUndefined();
		}
		
		int num = 0;
		if( array.isDefined() ){
			num = array.numberElements();
		}
		
		return num;
	}
	
	@Override
	public int getTimes( HecTimeArray array) {
		TimeSeriesContainer cont = loadContainer();
		
		if( array == null ){
			array = new HecTimeArray();
		}
		
		if( cont.times != null && cont.times.length > 0 ){
			array.resize( cont.times.length );
			array.set(cont.times);
		}
		else{
			array.setUndefined();
		}
		
		int num = 0;
		if( array.isDefined() ){
			num = array.numberElements();
		}

		return num;	
	}
	

	public synchronized int numberValues() {
		TimeSeriesContainer cont = loadContainer();
		return cont.numberValues;
	}
	
	public synchronized String getPathname( ) {
		
		return super.pathname();
		
	}  
	
	/**
	 * Number of values between the first and last time at the series interval.
	 * 
	 * @return
	 * @deprecated ( use numberValues() )
	 */
	@Deprecated
	public int timeWindowNumber() {
		int interval = getInterval();
		HecTime stime = getFirstTime();
		HecTime etime = getLastTime();

		int length;
		if (interval > 0) {
			// For example, a span of 600 at an interval of 10 gives 61 values. The default
			// interval is used when the series interval is not positive. When neither interval is
			// positive, the result is 0.
			length = 1 + (etime.value() - stime.value()) / interval;
		} else if (this._defaultInterval > 0) {
			length = 1 + (etime.value() - stime.value()) / _defaultInterval;
		} else {
			length = 0;
		}

		return length;
	}

	/**
	 * This lets the program know if any of the HecTimeSeries values are different
	 * from the data stored in DSS.
	 * 
	 * @return
	 */
	public boolean dirty() {
		
		// Returns false while write refreshes the cache.
		if( writing ){
			return false;
		}
		// Also dirty when the cached start, end or interval differs from the current settings. A
		// missing or reclaimed cache throws NullPointerException below and counts as dirty.
		boolean is = _dssPathname.dirty();
		
		TimeSeriesContainer cont = null;
        try
        {
            cont = cache.get();
            if( !is ){			
    		    HecTime time = new HecTime();
			    time.set(cont.startTime);
			    if( time.notEqualTo( startTime() ) ) {
				    is = true;
			    }
		    }
		    if( !is ){		
			    HecTime time = new HecTime();
			    time.set(cont.endTime);
			    if( time.notEqualTo( endTime() ) ){
				    is = true;
			    }
		    }		
		    if( !is ){
			    if( cont.interval != interval() ){
				    is = true;
			    }
		    }		    
        }catch(NullPointerException ex){
            is = true;
        }


		
		return is;
	}
	

	/**
	 * Reads the data from DSS. When caching is enabled the result is also
	 * kept in the soft-reference cache.
	 * 
	 * @return
	 */
	private TimeSeriesContainer loadContainer() {
		TimeSeriesContainer cont = null;
		//We are using the cache to check for state and caching of data
		if( ProjectDataRegistry.getSettings().isCacheEnabled() ){
            try
            {
                if( !dirty() && cacheWriteTime != 0) 
                {
					if( this.getLastWriteTimeMillis() > cacheWriteTime )
                    {
						cont = null;
					}
                }
                else
                {
					cont = null;
				}
            }catch(NullPointerException ex){
                cont = null;
                
            }finally{
                // The last write time is recorded with the new cache entry so a newer write to the
                // record can be detected later.
                if( cont == null ){
				    cont = new TimeSeriesContainer();
				    super.read(cont, false);
				    
				    cache = new SoftReference<TimeSeriesContainer>(cont);				    
				    cacheWriteTime = cont.lastWriteTimeMillis;
                }
			}
			
			// clear() runs only on the caching path, after the read.
			this.clear();
		}
		else{
			// With caching off, every call reads from DSS and the cache fields are left unchanged.
			cont = new TimeSeriesContainer();
			super.read(cont, false);
		}

		return cont;
	}  
	
	@Override
	public HecTime getFileLastWriteTime(){
		return super.getFileLastWriteTime();
	}
	
	
	/**
	 * Reads the time series. Setting a double array container to contain the data.
	 *  
	 * @param cont (hec.heclib.util.doubleArrayContainer)
	 * @return the number of values, -2 if all are missing, -1 if some are missing, -3 if there is no data
	 */
	public synchronized int read( doubleArrayContainer cont )  {
	
		TimeSeriesContainer ts = loadContainer();
		int code = -1;
		if( ts != null && ts.values != null ){
			// Values are copied into a new array, so the caller's edits do not reach the loaded
			// container.
			cont.array = new double[ts.numberValues];
			System.arraycopy(ts.values, 0, cont.array, 0, ts.numberValues);
			cont.length= ts.numberValues;
			int numMiss = FileUtil.countMissingValues( cont.array );
			// All-missing is tested first, so zero values gives -2, not 0.
			if( numMiss == cont.length ){
				code = -2;
			}
			else if( numMiss > 0 ){
				code = -1;
			}
			else{
				code = cont.length;
			}
		}
		else{
			cont.array = null;
			code = -3;
		}

		return code;
	}   	
    
	/**
	 * Reads the time series.  Data and times are in the parameters.
	 *  
	 * @param timeArray (hec.heclib.util.HecTimeArray)
	 * @param valueArray (hec.heclib.util.doubleArrayContainer)
	 * @return the number of values, -2 if all are missing, -1 if some are missing, -3 if there is no data
	 */
	public synchronized int read( HecTimeArray timeArray , doubleArrayContainer valueArray)  {
	
		TimeSeriesContainer ts = loadContainer();
		int code = -1;
		if( ts != null && ts.values != null ){
		    timeArray.set(ts.times);
			valueArray.array = new double[ts.numberValues];
			System.arraycopy(ts.values, 0, valueArray.array, 0, ts.numberValues);
			valueArray.length= ts.numberValues;
			int numMiss = FileUtil.countMissingValues( valueArray.array );
			if( numMiss == valueArray.length ){
				code = -2;
			}
			else if( numMiss > 0 ){
				code = -1;
			}
			else{
				code = valueArray.length;
			}
		}
		else{
		    timeArray.setUndefined();
			valueArray.array = null;
			code = -3;
		}

		return code;
	}   	
	
	/**
	 * Copies the loaded data into the given container.
	 *  
	 * @param cont
	 * @param computeFlag
	 * @return the number of values, -2 if all are missing, -1 if some are missing, -3 if there is no data
	 */
	@Override
	public synchronized int read( TimeSeriesContainer cont, boolean computeFlag)  {
	
		TimeSeriesContainer ts = loadContainer();
		
		int code = -1;
		if( ts != null && ts.values != null ){
			// Fills the caller's container from the loaded one. The missing-value codes follow the
			// same order as the other read methods.
			ts.clone( cont );
			int numMiss = FileUtil.countMissingValues( cont.values );
			if( numMiss == cont.numberValues ){
				code = -2;
			}
			else if( numMiss > 0 ){
				code = -1;
			}
			else{
				code = cont.numberValues;
			}
		}
		else{
			ts.values = null;
			code = -3;
		}

		return code;
	}
	
	/**
	 * 
	 * @param cont
	 * @return the number of values, -2 if all are missing, -1 if some are missing, -3 if there is no data
	 */
    public synchronized int read( HecDoubleArray cont)  {

	    TimeSeriesContainer ts = loadContainer();
		
		int code = -1;
		if( ts != null && ts.values != null ){
		    cont.set(ts.values);
			int numMiss = FileUtil.countMissingValues( cont.getDoubleArray() );
			if( numMiss == cont.numberElements() ){
				code = -2;
			}
			else if( numMiss > 0 ){
				code = -1;
			}
			else{
				code = cont.numberElements();
			}
		}
		else{
			cont.setUndefined();
			code = -3;
		}

		return code;
	}   
    
	/**
	 * Returns the value of the time series at a specific time.
	 * 
	 * @param time (hec.heclib.util.HecTime)
	 * @param value (hec.heclib.util.HecDouble)
	 * @return 0 on success, -1 if the series has no regular interval, -2 if the time is outside the data, -3 if there is no data
	 */
	public synchronized int valueAt(HecTime time, HecDouble value ) {
		
		TimeSeriesContainer ts = loadContainer();
		int code = -1;
		if( ts != null && ts.values != null ){
			int cur = ts.startTime;
			if( ts.interval == 0 ){
				return code;
			}
			// Integer division: with start 100 and interval 10, time 135 gives index 3. Indexes
			// outside the loaded values return -2.
			int index = (time.value()-cur ) / ts.interval;
			if( index < 0 || index > ts.values.length-1 ){
				code = -2;
			}
			else{
				value.set( ts.values[index] );
				value.setPrecision(ts.precision);
				code= 0;
			}
		}
		else{
			ts.values = null;
			code = -3;
		}		
			
		return code;
	}
	
	/**
	 * Writes the values and refreshes the cache on success.
	 * 
	 * @param array (of doubles)
	 * @param length
	 * @param computeFlag
	 * @return
	 */
	@Override
	public synchronized int write(double[] array, int length, boolean computeFlag) {
		
		int code = super.write( array, length, computeFlag );
	
		// After a successful write the record is re-read so the cache matches what DSS now holds,
		// with writing set so dirty() stays false meanwhile.
		if( code >=0 ){
			writing = true;
			//Put this in the cache
			TimeSeriesContainer cont = new TimeSeriesContainer();
			super.read(cont, false);
		    cache = new SoftReference<TimeSeriesContainer>(cont);
			
			cacheWriteTime = cont.lastWriteTimeMillis;
			writing = false;
		}
		else{
            // After a failed write the cache is dropped so earlier data is not served as current.
            if( cache != null)
            {
			 cache.clear();
			 cacheWriteTime = 0;
            }
		}   

		// clear() runs after both outcomes.
		this.clear();
		return code;
	}	
	
	
	
    /**
     * @param args
     */
    public static void main(String[] args)
    {
        System.out.println("starting tests");
        
        HmsTimeSeries hts = new HmsTimeSeries();
        hts.setDSSFileName( "C:\\Documents and Settings\\user\\My Documents\\javaHms\\castro.dss");
        hts.setPathname("/CASTRO VALLEY/OUTLET/FLOW/16JAN1973/10MIN/OBS/");
        hts.setStartTime( new HecTime("16JAN1973, 03:00") );
        hts.setEndTime( new HecTime("16JAN1973, 13:00") );
        
        TimeSeriesContainer cont = new TimeSeriesContainer();
        hts.read( cont, false );
        System.out.println("first read");
        System.out.println("value 1: "+cont.values[0]);
        System.out.println("value 2: "+cont.values[1]);
        System.out.println("value 3: "+cont.values[2]);
        System.out.println("value 4: "+cont.values[3]);
        System.out.println("value 5: "+cont.values[4]);
        
        hts.read( cont, false );
        System.out.println("second read");
        System.out.println("value 1: "+cont.values[0]);
        System.out.println("value 2: "+cont.values[1]);
        System.out.println("value 3: "+cont.values[2]);
        System.out.println("value 4: "+cont.values[3]);
        System.out.println("value 5: "+cont.values[4]);
        
        cont.values[0] = 5.0;
        cont.values[1] = 4.0;
        cont.values[2] = 3.0;
        // This writes the changed values back into the DSS record named above.
        hts.write( cont.values, cont.numberValues, true );
        hts.read( cont, false );
        System.out.println("third read");
        System.out.println("value 1: "+cont.values[0]);
        System.out.println("value 2: "+cont.values[1]);
        System.out.println("value 3: "+cont.values[2]);
        System.out.println("value 4: "+cont.values[3]);
        System.out.println("value 5: "+cont.values[4]);
        
        cont.values[0] = 3.0;
        cont.values[1] = 3.0;
        cont.values[2] = 3.0;
        hts.write( cont.values, cont.numberValues, true );
        hts.read( cont, false );
        System.out.println("fourth read");
        System.out.println("value 1: "+cont.values[0]);
        System.out.println("value 2: "+cont.values[1]);
        System.out.println("value 3: "+cont.values[2]);
        System.out.println("value 4: "+cont.values[3]);
        System.out.println("value 5: "+cont.values[4]);
        
        hts.read( cont, false );
        System.out.println("fifth read");
        System.out.println("value 1: "+cont.values[0]);
        System.out.println("value 2: "+cont.values[1]);
        System.out.println("value 3: "+cont.values[2]);
        System.out.println("value 4: "+cont.values[3]);
        System.out.println("value 5: "+cont.values[4]);        
        
        System.out.println("finished tests");
        System.exit(0);
    }


    public boolean isEnabled()
    {
        return enabled;
    }


    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

}
