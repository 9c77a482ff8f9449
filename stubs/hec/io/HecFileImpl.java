// Stand-in for hec.io.HecFileImpl (outside library, not served): a plain file at a path, as a HecFile.
package hec.io;

import java.io.File;

public class HecFileImpl extends File implements HecFile {

    private static final long serialVersionUID = 1L;

    public HecFileImpl(FilePath path) {
        super(path.getPath());
    }
}
