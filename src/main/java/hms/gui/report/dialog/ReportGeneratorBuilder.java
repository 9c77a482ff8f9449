/*
 * Collects the settings for one ReportGenerator through chained setters, each of which stores its
 * argument and returns the same builder. The fields are package-private, so the ReportGenerator
 * constructor reads them directly. Nothing is checked, and any setter that is not called leaves
 * its field null. The setters are package-private while build is public, so only code in this
 * package can fill a builder.
 */
package hms.gui.report.dialog;

import hms.gui.dsspath.ProgressDialog;

import java.util.List;
import java.util.Map;

import javax.swing.JDialog;

import mil.army.usace.hec.hms.reports.enums.SimulationType;
import mil.army.usace.hec.hms.reports.enums.SummaryChoice;

public class ReportGeneratorBuilder {
    String pathToInput;
    String pathToResult;
    String pathToDestination;
    String projectDirectory;
    List<SummaryChoice> summaryChoices;
    Map<String, List<String>> globalParameterChoices;
    Map<String, List<String>> elementParameterChoices;
    List<String> chosenPlots;
    ProgressDialog progressDialog;
    /**
     * The dialog that ReportGenerator closes when the work ends.
     */
    JDialog dialog;
    SimulationType simulationType;

    ReportGeneratorBuilder setPathToInput(String pathToInput) {
        this.pathToInput = pathToInput;
        return this;
    }

    ReportGeneratorBuilder setPathToResult(String pathToResult) {
        this.pathToResult = pathToResult;
        return this;
    }

    ReportGeneratorBuilder setPathToDestination(String pathToDestination) {
        this.pathToDestination = pathToDestination;
        return this;
    }

    ReportGeneratorBuilder setProjectDirectory(String projectDirectory) {
        this.projectDirectory = projectDirectory;
        return this;
    }

    ReportGeneratorBuilder setSummaryChoices(List<SummaryChoice> summaryChoices) {
        this.summaryChoices = summaryChoices;
        return this;
    }

    ReportGeneratorBuilder setGlobalParameterChoices(Map<String, List<String>> globalParameterChoices) {
        this.globalParameterChoices = globalParameterChoices;
        return this;
    }

    ReportGeneratorBuilder setElementParameterChoices(Map<String, List<String>> elementParameterChoices) {
        this.elementParameterChoices = elementParameterChoices;
        return this;
    }

    ReportGeneratorBuilder setChosenPlots(List<String> chosenPlots) {
        this.chosenPlots = chosenPlots;
        return this;
    }

    ReportGeneratorBuilder setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
        return this;
    }

    ReportGeneratorBuilder setDialog(JDialog dialog) {
        this.dialog = dialog;
        return this;
    }

    ReportGeneratorBuilder setSimulationType(SimulationType simulationType) {
        this.simulationType = simulationType;
        return this;
    }

    /**
     * Each call creates a new generator from the current field values. The generator's fields hold
     * the same object references, so lists and maps passed in are shared, not copied.
     */
    public ReportGenerator build() {
        return new ReportGenerator(this);
    }
}
