/*
 * Names the two algorithms that classifyBreaks accepts.
 */
package hms.hydro.raster.flow;

public enum BreakType {
  JENKS, EQUAL
}
