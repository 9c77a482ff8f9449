// Stand-in for mil.army.usace.hec.hms.reports.enums.ReportWriterType (outside library, not served): the kinds of report.
package mil.army.usace.hec.hms.reports.enums;

public enum ReportWriterType {
    STANDARD_REPORT, SUMMARY_STATISTICS_REPORT
}
