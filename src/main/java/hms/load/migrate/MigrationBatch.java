package hms.load.migrate;

import hec.heclib.dss.HecDSSFileAccess;

import hms.ErrorLevel;
import hms.ErrorProcessor;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.time.Duration;
import java.time.Instant;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Orchestrates DSS-6 to DSS-7 migrations on multiple file paths, and reports
 * progress by way of property change events. Upon completion of the migration
 * operation, a final message is issued reporting the number of files converted.
 */
public class MigrationBatch {

  private final Set<String> paths;
  private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

  private MigrationBatch(Set<String> paths) {
    this.paths = Collections.unmodifiableSet(paths);
  }

  /**
   * Creates a {@code MigrationBatch} for the given set of paths
   * @param paths The paths that will be converted
   * @return The created {@code MigrationBatch} instance
   */
  public static MigrationBatch forPaths(Set<String> paths) {
    Objects.requireNonNull(paths, "paths");
    // The caller's set is copied, so later changes to it do not affect the batch. Set.copyOf also
    // throws on a null element.
    return new MigrationBatch(Set.copyOf(paths));
  }

  /**
   * Initiates the conversion of the files, firing property change events as they are processed,
   * and then migrated if not already version 7. The final event includes a count of the files
   * that were actually converted.
   *
   * @see FileMigrator#migrate()
   */
  public void migrateAll() {
    // All open DSS files are closed first so the external converter can rewrite files this process
    // may still have open.
    HecDSSFileAccess.closeAllFiles();
    int numberOfFiles = paths.size();
    AtomicInteger migrated = new AtomicInteger();
    AtomicInteger processed = new AtomicInteger();
    AtomicInteger accumulatedPercent = new AtomicInteger();
    Instant start = Instant.now();
    for (String path : paths) {
      FileMigrator migrator = FileMigrator.forPath(path);
      migrator.addListener(e -> {
        String propertyname = e.getPropertyName();
        if ("PROCESSED".equals(propertyname)) {
          // Percent done is rounded down. For example, 1 of 3 files gives 33 and 3 of 3 gives 100.
          // Each file adds one PROCESSED event, even if it failed or was skipped.
          int currentPercentage = (int) ((double) processed.incrementAndGet() * 100 / numberOfFiles);
          // A PROGRESS event fires only when the whole-number percent changes, so a batch of more
          // than 100 files sends fewer events than files.
          if (currentPercentage != accumulatedPercent.get()) {
            changeSupport.firePropertyChange("PROGRESS", accumulatedPercent.get(), currentPercentage);
            accumulatedPercent.set(currentPercentage);
          }
        } else if ("MIGRATED".equals(propertyname)) {
          migrated.incrementAndGet();
          // MIGRATED is both counted and passed on; every other event except PROCESSED is passed
          // on unchanged.
          changeSupport.firePropertyChange(e);
        } else {
          changeSupport.firePropertyChange(e);
        }
      });
      migrator.migrate();
    }
    Instant end = Instant.now();
    // Seconds are rounded down, so a run shorter than one second reports 0.
    long seconds = Duration.between(start, end).toSeconds();
    String message = ErrorProcessor.getFormattedMessage(
            ErrorLevel.NOTE, 100100, new Object[]{migrated.get(), seconds});
    // COMPLETE is always sent, even if every file failed. The count includes only files that
    // actually reached version 7.
    changeSupport.firePropertyChange("COMPLETE", null, message);
  }

  public void addListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }
}
