// Stand-in for mil.army.usace.hec.hms.reports.io.ReportWriter (outside library, not served): the report generator is not available here, so write() reports that as an "Error" event.
package mil.army.usace.hec.hms.reports.io;

import mil.army.usace.hec.hms.reports.DisplayRange;
import mil.army.usace.hec.hms.reports.enums.ReportWriterType;
import mil.army.usace.hec.hms.reports.enums.SimulationType;
import mil.army.usace.hec.hms.reports.enums.StatisticsType;
import mil.army.usace.hec.hms.reports.enums.SummaryChoice;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.Map;

public class ReportWriter {
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private final Builder settings;

    private ReportWriter(Builder settings) {
        this.settings = settings;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    /** Fires "Error" with the reason no report was written. */
    public void write() {
        support.firePropertyChange("Error", null, "The report generator is not available on this system; no "
                + settings.reportWriterType + " was written to " + settings.pathToDestination);
    }

    /** The report settings. */
    public static class Builder {
        private String pathToInput;
        private String pathToResult;
        private String pathToDestination;
        private String projectDirectory;
        private List<SummaryChoice> reportSummaryChoice;
        private Map<String, List<String>> globalParameterChoices;
        private Map<String, List<String>> elementParameterizationChoice;
        private ReportWriterType reportWriterType;
        private List<String> chosenPlots;
        private SimulationType simulationType;
        private Map<StatisticsType, List<DisplayRange>> displayRangeMap;

        public Builder pathToInput(String v) {
            pathToInput = v;
            return this;
        }

        public Builder pathToResult(String v) {
            pathToResult = v;
            return this;
        }

        public Builder pathToDestination(String v) {
            pathToDestination = v;
            return this;
        }

        public Builder projectDirectory(String v) {
            projectDirectory = v;
            return this;
        }

        public Builder reportSummaryChoice(List<SummaryChoice> v) {
            reportSummaryChoice = v;
            return this;
        }

        public Builder globalParameterChoices(Map<String, List<String>> v) {
            globalParameterChoices = v;
            return this;
        }

        public Builder elementParameterizationChoice(Map<String, List<String>> v) {
            elementParameterizationChoice = v;
            return this;
        }

        public Builder reportWriterType(ReportWriterType v) {
            reportWriterType = v;
            return this;
        }

        public Builder chosenPlots(List<String> v) {
            chosenPlots = v;
            return this;
        }

        public Builder simulationType(SimulationType v) {
            simulationType = v;
            return this;
        }

        public Builder displayRangeMap(Map<StatisticsType, List<DisplayRange>> v) {
            displayRangeMap = v;
            return this;
        }

        public ReportWriter build() {
            return new ReportWriter(this);
        }
    }
}
