/*
 * Directory-listing filter that accepts only files whose names end with ".fac", case-sensitively.
 */
package hms.model.frequency;

import java.io.File;
import java.io.FileFilter;

class FacFileFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        return file.getName().endsWith(".fac");
    }
}
