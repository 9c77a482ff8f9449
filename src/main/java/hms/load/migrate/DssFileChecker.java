package hms.load.migrate;

import hec.heclib.dss.HecDSSFileAccess;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Verifies that a path uses the DSS suffix, names an existing regular file,
 * and that the file opens without a severe error.
 */
public class DssFileChecker {

  public static boolean isDssFileHealthy(String possibleDssPath) {
    boolean isDssFile = possibleDssPath.toLowerCase().matches(".*\\.dss");
    if (!isDssFile) {
      return false;
    }
    Path path = Path.of(possibleDssPath);
    // isRegularFile already returns false for a missing path, so the exists test adds nothing.
    if (!(Files.isRegularFile(path) && Files.exists(path))) {
      return false;
    }
    HecDSSFileAccess hfa = new HecDSSFileAccess(possibleDssPath);
    boolean severeFileErr = hfa.checkForSevereFileError();
    // The handle is released before the result is checked; the severe-error state is cleared only
    // when one was found.
    hfa.done();

    if (severeFileErr) {
      hfa.clearSevereError();
      return false;
    }
    return true;
  }
}
