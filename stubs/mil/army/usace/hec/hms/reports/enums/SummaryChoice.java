// Stand-in for mil.army.usace.hec.hms.reports.enums.SummaryChoice (outside library, not served): the summary sections a standard report can hold.
package mil.army.usace.hec.hms.reports.enums;

public enum SummaryChoice {
    GLOBAL_PARAMETER_SUMMARY, ELEMENT_RESULTS_SUMMARY, GLOBAL_RESULTS_SUMMARY
}
