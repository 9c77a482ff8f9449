/*
 * Opens files for the AI shape map that MapLayer.getShapeMap builds; it is set on the map before
 * load. Only openFile does work: it attaches an HecFileImpl for the identifier's own path, ignores
 * readOnly and returns the same identifier. Every other method throws
 * UnsupportedOperationException.
 */
package hms.map.ogr;

import hec.appInterface.FileOpener;
import hec.io.FileLock;
import hec.io.FilePath;
import hec.io.HecFileImpl;
import hec.io.Identifier;

import java.util.List;

/**
 * File opener implementation
 */

class ShapefileOpener implements FileOpener {
    final MapLayer owner;

    ShapefileOpener(MapLayer owner) {
        this.owner = owner;
    }

    public Identifier createFile(Identifier identifier) {
        throw new UnsupportedOperationException("Method not implemented");
    }

    public List getDriveList() {
        throw new UnsupportedOperationException("Method not implemented");
    }

    public List getFileList(String s, String s1) {
        throw new UnsupportedOperationException("Method not implemented");
    }

    public boolean lockFile(Identifier identifier, FileLock fileLock) {
        throw new UnsupportedOperationException("Method not implemented");
    }

    public Identifier openFile(Identifier identifier, boolean readOnly) {
        // A null identifier is returned as null rather than failing.
        if (identifier == null) {
            return null;
        }
        FilePath path = new FilePath(identifier.getPath());
        identifier.setFile(new HecFileImpl(path));
        return identifier;
    }

    public boolean unlockFile(Identifier identifier, FileLock fileLock) {
        throw new UnsupportedOperationException("Method not implemented");
    }
}
