// Stand-in for mil.army.usace.hec.hms.reports.DisplayRange (outside library, not served): a value range (with its colour) shown in a statistics report.
package mil.army.usace.hec.hms.reports;

public class DisplayRange {
}
