/*
 * Collects the settings for a ReportWorker through chained setters, each of which stores one value
 * and returns the same builder. The fields are package-private so that the ReportWorker
 * constructor can copy them directly. Any value not set stays null.
 */
package hms.gui.statisticsreport;

import hms.gui.dsspath.ProgressDialog;

import java.util.List;
import java.util.Map;

import javax.swing.JDialog;

import mil.army.usace.hec.hms.reports.DisplayRange;
import mil.army.usace.hec.hms.reports.enums.SimulationType;
import mil.army.usace.hec.hms.reports.enums.StatisticsType;

public class ReportWorkerBuilder {
  String inputPath;
  String resultPath;
  String destinationPath;
  String projectDirectory;
  Map<StatisticsType, List<DisplayRange>> displayRangeMap;
  ProgressDialog progressDialog;
  JDialog dialog;
  SimulationType simulationType;

  /**
   * Each with-method overwrites earlier calls, so the last value given wins.
   */
  ReportWorkerBuilder withInputPath(String inputPath) {
    this.inputPath = inputPath;
    return this;
  }

  ReportWorkerBuilder withResultPath(String resultPath) {
    this.resultPath = resultPath;
    return this;
  }

  ReportWorkerBuilder withDestinationPath(String destinationPath) {
    this.destinationPath = destinationPath;
    return this;
  }

  ReportWorkerBuilder withProjectDirectory(String projectDirectory) {
    this.projectDirectory = projectDirectory;
    return this;
  }

  ReportWorkerBuilder withProgressDialog(ProgressDialog progressDialog) {
    this.progressDialog = progressDialog;
    return this;
  }

  ReportWorkerBuilder withDialog(JDialog dialog) {
    this.dialog = dialog;
    return this;
  }

  ReportWorkerBuilder withSimulationType(SimulationType simulationType) {
    this.simulationType = simulationType;
    return this;
  }

  /**
   * Each call makes a new worker from the current values, so calling it again produces workers
   * that share the same references.
   */
  public ReportWorker build() {
    return new ReportWorker(this);
  }
}
