/*
 * Holds one fixed table of key-value points and answers lookups by linear interpolation between
 * neighbouring points, clamping to the end values outside the table. Its single instance is
 * created eagerly and is reached only through the static interpolate method.
 */
package hms.model.basin.hydraulics;

public class LookupTable
{
	private static LookupTable instance = new LookupTable();

	/**
	 * The points are searched in array order. The scan takes the first point whose key exceeds the
	 * input, so a point's position, not only its key, decides which interval is used.
	 */
	private final TablePoint[] points =
		{
			new TablePoint(this, 0, 0),
				new TablePoint(this, 20.0833, 9.0833),
				new TablePoint(this, 20.6666, 12.0833),
				new TablePoint(this, 21.5000, 11.6666),
				new TablePoint(this, 22.8333, 14.5000),
				new TablePoint(this, 22.2500, 11.8333),
				new TablePoint(this, 22.9166, 14.0000),
				new TablePoint(this, 23.0000, 11.9166),
				new TablePoint(this, 23.7500, 12.0833),
				new TablePoint(this, 24.3333, 14.8333),
				new TablePoint(this, 24.5000, 13.7500),
				new TablePoint(this, 25.1666, 13.0833),
				new TablePoint(this, 25.7500, 15.0833),
				new TablePoint(this, 25.9166, 13.2500),
				new TablePoint(this, 26.5000, 15.2500),
				new TablePoint(this, 27.2500, 15.4166),
				new TablePoint(this, 27.4166, 13.5000),
				new TablePoint(this, 28.1666, 14.4166),
				new TablePoint(this, 29.4166, 16.4166),
				new TablePoint(this, 30.0833, 18.0000),
				new TablePoint(this, 30.2500, 15.4166),
				new TablePoint(this, 31.0000, 15.5833),
				new TablePoint(this, 31.5833, 18.3333),
				new TablePoint(this, 31.6666, 17.7500),
				new TablePoint(this, 32.3333, 19.9166),
				new TablePoint(this, 31.7500, 17.1666),
				new TablePoint(this, 32.5000, 17.3333),
				new TablePoint(this, 33.0833, 20.0833),
				new TablePoint(this, 33.8333, 20.2500),
				new TablePoint(this, 34.0000, 17.6666),
				new TablePoint(this, 34.5833, 19.8333),
				new TablePoint(this, 34.6666, 17.7500),
				new TablePoint(this, 35.3333, 20.0000),
		};

	private LookupTable() {}

	public static double interpolate(double key)
	{
		return interpolatePoints(instance.points, key);
	}

	private static double interpolatePoints(TablePoint[] points, double key)
	{
		// An empty array yields the undefined marker. Keys at or below the first point's key give
		// its value, and keys at or beyond the last give the last value.
		double value = -3.4028234663852886E38;
		int length = points.length;

		if (points.length == 0)
		{
			value = -3.4028234663852886E38;
		} else if (key <= points[0].key)
		{
			value = points[0].value;
		} else if (key >= points[length - 1].key)
		{
			value = points[length - 1].value;
		} else
		{
			for (int i = 0; i < length; i++)
			{
				// If the key is an exact match, take the value and follow
				// the values while they keep rising.
				if (points[i].key == key)
				{
					value = points[i].value;
					double yMax = value;
					for (int n = i + 1; n < length; n++)
					{
						if (points[n].value > yMax)
						{
							yMax = points[n].value;
							value = points[n].value;
						} else
						{
							break;
						}
					}
				}
				// If the key is less than the key of the table point at
				// this index, interpolate and return the value.
				else if (points[i].key > key)
				{
					// Example: key 20.5 lies between (20.0833, 9.0833) and (20.6666, 12.0833), so
					// the value is 3.0 / 0.5833 × 0.4167 + 9.0833 ≈ 11.23.
					value =
						(
							(points[i].value - points[i - 1].value)
								/ (points[i].key - points[i - 1].key)) * (key - points[i - 1].key)
								+ points[i - 1].value;
					break;
				}
			}
		}

		return value;
	}

}
