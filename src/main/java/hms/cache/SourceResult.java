/*
 * Names a time series buffer without adding any members.
 */
package hms.cache;

public class SourceResult extends TimeSeriesBuffer {
}
