// Stand-in for hec.io.FilePath (outside library, not served): a file path as text.
package hec.io;

public class FilePath {

    private final String path;

    public FilePath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return path;
    }
}
