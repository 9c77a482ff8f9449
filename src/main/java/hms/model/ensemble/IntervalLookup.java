package hms.model.ensemble;

import hms.model.data.SeriesType;

/**
 * Names the DSS interval of an element's result series of the given type; "Unknown" when it has
 * none.
 */
public interface IntervalLookup
{
    String lookupIntervalName(String elementName, SeriesType type);
}
