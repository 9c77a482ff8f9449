package hms.util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

/**
 * Provides utility methods for manipulating file system paths.
 */
public class FilePaths {

  /**
   * Given a String foo/bar or foo\bar, replace \ or / with File.separatorChar.
   * This will usually either do nothing or a character swap.
   *
   * @param str the string possibly containing \ or / within it.
   * @return the string with \ or / changed to File.separatorChar
   */
  public static String normalizeSeparators(String str) {
    if (str == null) {
      return null;
    }
    // Only the foreign separator is replaced. On Unix "a\b" becomes "a/b", even where the
    // backslash was part of a name.
    if (File.separatorChar == '\\') {
      return str.replace('/', File.separatorChar);
    } else {
      return str.replace('\\', File.separatorChar);
    }
  }

  /**
   * Generates a new {@code Path} object for the specified file, 
   * ensuring it is unique by appending an index if necessary.
   * 
   * @param file {@code Path} object used to construct the base unique path.
   * @return a {@code Path} object representing a unique path for the specified file, 
   *         or the original path if it does not already exist.
   */
  public static Path uniquePath(Path file) {
      // If the file does not already exist, simply return the original
    if (Files.notExists(file)) {
      // The returned path is only checked, never created.
      return file;
    }

    // Extract the file name and extension
    String fileName = file.getFileName().toString();
    String name = fileName;
    String extension = "";

    // Split the file name and extension if an extension exists
    int extensionIndex = fileName.lastIndexOf('.');
    // The name is split at the last dot, so "data.tar.gz" becomes "data.tar_1.gz" and ".profile"
    // becomes "_1.profile".
    if (extensionIndex != -1) {
      name = fileName.substring(0, extensionIndex);
      extension = fileName.substring(extensionIndex);
    }

    int suffix = 1;
    
    // Iterate to resolve a unique filename by appending an index
    Path newPath = file.resolveSibling(name + "_" + suffix + extension);
    // The index grows until a name is free. If report.txt and report_1.txt exist, the result is
    // report_2.txt.
    while (Files.exists(newPath)) {
      suffix++;
      newPath = file.resolveSibling(name + "_" + suffix + extension);
    }

    return newPath;
  }
  
  /**
   * Returns the file extension from the given path, or null if none.
   * A null path is handled as having no extension.
   *
   * @param path the file path
   * @return the extension or null
   */
  public static String getExtension(Path path) {
    // A null path, or a path with no file name such as a root, is treated as the empty name.
    String fileName = Optional.ofNullable(path)
        .map(Path::getFileName)
        .map(Path::toString)
        .orElse("");
    
    int dotIndex = fileName.lastIndexOf(".");
    // The dot is excluded, so "a.dss" gives "dss". A leading dot does not count, so ".profile"
    // gives null, and "a." gives the empty string.
    return (dotIndex > 0) ? fileName.substring(dotIndex + 1) : null;
  }
}
