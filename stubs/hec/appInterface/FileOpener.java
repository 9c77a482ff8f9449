// Stand-in for hec.appInterface.FileOpener (outside library, not served): marks an object that opens files for the host; the tree calls nothing through it.
package hec.appInterface;

public interface FileOpener {
}
