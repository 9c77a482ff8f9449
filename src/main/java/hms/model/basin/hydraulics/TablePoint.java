/*
 * One key and value pair of a LookupTable, tied to the table that owns it.
 */
package hms.model.basin.hydraulics;

class TablePoint
{
	final LookupTable owner;
	double key;
	double value;

	TablePoint(LookupTable owner, double key, double value)
	{
		this.owner = owner;
		this.key = key;
		this.value = value;
	}
}
