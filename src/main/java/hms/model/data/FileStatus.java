package hms.model.data;

import java.time.Instant;

/**
 * Whether a file exists and when it was last modified, as FileStatusCache read it.
 */
public final class FileStatus {

  private final boolean exists;
  private final Instant lastModified;

  public FileStatus(boolean exists, Instant lastModified) {
    this.exists = exists;
    this.lastModified = lastModified;
  }

  public boolean exists() {
    return exists;
  }

  public Instant getLastModified() {
    return lastModified;
  }
}
