/*
 * Migrates version 6 DSS files under a base directory to version 7 on the calling thread, and
 * returns whether every migration succeeded. On Windows it reports success at once. Otherwise the
 * matching paths go to a MigrationBatch whose listener records failures and forwards readable
 * messages.
 */
package hms.load.migrate;

import hec.heclib.dss.HecDSSFileAccess;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.util.DataFileUtils;
import hms.util.OperatingSystem;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

/**
 * Performs DSS migration of version 6 files to version 7 under non-Windows
 * operating systems. Files that are not version 6 are ignored.
 */
public final class DssMigrator {
  public static boolean migrateIfNeeded(String baseDir, String namePart) {
    if (OperatingSystem.isWindows()) return true;
    // Only version 6 files are kept, and collecting into a set drops duplicate paths.
    Set<String> collectedDssPaths = DataFileUtils.collectDssPaths(baseDir, namePart)
      .stream().filter(s -> HecDSSFileAccess.getDssFileVersion(s) == 6)
      .collect(Collectors.toSet());
    if (collectedDssPaths.isEmpty()) return true;
    MigrationBatch batch = MigrationBatch.forPaths(collectedDssPaths);
    // A mutable holder the listener lambda can change; it stays true unless a FAILED event
    // arrives.
    AtomicBoolean success = new AtomicBoolean(true);
    batch.addListener(e -> {
      if ("FAILED".equals(e.getPropertyName())) {
        success.set(false);
      }
      Object newValue = e.getNewValue();
      if (newValue != null) {
        String message = String.valueOf(newValue);
        if (!ErrorLevel.fromMessage(message).equals(ErrorLevel.UNKNOWN)) {
          ErrorProcessor.notifyError(message, ErrorDestination.DISPLAYLIST);
        }
      }
    });
    batch.migrateAll();
    return success.get();
  }
}
