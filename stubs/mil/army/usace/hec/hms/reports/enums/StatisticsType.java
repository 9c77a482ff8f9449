// Stand-in for mil.army.usace.hec.hms.reports.enums.StatisticsType (outside library, not served): the statistics a summary report can show.
package mil.army.usace.hec.hms.reports.enums;

public enum StatisticsType {
}
