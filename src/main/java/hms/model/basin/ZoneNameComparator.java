/*
 * Orders ZoneConfiguration objects through compareZone: basin name first, then zone name. Any
 * other argument type fails the cast.
 */
package hms.model.basin;

import java.util.Comparator;

public class ZoneNameComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {

		return compareZones((ZoneConfiguration)o1, (ZoneConfiguration)o2);
	}

	public int compareZones(final ZoneConfiguration zone1, final ZoneConfiguration zone2) {

		return zone1.compareZone(zone2);
	}
}
