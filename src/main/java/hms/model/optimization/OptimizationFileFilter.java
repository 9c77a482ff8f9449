/*
 * Accepts only files whose name ends with ".optim". The check is case-sensitive, so a name ending
 * ".OPTIM" is rejected.
 */
package hms.model.optimization;

import java.io.File;
import java.io.FileFilter;

class OptimizationFileFilter implements FileFilter {

    /*
     * (non-Javadoc)
     *
     * @see java.io.FileFilter #accept(java.io.File)
     */
    @Override
    public boolean accept(File pathname) {
        if (pathname.getName().endsWith(".optim")) {
            return true;
        } else {
            return false;
        }
    }

}
