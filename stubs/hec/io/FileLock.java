// Stand-in for hec.io.FileLock (outside library, not served): the lock handed to a workspace when a file is locked; it carries nothing of its own.
package hec.io;

public class FileLock {

    public FileLock() {
    }
}
