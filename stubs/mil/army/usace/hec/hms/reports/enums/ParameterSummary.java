// Stand-in for mil.army.usace.hec.hms.reports.enums.ParameterSummary (outside library, not served): parameters grouped by element type (global) or by element (element).
package mil.army.usace.hec.hms.reports.enums;

public enum ParameterSummary {
    GLOBAL_PARAMETER, ELEMENT_PARAMETER
}
