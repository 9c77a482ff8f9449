/*
 * Accepts only files whose name ends in ".ens"; the suffix check is case-sensitive.
 */
package hms.model.ensemble;

import java.io.File;
import java.io.FileFilter;

class EnsembleFileFilter implements FileFilter {
    @Override
    public boolean accept(File f) {
        return f.getName().endsWith(".ens");
    }
}
