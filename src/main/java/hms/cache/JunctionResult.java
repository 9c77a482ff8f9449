package hms.cache;

/**
 * Results of a junction element; holds no values beyond the base buffer.
 */
public class JunctionResult extends TimeSeriesBuffer {
}
