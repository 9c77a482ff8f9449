package hms.model.data;

import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;

import hms.model.data.gage.DataEntry;
import hms.util.TimeConverter;

import java.time.LocalDateTime;

/**
 * Caches a window of regularly spaced values from one data entry and answers point lookups,
 * interpolating within an interval for instantaneous data.
 */
public class BufferedTimeSeriesReader
{
	private int intervalMinutes;
	/*
	 * Stores the same value as intervalMinutes, but converted
	 * to seconds. Just avoids needing to do the conversion
	 * every time we use it.
	 */
	private int intervalSeconds;

	private int dataMode;
	private int intervalType;
	private final DataEntry dataSource;
	private double[] buffer;
	private final HecTime bufferStart;
	private final HecTime bufferEnd;

	public BufferedTimeSeriesReader( DataEntry source )
	{
		this.dataSource = source;
		this.intervalMinutes = 0;
		this.dataMode = 0;
		this.intervalType = 0;
		this.buffer = null;
		// In seconds, as getValue's times are, so their values can be compared and subtracted.
		this.bufferStart = new HecTime(10);
		this.bufferEnd = new HecTime(10);
	}

	/**
	 * Changing interval, mode or type invalidates cached values because they were read under the
	 * old settings.
	 */
	public void setIntervalMinutes( int minutes )
	{
		if( this.intervalMinutes != minutes )
		{
			clearBuffer();
		}
		this.intervalMinutes = minutes;
		this.intervalSeconds = this.intervalMinutes * 60;
	}

	public void setDataMode( int mode )
	{
		if( this.dataMode != mode )
		{
			clearBuffer();
		}
		this.dataMode = mode;
	}

	public void setIntervalType( int type )
	{
		if( this.intervalType != type )
		{
			clearBuffer();
		}
		this.intervalType = type;
	}

	public String getSourceName()
	{
		return this.dataSource.getName();
	}

	public void close()
	{
		this.dataSource.reportError();
	}

	public double getValue( LocalDateTime ldt )
	{
		double rv;

		// A lookup at or after bufferEnd still uses the cache, so floor+1 may index past the array
		// end.
		HecTime ht = TimeConverter.toHecTimeWithInterval( ldt, 10 );
		if( this.buffer == null || this.bufferStart.greaterThan( ht ) || this.bufferEnd.lessThan( ht ) )
		{
			this.bufferStart.set( ht );
			// Starting one interval early leaves one sample before the requested time in the
			// buffer.
			this.bufferStart.subtractMinutes( this.intervalMinutes );
			this.bufferEnd.set( this.bufferStart );
			// The window spans 2880 intervals, e.g. 60-minute data covers 120 days per read.
			this.bufferEnd.addMinutes( 2880 * this.intervalMinutes );

			doubleArrayContainer x = new doubleArrayContainer();

			this.dataSource.getView().readValuesRaw(
				this.bufferStart, this.bufferEnd,
				this.intervalMinutes, this.dataMode, this.intervalType, x
			);
			this.buffer = x.array;
		}

		// HecTime values here are in seconds, so position counts intervals from bufferStart, e.g.
		// 90 min past start at 60 min is 1.5.
		double position = (double) ( ht.value() - this.bufferStart.value() ) / this.intervalSeconds;

		int floor = (int) (position);
		double fraction = position - floor;
		// Only an exact sample time can be read from period data; anything between samples throws
		// below.
		if( fraction > 0 )
		{
			// only instantaneous data (interval type 0) can be interpolated
			if( this.intervalType == 0 )
			{
				// -3.4028234663852886E38 marks an undefined value
				if(
					this.buffer[floor +1] != -3.4028234663852886E38 &&
					this.buffer[floor] != -3.4028234663852886E38
				)
				{
					// Linear interpolation between the two neighbouring samples, e.g. 10 and 20 at
					// 0.25 give 12.5.
					rv = this.buffer[floor] + fraction * ( this.buffer[floor +1] - this.buffer[floor] );
				}
				else
				{
					rv = -3.4028234663852886E38;
				}
			}
			else
			{
				throw new UnsupportedOperationException( "BufferedTimeSeriesReader cannot get value for a partial time interval from non-instant data" );
			}
		}
		else
		{
			rv = this.buffer[floor];
		}

		return rv;
	}

	/**
	 * Resets the buffer attributes. After calling this function, any values
	 * in the buffer are not valid, and will be re-read on the next value
	 * request.
	 */
	private void clearBuffer()
	{
		this.buffer = null;
		this.bufferStart.setUndefined();
		this.bufferEnd.setUndefined();
	}
}
