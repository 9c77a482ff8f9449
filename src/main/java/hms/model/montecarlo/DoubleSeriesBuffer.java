/*
 * Collects HecDouble values in a growable array, tagged with the StatisticType they came from and
 * a name that starts empty.
 */
package hms.model.montecarlo;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;

import hms.model.data.summary.StatisticType;

class DoubleSeriesBuffer
{
	final StatisticType source;
	private final HecDoubleArray values;
	private String name;
	DoubleSeriesBuffer( StatisticType source )
	{
		super();
		this.source = source;
		this.values = new HecDoubleArray();
		this.name = "";
	}
	final StatisticType getSource()
	{
		return this.source;
	}
	final HecDoubleArray getValues()
	{
		return this.values;
	}
	final String getName()
	{
		return this.name;
	}
	/**
	 * Position n is 1-based. When the array holds fewer than n elements it is resized to n + 100,
	 * so n = 1 on an empty buffer resizes it to 101 and stores at index 0.
	 */
	final void setValue(int n, HecDouble value)
    {
        if (values.numberElements() < n)
        {
            values.resize(n + 100);
        }
        values.set(n - 1, value);
    }
	private void setSize(int n)
	{
		values.setSize( n );
	}
	private void setName(String name)
	{
		this.name = name;
	}
}
