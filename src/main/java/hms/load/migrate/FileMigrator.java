/*
 * Runs the external migrate-to-dss-7 command on one DSS file and reports the outcome as property
 * change events. migrate() branches on the file's DSS version: a missing file fails, a version 7
 * file is left alone, and a version 6 file is converted and then its version is read again to
 * judge success. Listeners must be added through addListener before migrate() is called.
 */
package hms.load.migrate;

import hec.heclib.dss.HecDSSFileAccess;

import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.basin.delineation.ExternalProcess;
import hms.util.OperatingSystem;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * Orchestrates the conversion of previous DSS v6 files to DSS v7,
 * taking advantage of the commands provided with the distribution.
 */
public class FileMigrator {

  private final String filePath;
  private final PropertyChangeSupport changeSupport;

  /**
   * The .bat script is run on Windows; elsewhere the command name without a suffix is run.
   */
  private static final String migratorCommand =  OperatingSystem.isWindows() ? "migrate-to-dss-7.bat" : "migrate-to-dss-7";

  private FileMigrator(String filePath) {
    this.filePath = filePath;
    this.changeSupport = new PropertyChangeSupport(this);
  }

  public static FileMigrator forPath(String path) {
    return new FileMigrator(path);
  }

  /**
   * Migrates a file found at a specific path to DSS-7 format. The conversion is
   * carried out by the migrate-to-dss-7 command.
   */
  public void migrate() {

    Path path = Paths.get(filePath);
    try {
      if (Files.notExists(path)) {
        String failMessage = ErrorProcessor.getFormattedMessage(
                ErrorLevel.ERROR, 100105, new Object[]{filePath});
        changeSupport.firePropertyChange("FAILED", null, failMessage);

        return;
      }

      int version = HecDSSFileAccess.getDssFileVersion(filePath);

      if (version == 7) {
        String message = ErrorProcessor.getFormattedMessage(
                ErrorLevel.NOTE, 100102, new Object[]{filePath});
        changeSupport.firePropertyChange("NOT MIGRATED", null, message);

        return;
      }

      // Versions other than 6 or 7 fire no outcome event, only the final PROCESSED.
      if (version == 6) {
        List<String> arguments = Arrays.asList(migratorCommand, "-p",filePath);
        ExternalProcess process = new ExternalProcess();
        try {
          process.runCommand(arguments);
        } catch (RuntimeException ex) {
          // A failed run is logged by ExternalProcess; the version read below reports it.
        }
        // Success is judged by the version on disk after the run, not by the process result, so a
        // run that returns normally but leaves a version 6 file is reported as FAILED.
        int migratedVersion = HecDSSFileAccess.getDssFileVersion(filePath);

        if (migratedVersion == 7) {
          String message = ErrorProcessor.getFormattedMessage(
                  ErrorLevel.NOTE, 100101, new Object[]{filePath});
          changeSupport.firePropertyChange("MIGRATED", null, message);
        } else {
          String failMessage = ErrorProcessor.getFormattedMessage(
                  ErrorLevel.ERROR, 100103, new Object[]{filePath});
          changeSupport.firePropertyChange("FAILED", null, failMessage);
        }
      }
    } finally {
      // Fired on every path, including early returns. PropertyChangeSupport still delivers an
      // event whose old and new values are both null, and MigrationBatch counts it toward
      // progress.
      changeSupport.firePropertyChange("PROCESSED", null, null);
    }
  }

  public void addListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }
}
