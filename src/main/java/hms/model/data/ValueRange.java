/*
 * Holds four public doubles with no validation or behavior.
 */
package hms.model.data;

public class ValueRange
{
	public double minimum;
	public double maximum;
	public double initial;
	public double rate;
}
