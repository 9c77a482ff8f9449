// Stand-in for hec.io.HecFile (outside library, not served): marks a file object a workspace identifier can hold.
package hec.io;

public interface HecFile {
}
