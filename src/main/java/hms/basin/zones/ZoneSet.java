/*
 * Holds a group name and its zones in a HashSet, so the same NamedZone instance passed twice is
 * kept once. getZones returns a fresh array in no fixed order.
 */
package hms.basin.zones;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ZoneSet
{
    private final Set<NamedZone> zones;
    private final String name;

    public ZoneSet(NamedZone[] zones, String name)
    {
        this.zones = new HashSet<>();
        Collections.addAll(this.zones, zones);
        this.name = name;
    }

    public NamedZone[] getZones()
    {
        return zones.toArray(NamedZone[]::new);
    }

    public String getName()
    {
        return name;
    }
}
