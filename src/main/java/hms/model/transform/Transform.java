/*
 * Maps an array of values to a transformed array.
 */
package hms.model.transform;

public interface Transform
{
	double[] transform(double[] data);
}
