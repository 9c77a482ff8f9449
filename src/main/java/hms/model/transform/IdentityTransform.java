/*
 * A Transform that returns the input array itself, not a copy, so changes to the result alter the
 * caller's data.
 */
package hms.model.transform;

public class IdentityTransform implements Transform
{
	IdentityTransform() { }

	@Override
	public double[] transform(double[] data)
	{
		return data;
	}

	@Override
	public String toString()
	{
		return "None";
	}
}
