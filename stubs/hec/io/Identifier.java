// Stand-in for hec.io.Identifier (outside library, not served): names a file in a workspace (path) with the file object opened for it and its attributes.
package hec.io;

public class Identifier {

    public boolean _directory;
    private String path;
    private Object file;
    private long length;
    private long lastModified;
    private boolean readOnly;
    private boolean hidden;

    public Identifier(Identifier other) {
        path = other.path;
        file = other.file;
        _directory = other._directory;
        length = other.length;
        lastModified = other.lastModified;
        readOnly = other.readOnly;
        hidden = other.hidden;
    }

    public String getPath() {
        return path;
    }

    public void setFile(Object file) {
        this.file = file;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
