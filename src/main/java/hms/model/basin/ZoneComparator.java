package hms.model.basin;

import java.util.Comparator;

/**
 * Compares two zones.
 */
public class ZoneComparator implements Comparator
{
    /**
     * Compares two zones by their parents, then by their names.
     * 
     */
    public int compareZones( BasinZone e, BasinZone f ) 
    {
        return e.compareZones( f );
    }

    /**
     * Compares two BasinZones.
     */
    @Override
    public int compare( Object o1, Object o2 )
    {
        // Both arguments must be BasinZone objects; any other type throws ClassCastException.
        return compareZones( (BasinZone)o1, (BasinZone)o2 );
    }
}
