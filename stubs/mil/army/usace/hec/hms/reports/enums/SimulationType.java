// Stand-in for mil.army.usace.hec.hms.reports.enums.SimulationType (outside library, not served): the kind of compute a report is about.
package mil.army.usace.hec.hms.reports.enums;

public enum SimulationType {
    RUN, MONTE_CARLO, FORECAST, OPTIMIZATION, DEPTH_AREA
}
