package hms.util;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

/**
 * Checks for the existence of a file and returns the results asynchronously.
 */
public class FileExistsTask implements Callable {
  private final Path path;

  /**
   * Creates a task which checks whether the file exists.
   *
   * @param filename name of file
   */
  public FileExistsTask(String filename) {
    path = Paths.get(filename);
  }

  /**
   * Files.exists also gives false when existence cannot be determined, so false does not prove the
   * file is absent.
   */
  public Boolean exists() {
    try {
      return Files.exists(path);
    } catch (SecurityException e) {
      return false;
    }
  }

  @Override
  public Object call() throws Exception {
    // The Boolean result reaches the caller through the Future as an Object.
    return exists();
  }
}
