/*
 * Accepts files whose names end in ".forecast", matched case-sensitively, for the forecast
 * directory scans.
 */
package hms.model.blend;

import java.io.File;
import java.io.FileFilter;

public class ForecastFileFilter implements FileFilter {

    @Override
    public boolean accept(File pathname) {
        if(pathname.getName().endsWith(".forecast")) {
            return true;
        } else {
            return false;
        }
    }

}
